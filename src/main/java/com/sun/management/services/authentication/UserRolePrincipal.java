package com.sun.management.services.authentication;

/**
 * A logged-in user who assumed a role; its name is "role(user)".
 */
public class UserRolePrincipal extends UserPrincipal {

    private String role;

    public UserRolePrincipal(String user, String role) {
        super(user);
        this.role = role;
    }

    public String getName() {
        return role + "(" + getUserName() + ")";
    }

    public String getRoleName() {
        return role;
    }
}
