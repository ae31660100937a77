/*
 * Feeds each JAAS callback from a web login: it picks the login page to show, keeps one login data
 * object in the HTTP session under "dataobject", and hands that object to the callback. When the
 * callback does not accept the data, handle calls waitUserData. waitUserData posts a "forward_to:"
 * or "auth_error" instruction in the session attribute "serverconv", wakes threads waiting on the
 * current thread, and blocks until the client puts a reply in "clientconv". The curVB field lasts
 * for the life of the handler, so the first rejection forwards to the page and a repeat on the
 * same page reports an error.
 */
package com.sun.management.services.authentication;

import com.sun.management.services.common.Debug;

import java.util.Locale;

import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpSession;

public class ConsoleCallbackHandler implements javax.security.auth.callback.CallbackHandler {

    private HttpSession		session = null;
    private Locale		locale = null;
    private String		thisVB = null;
    /**
     * Holds the last page forwarded to and stays null until the first forward; handle compares it
     * with thisVB to choose between forwarding and reporting an error.
     */
    private String		curVB = null;
    /**
     * Longest wait for a client reply, in milliseconds; 3600000 ms is one hour.
     */
    private static final long	WAIT_TIMEOUT = 3600000; 

    private static final       String JSF_PRESENTATION_MODULE = "/jsp/login/UserLogin.jsp";
    private static final       String JATO_PRESENTATION_MODULE = "com.sun.web.console.login.LoginViewBean";
    private static final       String LEGACY_DATA_CLASSNAME = "com.sun.management.services.authentication.UserDataObject";

    public ConsoleCallbackHandler (HttpSession session, Locale locale) {
	this.session = session;
	this.locale = locale; 
    }

    public void handle(javax.security.auth.callback.Callback callbacks[])
	throws java.io.IOException, UnsupportedCallbackException {
	
	if (callbacks != null) {
	    for (int i = 0; i<callbacks.length; i++) {
		try {
		    // A callback that is not a LoginCallback throws ClassCastException here, and the outer
		    // catch turns it into UnsupportedCallbackException; LoginExceptions thrown below are
		    // rewrapped the same way.
		    LoginCallback ccb = (LoginCallback)callbacks[i];
		    if (ccb != null) {
			ccb.setLocale(locale);
			
			// 1 - write out the presentation
			thisVB = ccb.getPresentationClassName();
			// This is only for backward compatibility
			if (thisVB.equals(JATO_PRESENTATION_MODULE)) {
			    thisVB = JSF_PRESENTATION_MODULE;
			}
		
			session.setAttribute("thisVB", thisVB);
			// get or create the user data object
			String className = ccb.getDataName();
			LoginData data = (LoginData)session.getAttribute("dataobject");
			if ((className == null) || (className.length()==0))
			    className = LEGACY_DATA_CLASSNAME;
			boolean isDataSet = false;
			try {
			    Class cl = Class.forName(className);
			    // A cached data object is reused only when its class name matches the requested
			    // one; otherwise a fresh instance replaces it in the session.
			    if (data == null) {
				data = (LoginData)cl.newInstance();				
			    } else {
				//double check to make sure we have correct dataobject
				String newName = data.getClass().getName();
				if (!className.equals(newName))
				    data = (LoginData)cl.newInstance();
			    }
			    session.setAttribute("dataobject", data);
			    isDataSet = ccb.setData(data);                                                                                               
			} catch (Exception e) {
			    throw new LoginException("Error creating login data class: "+e.getMessage());
			}

			if (!isDataSet) {
			    if ((curVB != null) && curVB.equals(thisVB)) {
				// We tried to but data is not good!  Redirect to
				// same page but show the error message
				if (curVB.equals(thisVB)) {
				    waitUserData("auth_error"); //show error 
				}
			    } else {
				// forward to correct presentation page
				waitUserData("forward_to:"+thisVB); //get data
				curVB = thisVB;
			    }
			    // we must have data back!
			    data = (LoginData)session.getAttribute("dataobject");
			    // If the session holds no data object after the wait, for example after a timeout
			    // with no reply, a fresh instance is created so setData still receives a non-null
			    // object.
			    if (data == null) {
				try {
				    Class cl = Class.forName(className);
				    data = (LoginData)cl.newInstance();
				} catch (Exception e) {
				    throw new LoginException("Error creating login data class: "+e.getMessage());
				}
			    }			      
			    ccb.setData(data);
			    session.setAttribute("dataobject", data);
			}
		    }
		} catch (Exception e) {
		    Debug.trace3("Error handling callback class: ", e);
		    throw new UnsupportedCallbackException(callbacks[i],
		       "Unrecognized Callback");
		}
		if (callbacks[i] != null) {
		    Debug.trace1("Done Handling Callback class: " +
			callbacks[i].getClass().getName());
		}
	    }
	}
    }

    /*
     * waitUserData notifies the HTTP thread of the server
     * response and waits for the client response
     */
    private void waitUserData (String prompt) {
        // When handle runs inside JaasVBController.run, this is the controller thread, and
        // JaasVBController also notifies on that object, so both sides use the same monitor.
        Thread currentThread = Thread.currentThread();

	synchronized (currentThread) {
            // The prompt is stored before notifyAll, so a woken waiter reads the new prompt.
            session.setAttribute("serverconv", prompt);
            Debug.trace1("SENDING SERVER RESPONSE : "+prompt);
            currentThread.notifyAll();
        }

        /*
         * the client responds and updates the clientconv attribute in session
         */

        Debug.trace1("WAITTING FOR RESPONSE");
        String callbackStatus = null;
        synchronized(currentThread) {
            try {
		callbackStatus =
                    (String)session.getAttribute("clientconv");
		long now = System.currentTimeMillis();
                // The loop ends once a reply appears or once more than WAIT_TIMEOUT has passed
                // since now. For example, a wake after 3600001 ms breaks out with callbackStatus
                // still null.
                while (callbackStatus == null) {
                    currentThread.wait(WAIT_TIMEOUT);
                    callbackStatus = (String)session.getAttribute("clientconv");
		    // Response got time out
		    if (WAIT_TIMEOUT < System.currentTimeMillis() - now) 
			break; //time out
                }	    
                // Removing the reply stops the next waitUserData call from reading an old answer.
                session.removeAttribute("clientconv");
            } catch (Exception ex) {
                Debug.trace1("waitUserData : ", ex);
                ex.printStackTrace();
            }
            Debug.trace1("----------DONE WAITING FOR USER , RESPONSE IS : " +
		callbackStatus);
        }
    }

    /**
     * Returns the named session attribute as LoginData, or null when the attribute is absent or of
     * another type.
     */
    private LoginData getCachedData(HttpSession session, String dataName) {
	try {
	    return (LoginData)session.getAttribute(dataName);
	} catch (ClassCastException cce) {
	    Debug.trace1("cached data obj not of proper type", cce);
	    return null;
	}
    }

}
