/*
 * Runs CliAuthenticator logins and logouts on mock requests and checks both the principal in the
 * returned subject and the audit lines captured by LogLines. The accepted data is user jdoe with
 * password secret, plus role admin with password rootpw. A plain login gives one UserPrincipal, a
 * role login gives one UserRolePrincipal named admin(jdoe), and every refused attempt throws
 * ConsoleException "login failed". The last test covers AuthenticationUtility building subjects
 * from login data and telling whether data or a subject carries a role.
 */
package com.sun.management.services.authentication;

import static org.junit.Assert.*;

import com.sun.management.services.LogLines;
import com.sun.management.services.common.ConsoleException;

import java.security.Principal;

import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CliAuthenticatorTest {

    private LogLines log = new LogLines();

    @After
    public void closeLog() {
        log.close();
    }

    /**
     * A null role means a plain login.
     */
    static UserDataObject data(String user, String password,
                               String role, String rolePassword) {
        UserDataObject data = new UserDataObject();
        data.setUser(user);
        data.setCredential(password);
        data.setRole(role);
        data.setRoleCredential(rolePassword);
        return data;
    }

    /**
     * Fails unless the subject has exactly one principal, then returns that principal.
     */
    private Principal only(Subject subject) {
        assertEquals(1, subject.getPrincipals().size());
        return (Principal) subject.getPrincipals().iterator().next();
    }

    @Test
    public void logsInAndOut() throws Exception {
        CliAuthenticator auth = new CliAuthenticator();
        Subject subject = auth.cliLogin(new MockHttpServletRequest(),
                                        data("jdoe", "secret", null, null));
        Principal pr = only(subject);
        assertFalse(pr instanceof UserRolePrincipal);
        assertEquals("jdoe", pr.getName());
        // The trailing " : " ends the user field, so a line for admin(jdoe) does not match.
        assertTrue(log.has("Login succeeded : jdoe : "));
        // This check is needed because "RoleLogin succeeded" also contains "Login succeeded"; a
        // plain login must write no role line.
        assertFalse(log.has("RoleLogin"));
        auth.cliLogout(subject);
        // Logout removes every principal from the same subject object.
        assertTrue(subject.getPrincipals().isEmpty());
        assertTrue(log.has("Logout succeeded : jdoe : "));
    }

    @Test
    public void logsInWithRole() throws Exception {
        Subject subject = new CliAuthenticator().cliLogin(
            new MockHttpServletRequest(), data("jdoe", "secret", "admin", "rootpw"));
        UserRolePrincipal pr = (UserRolePrincipal) only(subject);
        assertEquals("jdoe", pr.getUserName());
        assertEquals("admin", pr.getRoleName());
        assertTrue(AuthenticationUtility.isRoleAssumed(subject));
        // A role login writes both a Login and a RoleLogin line, each naming the user as
        // role(user).
        assertTrue(log.has("Login succeeded : admin(jdoe) : "));
        assertTrue(log.has("RoleLogin succeeded : admin(jdoe) : "));
    }

    @Test
    public void refusesBadCredentials() {
        // The cases are a wrong password, an empty password, an unknown user, and a right password
        // with a wrong role password.
        UserDataObject[] bad = {
            data("jdoe", "wrong", null, null),
            data("jdoe", "", null, null),
            data("nobody", "secret", null, null),
            data("jdoe", "secret", "admin", "wrong"),
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                // A fresh authenticator is used for each attempt so that no state carries over
                // between cases.
                new CliAuthenticator().cliLogin(new MockHttpServletRequest(), bad[i]);
                fail("login " + i + " accepted");
            } catch (ConsoleException ex) {
                assertEquals("login failed", ex.getMessage());
            }
        }
        assertTrue(log.has("Login failed : jdoe : "));
        assertTrue(log.has("Login failed : nobody : "));
        // A refused role login is logged under the role(user) name.
        assertTrue(log.has("Login failed : admin(jdoe) : "));
        assertFalse(log.has("succeeded"));
    }

    @Test
    public void createsSubjectsFromLoginData() {
        // The **NOROLE** marker counts as no role, so createSubject builds a plain UserPrincipal.
        UserDataObject norole = data("jdoe", "secret", "**NOROLE**", null);
        assertFalse(AuthenticationUtility.isRoleAssumed(norole));
        Principal pr = only(AuthenticationUtility.createSubject(norole));
        assertFalse(pr instanceof UserRolePrincipal);
        assertEquals("jdoe", pr.getName());

        UserDataObject role = data("jdoe", "secret", "admin", "rootpw");
        assertTrue(AuthenticationUtility.isRoleAssumed(role));
        Subject subject = AuthenticationUtility.createSubject(role);
        assertEquals("admin", ((UserRolePrincipal) only(subject)).getRoleName());
        // isRoleAssumed accepts both login data and a subject.
        assertTrue(AuthenticationUtility.isRoleAssumed(subject));
        assertFalse(AuthenticationUtility.isRoleAssumed(
            AuthenticationUtility.createSubject(norole)));
    }
}
