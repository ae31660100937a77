/*
 * Runs a JAAS login on its own thread, so the callback handler can block while HTTP requests carry
 * the user's replies. On success it stores the subject under "subject". On failure it stores the
 * exception. Both paths set "serverconv", drop "loginThread" and notify threads waiting on this
 * thread object.
 */
package com.sun.management.services.authentication;

import com.sun.management.services.common.Debug;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpSession;

/*
 * This class authenticates the console login
 */

public class JaasVBController extends Thread {

    private javax.security.auth.callback.CallbackHandler 	ccbh;
    private HttpSession session;
    private String serviceName = null;

    public JaasVBController(HttpSession session, CallbackHandler handler, String svc) {
	this.session = session;
	ccbh = handler;
	serviceName = svc;
    }
    
    public void run() {
	LoginContext lc = null;
	try {
	    lc = new LoginContext(serviceName, ccbh);		
	    lc.login(); 
	    // The status is set inside the monitor before notifyAll, so a thread waiting on this
	    // object reads the final status when it wakes.
	    synchronized (this) {
		session.setAttribute("subject", lc.getSubject());
		// When the authentication  is success, we put this status
		// "auth_success"
		session.setAttribute("serverconv", "auth_success");
		notifyAll(); //we are done with login
	    }
	    session.removeAttribute("loginThread");
	    Debug.trace1("AUTHENTICATION SUCCESSFUL");
	} catch (Exception e) {
	    // Writing to an invalidated session throws IllegalStateException, which is ignored here so
	    // the failure is still logged.
	    try {
		synchronized (this) {
		    // When the authentication  is Failed, the status is 	
		    // "auth_error"
		    session.setAttribute("serverconv", "auth_error");
		    session.setAttribute("jaasloginexception", e);
		    session.removeAttribute("loginThread");		    
		    notifyAll();
		}
	    }catch (java.lang.IllegalStateException ise) {} //session already invalidated
	    Debug.trace1("AUTHENTICATION FAILED", e);
	}
    }

}
