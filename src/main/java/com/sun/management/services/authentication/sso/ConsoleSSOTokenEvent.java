/*
 * Tells a token's listeners what happened to it; ConsoleSSOToken.dispose sends type 3, token
 * destroyed.
 */
package com.sun.management.services.authentication.sso;

import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenEvent;

public final class ConsoleSSOTokenEvent implements SSOTokenEvent {

    SSOToken token = null;
    int type = 0;

    public ConsoleSSOTokenEvent (SSOToken token, int type) {
	this.token = token;
	this.type = type;
    }

    public SSOToken getToken() {
	return token;
    }

    public int getType() {
	return type;
    }
}
