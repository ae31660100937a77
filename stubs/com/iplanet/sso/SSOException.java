/*
 * Stand-in for the single sign-on SDK (package com.iplanet.sso), which no
 * registry serves: only the members this library calls.
 */
package com.iplanet.sso;

public class SSOException extends Exception {

    public SSOException(String message) {
	super(message);
    }
}
