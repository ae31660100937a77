/*
 * Static helpers link login data, JAAS subjects and the console audit session. The three audit
 * methods share one pattern. They skip when there is no session or auditing is off, ask the
 * session for an event by its interface name, cast it and post the status. Every failure is
 * swallowed into a level-3 trace, so auditing never interrupts a login or logout. The two
 * isRoleAssumed methods decide whether a role was taken, from login data or from a subject's
 * principals, and createSubject builds a subject from login data.
 */
package com.sun.management.services.authentication;

import com.sun.management.services.audit.ConsoleAuditEvent_Login;
import com.sun.management.services.audit.ConsoleAuditEvent_Logout;
import com.sun.management.services.audit.ConsoleAuditEvent_RoleLogin;
import com.sun.management.services.audit.ConsoleAuditSession;
import com.sun.management.services.common.Debug;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public final class AuthenticationUtility {

    public static void auditLoginEvent(ConsoleAuditSession session,
                                       int                 status) {
        // process only if auditing is on
        if (session == null || !session.isAuditOn()) {
            // Returning here means no event object is requested at all, so a session with auditing
            // off produces no event and no trace.
            return;
        }
        ConsoleAuditEvent_Login event = null;
        try {
            // The interface name must match one the session supports; an unknown name or a failed
            // cast ends in the catch below and is only traced. CliAuthenticator passes 0 as the
            // status for success and -1 for failure.
            event = (ConsoleAuditEvent_Login)
                session.getAuditEvent(
                    "com.sun.management.services.audit.ConsoleAuditEvent_Login");
            event.putEvent(status);
        } catch (Exception ex) {
            Debug.trace3("AuthUtil: audit login event error: "
                                 + ex.getMessage());
        }
    }

    public static void auditLogoutEvent(ConsoleAuditSession session,
                                        int                 status) {
        // process only if auditing is on
        if (session == null || !session.isAuditOn()) {
            return;
        }
        ConsoleAuditEvent_Logout event = null;
        try {
            // Same lookup as for the login event; a failure is traced and the caller carries on
            // with its logout.
            event = (ConsoleAuditEvent_Logout)
                session.getAuditEvent(
                    "com.sun.management.services.audit.ConsoleAuditEvent_Logout");
            event.putEvent(status);
        } catch (Exception ex) {
            Debug.trace3("AuthUtil: audit logout event error: "
                                 + ex.getMessage());
        }
    }

    public static void auditRoleLoginEvent(ConsoleAuditSession session,
                                           int                 status) {
        // process only if auditing is on
        if (session == null || !session.isAuditOn()) {
            return;
        }
        ConsoleAuditEvent_RoleLogin event = null;
        try {
            event = (ConsoleAuditEvent_RoleLogin)
                session.getAuditEvent(
                    "com.sun.management.services.audit.ConsoleAuditEvent_RoleLogin");
            event.putEvent(status);
        } catch (Exception ex) {
            Debug.trace3("AuthUtil: audit role login event error: "
                                 + ex.getMessage());
        }
    }
    
    public static boolean isRoleAssumed(LoginData data) {
        boolean bool = false;
        try {
            // Data that is not a UserDataObject throws here and is reported as no role assumed.
            UserDataObject udo = (UserDataObject) data;
            String role = udo.getRole();
            // **NOROLE** is the marker cliLogin sets when neither a role nor a role credential was
            // given, so it counts as no role: a role of **NOROLE** gives false, a role of admin
            // gives true.
            if (role != null && !role.equals("**NOROLE**")) {
                bool = true;  // Assume a role
            }
        } catch (Exception ex) {
            // not good
        }
        return bool;
    }

    public static boolean isRoleAssumed(Subject subject) {
        boolean bool = false;
        UserRolePrincipal urp = null;
        // get the principals
        if (subject != null) {
            Set ps = subject.getPrincipals();
            if (ps != null) {
                // search for the type
                Iterator it = ps.iterator();
                // Only the first UserRolePrincipal met is checked; with several, the set's
                // iteration order decides which one.
                while (it.hasNext()) {
                    Principal pr = (Principal) it.next();
                    if (pr instanceof UserRolePrincipal) {
                        urp = (UserRolePrincipal) pr;
                        break;
                    }
                }
            }
        }
        if (urp != null) {
            String role = urp.getRoleName();
            // A null subject, or one holding no UserRolePrincipal, gives false.
            if (role != null) { // assumed a role
                bool = true;
            }
        }
        return bool;
    }

    public static Subject createSubject(LoginData data) {
        Subject subj = null;
        try {
            Principal pr = null;
            UserDataObject udo = (UserDataObject) data;
            // Going through isRoleAssumed means the **NOROLE** marker yields a plain UserPrincipal
            // rather than a role principal named **NOROLE**.
            if (isRoleAssumed(data)) {
                pr = new UserRolePrincipal(udo.getUser(), udo.getRole());
            } else { // cannot audit role
                pr = new UserPrincipal(udo.getUser());
            }
            // The subject is created writable with this single principal and empty public and
            // private credential sets; cliLogin uses it to record identity for a failed login.
            HashSet ps = new HashSet(1);
            ps.add(pr);
            // create an empty public credentials set 
            HashSet cs = new HashSet();
            // do the same with the private credentials
            HashSet pcs = new HashSet();
            // now we're ready
            subj = new Subject(false, ps, cs, pcs);
        } catch (Exception ex) {
            // Any failure, such as data of another type, leaves the result null.
            Debug.trace3("AuthUtil: could not create subject from data: "
                                 + ex.getMessage());
        }
        return subj;
    }
}
