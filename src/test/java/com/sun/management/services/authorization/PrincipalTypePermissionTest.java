/*
 * Checks that a PrincipalTypePermission implies one naming the same type or a subtype of it. It
 * must not imply a supertype, a name that does not load, a class that is not a principal, or
 * another kind of permission. Equality and hash code follow the type name, and equals(null) is
 * false.
 */
package com.sun.management.services.authorization;

import static org.junit.Assert.*;

import com.sun.management.services.authentication.UserPrincipal;

import java.security.Principal;
import java.util.PropertyPermission;

import org.junit.Test;

public class PrincipalTypePermissionTest {

    private PrincipalTypePermission user =
        new PrincipalTypePermission(UserPrincipal.class.getName());
    private PrincipalTypePermission any =
        new PrincipalTypePermission(Principal.class.getName());

    @Test
    public void impliesItsTypeAndSubtypes() {
        PrincipalTypePermission same =
            new PrincipalTypePermission(UserPrincipal.class.getName());
        assertTrue(user.implies(same));
        assertTrue(any.implies(user));
        assertFalse(user.implies(any));
        assertFalse(user.implies(new PrincipalTypePermission("no.such.Principal")));
        // An unloadable name implies nothing, even on the granting side.
        assertFalse(new PrincipalTypePermission("no.such.Principal").implies(user));
        assertFalse(user.implies(new PrincipalTypePermission(
            PrincipalTypePermission.class.getName())));
        // The same name under another permission class is not implied.
        assertFalse(user.implies(new PropertyPermission(
            UserPrincipal.class.getName(), "read")));
    }

    @Test
    public void equalByName() {
        PrincipalTypePermission same =
            new PrincipalTypePermission(UserPrincipal.class.getName());
        assertEquals(user, same);
        assertEquals(user.hashCode(), same.hashCode());
        assertFalse(user.equals(any));
        assertFalse(user.equals(null));
    }
}
