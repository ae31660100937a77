/*
 * Issues and tracks single sign-on tokens for console users in an in-memory map keyed by the token
 * ID string. A token is created from a request only after a login has stored a Subject in the
 * session attribute "subject". The token's ID string is then saved as "tokenID", so later calls
 * from the same session return the same token. IDs are random hex followed by the local host name,
 * and destroyToken notifies the token's listeners before removing it from the map.
 */
package com.sun.management.services.authentication.sso;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOProvider;
import com.iplanet.sso.SSOToken;
import com.sun.management.services.common.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class ConsoleSSOProvider implements SSOProvider {

    /**
     * Shared by all requests; puts, removals and lookups lock on it.
     */
    private HashMap tokenMap = new HashMap();
    private static final int RANDOM_KEYSIZE = 20;
    private static SecureRandom random;
    private static final char[] hex;
    static {
        try{
	random = new SecureRandom();
	}  catch(Exception x) {
		random = null;
	}
        hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
        'b', 'c', 'd', 'e', 'f'};
    }


    public SSOToken createSSOToken(HttpServletRequest request) 
    throws UnsupportedOperationException, SSOException {
        HttpSession session = request.getSession();
	String id = (String)session.getAttribute("tokenID");
	// A missing "tokenID", or one that is no longer in the map, leads to a new token instead of an
	// error.
	if (!isTokenIdStringValid(id)) {
	    Subject subj = (Subject)session.getAttribute("subject");
	    if (subj != null) {
		ConsoleSSOTokenID tokenID = getNewToken();
		ConsoleSSOToken ctok = new ConsoleSSOToken(subj, tokenID);
		putToken(ctok);
		session.setAttribute("tokenID", 
		    ctok.getTokenID().toString());
		return ctok;
	    }
	    // Without a logged-in Subject in the session there is nothing to bind a token to.
	    throw new SSOException("subject_not_found");
	}
	else return createSSOToken(id);
    }

    private void putToken(ConsoleSSOToken token) {
	synchronized(tokenMap) {
	    tokenMap.put(token.getTokenID().toString(), token);
	}
    }

    private void removeToken(String id) {
	synchronized(tokenMap) {
	    tokenMap.remove(id);
	}
    }
    
    private boolean isTokenIdStringValid(String id) {
	if (id == null) return false;
	synchronized(tokenMap) {
	    return (tokenMap.get(id) != null);
	}
    }

    private ConsoleSSOToken getToken(String id) throws SSOException {
	synchronized(tokenMap) {
	    ConsoleSSOToken token = (ConsoleSSOToken)tokenMap.get(id);
	    
	    if (token != null) {
		return token;
	    } else {
		Debug.trace1("bad_token_ID : "+id);
		throw new SSOException("bad_token_ID: "+id);
	    }
	}
    }

    public SSOToken createSSOToken(String id) 
    throws SSOException, UnsupportedOperationException { 
	return getToken(id); 
    } 
			        
    public void destroyToken(SSOToken token) 
    throws SSOException {
	ConsoleSSOTokenID tokenID = (ConsoleSSOTokenID)token.getTokenID();
	try {
	    ConsoleSSOToken ctok = (ConsoleSSOToken)token;
	    // Failures while disposing are ignored, so the token is still removed from the map below.
	    ctok.dispose();
	} catch (Exception ex) { }
	removeToken(token.getTokenID().toString());
	Debug.trace1("SSOToken destroyed, token ID : "+tokenID.toString());
    }

    public boolean isValidToken(SSOToken token) {
	try {
	    // The idle time is read before getMaxIdleTime refreshes the last-use time. With the
	    // default 10000 ms limit, a token last used 12 s ago gives 12000 > 10000 and counts as
	    // invalid.
	    if (token.getIdleTime() <= token.getMaxIdleTime()) {
		return true;
	    }
	} catch (SSOException ssoe) {}
	return false;
    }
  
    public void validateToken(SSOToken token) throws SSOException {
	if (token.getIdleTime() > token.getMaxIdleTime()) 
	    throw new SSOException("session_timed_out");
    }
    

    private ConsoleSSOTokenID getNewToken() throws SSOException {
	if (random == null)
	    throw new SSOException("random_number_generation_problem");
	// Ten random bytes become 20 hex characters, followed by the host name, or by "localhost" when
	// the host name cannot be resolved.
	byte[] data = new byte[10];
	random.nextBytes(data);
	String tokenString = toHex(data);
	String hostName = "localhost";
	try {
	    hostName = InetAddress.getLocalHost().getHostName();
	} catch (UnknownHostException ukhe) {
	}
	tokenString = tokenString + hostName;
	tokenString = tokenString.trim();
	ConsoleSSOTokenID tokenID = new ConsoleSSOTokenID(tokenString);
        Debug.trace3("created new token ID");
	return tokenID;  
    }

    private static synchronized String toHex(byte data[])
    {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for(int i = 0; i < data.length; i++) {
            // Appends the high nibble, then the low nibble. The mask keeps sign-extended negative
            // bytes in range, so byte -89 (0xA7) gives 'a' and then '7'.
            sb.append(hex[data[i] >> 4 & 0xf]);
            sb.append(hex[data[i] & 0xf]);
	}
        return sb.toString();
    }

}
