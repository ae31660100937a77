/*
 * Stand-in for the operating system's sign-in service, which is not part of
 * this library: a JAAS login module that checks the login data against the
 * password file named by its option "file", beside the login configuration
 * (user.<name>=password, role.<name>=password). stubs/jaas.config names it under ConsoleLogin.
 */
package com.sun.management.services.authentication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class FileLoginModule implements LoginModule {

    private Subject subject;
    private CallbackHandler handler;
    private File file;
    private Principal principal = null;

    public void initialize(Subject subject, CallbackHandler handler,
                           Map sharedState, Map options) {
        this.subject = subject;
        this.handler = handler;
        this.file = new File(new File(System.getProperty(
            "java.security.auth.login.config")).getParentFile(),
            (String) options.get("file"));
    }

    public boolean login() throws LoginException {
        DataCallback cb = new DataCallback();
        try {
            handler.handle(new Callback[] { cb });
        } catch (Exception ex) {
            throw new FailedLoginException("no login data: " + ex.getMessage());
        }
        Properties pw = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                pw.load(in);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            throw new LoginException("cannot read " + file + ": " + ex.getMessage());
        }
        UserDataObject data = cb.data;
        if (data == null || !matches(pw, "user." + data.getUser(),
                                     data.getCredential())) {
            throw new FailedLoginException("bad user or password");
        }
        if (!AuthenticationUtility.isRoleAssumed(data)) {
            principal = new UserPrincipal(data.getUser());
        } else if (matches(pw, "role." + data.getRole(), data.getRoleCredential())) {
            principal = new UserRolePrincipal(data.getUser(), data.getRole());
        } else {
            throw new FailedLoginException("bad role or role password");
        }
        return true;
    }

    public boolean commit() throws LoginException {
        if (principal == null) {
            return false;
        }
        subject.getPrincipals().add(principal);
        return true;
    }

    public boolean abort() throws LoginException {
        principal = null;
        return true;
    }

    public boolean logout() throws LoginException {
        subject.getPrincipals().removeAll(
            subject.getPrincipals(UserPrincipal.class));
        principal = null;
        return true;
    }

    private static boolean matches(Properties pw, String key, String value) {
        String stored = pw.getProperty(key);
        return stored != null && stored.equals(value);
    }

    /**
     * The callback the module sends: it keeps the data it is given and
     * answers whether the data holds a user and a password.
     */
    static class DataCallback implements LoginCallback {

        UserDataObject data = null;

        public void setLocale(Locale locale) {
        }

        public String getDataName() {
            return UserDataObject.class.getName();
        }

        public boolean setData(LoginData data) {
            if (!(data instanceof UserDataObject)) {
                return false;
            }
            this.data = (UserDataObject) data;
            return this.data.getUser() != null
                && this.data.getCredential() != null
                && this.data.getCredential().length() > 0;
        }

        public String getPresentationClassName() {
            return "/jsp/login/UserLogin.jsp";
        }
    }
}
