/*
 * Drives a command-line login through JAAS from within a servlet request and records it through
 * the console audit service. cliLogin stores the login data in the HTTP session, runs a
 * JaasVBController on a separate thread with a CliCallbackHandler that reads that data back, and
 * polls the session until a status is posted. The audit session obtained by cliLogin is kept in a
 * field so that a later cliLogout on the same instance can audit the logout and dispose of it. A
 * failed login disposes of it at once, so cliLogout then audits nothing.
 */
package com.sun.management.services.authentication;

import com.sun.management.services.audit.ConsoleAuditService;
import com.sun.management.services.audit.ConsoleAuditSession;
import com.sun.management.services.common.ConsoleConfiguration;
import com.sun.management.services.common.ConsoleException;
import com.sun.management.services.common.Debug;

import java.util.Locale;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CliAuthenticator {

    public static final String SERVICE_NAME_PROP
        = "authentication.login.cliservice";
    public static final String SERVICE_NAME_DEFAULT
        = "ConsoleLogin";
    public static final int    SLEEP_TIME = 100;

    private HttpSession        session = null;
    private Locale             locale = null;
    private String             service_name = null;
    private ConsoleAuditSession audit_session;

    /**
     * The JAAS service name is fixed per instance and shared by login and logout; when the
     * configuration property is absent, ConsoleLogin is used.
     */
    public CliAuthenticator() {
        // get the JAAS service name from configuration
        service_name = ConsoleConfiguration.getProperty(SERVICE_NAME_PROP);
        if (service_name == null) {
            // use default
            Debug.trace1("CliAuth: using default JAAS service name");
            service_name = SERVICE_NAME_DEFAULT;
        }
    }

    public Subject cliLogin(final HttpServletRequest request,
                            final LoginData          data                  )
        throws ConsoleException
    {
        // extract the locale
        Locale locale = request.getLocale();
        HttpSession session = request.getSession();
        // Response Status, From callback handler Thread
        String response = null;
        // get an audit session for lifetime of login attempt
        audit_session  = null;
        try {
            // A failure here leaves audit_session null; the login still proceeds, just without any
            // audit events.
            audit_session = ConsoleAuditService.getAuditSession(null);
        } catch (Exception ex)  {
            Debug.trace1("CliLogin: error getting audit session: "
                                 + ex.getMessage());
        }
        // Host and port are read up front so both the success and failure paths can record them
        // with the identity.
        String host   = request.getRemoteHost();
        int    port   = request.getServerPort();
        try {
            // check for no role assumption
            UserDataObject udata = (UserDataObject) data;
            // Marking the data with **NOROLE** when neither role nor role credential is set makes
            // isRoleAssumed report false later; data of another type is left unchanged.
            if (udata.getRole() == null
                && udata.getRoleCredential() == null) {
                // specify no role in case role login is needed
                udata.setRole("**NOROLE**");
            }
        } catch (Exception ex1) {
            // ignore
        }
        // The data is stored under its own name so the callback handler, holding the same session,
        // can fetch it by the name each LoginCallback reports.
        try {  
            // create the CLI callback handler
            CliCallbackHandler ccbh = new CliCallbackHandler(session, locale);
            // saved in session for Callback Handler to retrieve it.
            session.setAttribute(data.getName(), data);                          
            // create the JAAS login controller
            JaasVBController jvbc = new JaasVBController(session,
                                                         ccbh,
                                                         service_name);
            // now start the login process
            Thread login = new Thread(jvbc);
            // This thread does not join the controller; it learns the outcome only through the
            // serverconv session attribute.
            login.start();
            // wait for jaas module callbacks and response
            response = getJaasResponse(session);
            // A null response, returned when polling failed, throws here and ends in the catch
            // block as a failed login; a response that is neither auth_success nor auth_error
            // falls through to return null with no audit event.
            if (response.equals("auth_success")) {
                // The authenticated subject is read from the subject attribute; the identity is
                // set before the events are posted so they carry the user, role, host and port.
                Subject subj = (Subject) session.getAttribute("subject");
                if (audit_session != null) {
                    // set the subject for auditing purposes
                    audit_session.setIdentity(subj, host, port);
                    // audit a successful login
                    AuthenticationUtility.auditLoginEvent(audit_session, 0);
                    // check for role and audit it
                    if (AuthenticationUtility.isRoleAssumed(data)) {
                        // audit a successful role login
                        AuthenticationUtility.auditRoleLoginEvent(audit_session, 0);
                    }
                }
                return subj;
            } else if (response.equals("auth_error")) {
                // authentication error 
                Exception e = (Exception)session.getAttribute("jaasloginexception");
                // could not authenticate
                throw new ConsoleException(
                                           "login failed",
                                           e);
            }
        } catch (Exception ex) {
            // With no authenticated subject, the identity comes from the submitted data; the audit
            // session is then disposed and cleared, so a later cliLogout records no logout event.
            if (audit_session != null) {
                audit_session.setIdentity(
                                          AuthenticationUtility.createSubject(data),
                                          host,
                                          port
                                          );
                AuthenticationUtility.auditLoginEvent(
                                                      audit_session,
                                                      -1
                                                      );
                audit_session.dispose();
                audit_session = null;
            }
            Debug.trace1(
                         "CliLogin: could not authenticate user: "
                         + ex.getMessage());
            // could not authenticate
            throw new ConsoleException(
                                       "login failed",
                                       ex);
        }
        return null;
    }

    public void cliLogout(Subject subject)
        throws ConsoleException
    {
        ConsoleException cex = null;
        int status = 0;
        // get a login context                      
        try {                                        
            // A new LoginContext for the same service name and subject performs the logout; a
            // failure is kept rather than thrown so the logout is still audited first.
            LoginContext lc = new LoginContext(service_name, subject);
            lc.logout();     
        } catch (Exception ex) {    
            Debug.trace1(
                         "CliLogout: logout failed"
                         + ex.getMessage());
            status = -1;
            cex = new ConsoleException(
                                       "logout failed",
                                       ex);
            // could not log out
        }
        // The event status is 0 after a clean logout and -1 after a failure; clearing the field
        // means a second cliLogout audits nothing.
        if(audit_session != null ) {                                              
            AuthenticationUtility.auditLogoutEvent(                               
                                                   audit_session,                
                                                   status);                      
            audit_session.dispose();                                              
            audit_session = null;
        } 
        if (cex != null) {
            throw cex;
        }
    }

    /**
     * Polls every SLEEP_TIME (100) milliseconds with no cap on attempts, so it waits as long as it
     * takes for a status to be posted.
     */
    protected String getJaasResponse(HttpSession session) {
        boolean continueFlag = true;
        String callbackStatus = null;
        do {                                                                
            try {                                                           
                callbackStatus =
                    (String)session.getAttribute("serverconv");
                // Removing the attribute after reading it keeps a later login in the same HTTP
                // session from seeing this status.
                if (callbackStatus != null) {                        
                    continueFlag = false;           
                    // reset status for other requests that might come in
                    session.removeAttribute("serverconv");
                } else {                                                
                    Thread.sleep(SLEEP_TIME);  
                }                                                               
            } catch (Exception ex) {
                // Any exception, such as an interrupted sleep, ends polling and returns whatever
                // status was read so far, which is null unless the failure came after the read.
                Debug.trace1(
                         "timed out waiting for callback responce"
                         + ex.getMessage());
                return callbackStatus;
                // Something wrong, return for login request to command line.
            }                                                               
        } while (continueFlag);                            
        return callbackStatus;
    }
}
