/*
 * A principal that holds only a user name, returned by both getName and getUserName;
 * UserRolePrincipal overrides getName alone.
 */
package com.sun.management.services.authentication;

import java.security.Principal;

/**
 * A logged-in user.
 */
public class UserPrincipal implements Principal {

    private String user;

    public UserPrincipal(String user) {
        this.user = user;
    }

    public String getName() {
        return user;
    }

    public String getUserName() {
        return user;
    }
}
