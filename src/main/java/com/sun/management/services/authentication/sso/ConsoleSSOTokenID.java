/*
 * Wraps a token ID string; equality and the hash code both come from that string, so two instances
 * with the same text are interchangeable.
 */
package com.sun.management.services.authentication.sso;

import com.iplanet.sso.SSOTokenID;

public final class ConsoleSSOTokenID implements SSOTokenID {

    String tokenID = null;

    public ConsoleSSOTokenID (String token) {
	tokenID = token;
    }

    /**
    * return the token ID in string format 
    */
    public String toString() { 
	return tokenID; 
    } 
			        
    /**
    * Compares token IDs by their string content.
    */ 
    public boolean equals(Object object) {
	if (object instanceof ConsoleSSOTokenID) {
	    ConsoleSSOTokenID ctok = (ConsoleSSOTokenID)object;
	    if (ctok.toString().equals(tokenID)) {
		return true;
	    } else return false;
	} else return false;
    }

    /**
     * Consistent with equals, because both use only the wrapped string.
     */
    public int hashCode() {
	return tokenID.hashCode();
    }

}
