/*
 * Holds the four strings entered at login, all null until they are set, with a null role meaning
 * no role. A login page or caller fills the object in, and a login module reads it back.
 */
package com.sun.management.services.authentication;

/**
 * The login data of a user: name and password, and the role to assume
 * with its password.
 */
public class UserDataObject implements LoginData {

    private String user = null;
    private String credential = null;
    private String role = null;
    private String roleCredential = null;

    public UserDataObject() {
    }

    public String getName() {
        // The fully qualified class name is returned, so every instance shares one session key and
        // a newer object replaces an older one.
        return getClass().getName();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoleCredential() {
        return roleCredential;
    }

    public void setRoleCredential(String roleCredential) {
        this.roleCredential = roleCredential;
    }
}
