/*
 * Holds a logged-in Subject for single sign-on and measures idleness from the last call made on
 * the token. Almost every accessor refreshes activationTime. getIdleTime does not, so it reports
 * the time since the previous use. The idle limit is 10 s and maxSessionTime is fixed. Registered
 * listeners are notified through dispose, which ConsoleSSOProvider.destroyToken calls.
 */
package com.sun.management.services.authentication.sso;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenEvent;
import com.iplanet.sso.SSOTokenID;
import com.iplanet.sso.SSOTokenListener;
import com.sun.management.services.authentication.UserRolePrincipal;
import com.sun.management.services.common.Debug;

import java.net.InetAddress;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.security.auth.Subject;

public final class ConsoleSSOToken implements SSOToken {

	Subject subject = null;
	ConsoleSSOTokenID tokenID = null;
	/**
	 * Time of the most recent use, in milliseconds since the epoch, rewritten by setLastUseTime.
	 */
	long activationTime = 0L;
	/**
	 * Idle limit in milliseconds, compared against getIdleTime by the provider's validity checks.
	 */
	long maxIdleTime = 10000L;
	long maxSessionTime = 500000L; 

	ArrayList listeners = new ArrayList();

	public ConsoleSSOToken (Subject subject, ConsoleSSOTokenID id) {
	    tokenID = id;
	    this.subject = subject;
	    setLastUseTime();
	}

        public javax.security.auth.Subject getSubject() throws SSOException {
	    if (subject != null) {
		setLastUseTime();
		return subject;
	    }
	    Debug.trace2("No subject found");
	    throw new SSOException("no_subject_found");
	}

	public java.security.Principal getPrincipal() throws SSOException {
	    if (subject == null)
		throw new SSOException("no_subject_found");
	    setLastUseTime();
	    Principal principal = null;
	    // Prefers the first UserRolePrincipal in the set's iteration order and otherwise returns
	    // the first principal; an empty set raises an error.
	    Object[] pList = subject.getPrincipals().toArray();
	    if ((pList != null) && (pList.length != 0)) {
		principal = (Principal)pList[0];
		for (int i = 0; i < pList.length; i++) {
		    if (pList[i] instanceof UserRolePrincipal) {
			principal = (Principal)pList[i];
			break;
		    }
		}
		return principal;
	    }
	    Debug.trace2("No principal found");
	    throw new SSOException("no_principal_found");
	}

	public String getAuthType() throws SSOException {
	    setLastUseTime();
	    return null;
	}

	public int getAuthLevel() throws SSOException {
	    setLastUseTime();
	    return 0;
	}

	public InetAddress getIPAddress() throws SSOException {
	    setLastUseTime();
	    throw new SSOException("not supported");
	}

	public String getHostName() throws SSOException {
	    setLastUseTime();
	    return "localhost";
	}

	public long getMaxSessionTime() throws SSOException {
	    setLastUseTime();
	    return maxSessionTime;
	}

	/**
	 * Does not refresh the last-use time, so measuring idleness does not reset it. For example, a
	 * last use at 1000 and now at 9000 gives 8000.
	 */
	public long getIdleTime() throws SSOException {
	    return Calendar.getInstance().getTimeInMillis() - activationTime;
	}

	public long getMaxIdleTime() throws SSOException {
	    setLastUseTime();
	    return maxIdleTime;
	}

        public SSOTokenID getTokenID() {
	    setLastUseTime();
	    return tokenID; 
	}

        public void setProperty(String name, String value) 
	throws SSOException {
	    // not supported
	}


        public String getProperty(String name) 
	throws SSOException {   
	    throw new SSOException("not_supported");
	}

        public void addSSOTokenListener(SSOTokenListener listener)
	throws SSOException {
	    // Listeners are kept until dispose; a listener added twice is called twice.
	    listeners.add(listener);
	    setLastUseTime();
	}

	void dispose() 
	{
	    // event type 3: token destroyed
	    SSOTokenEvent event = new ConsoleSSOTokenEvent
		(this, 3);
	    Iterator iter = listeners.iterator();
	    // Each listener is called in its own try, so one failing listener does not stop the rest.
	    while (iter.hasNext()) {
		try {
		    SSOTokenListener listen = (SSOTokenListener)iter.next();
		    listen.ssoTokenChanged(event);
		} catch (Exception ex) {
		    Debug.trace1("SSOToken: error calling listener: "+
			ex.getMessage());
		}
	    }
	}

	private void setLastUseTime()
	{ 
	    Calendar cal = Calendar.getInstance();
	    activationTime = cal.getTimeInMillis();
	}



}
