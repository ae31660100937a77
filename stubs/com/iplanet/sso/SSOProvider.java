/*
 * Stand-in for the single sign-on SDK (package com.iplanet.sso), which no
 * registry serves: only the members this library calls.
 */
package com.iplanet.sso;

import javax.servlet.http.HttpServletRequest;

public interface SSOProvider {

    public SSOToken createSSOToken(HttpServletRequest request)
	throws UnsupportedOperationException, SSOException;

    public SSOToken createSSOToken(String id)
	throws SSOException, UnsupportedOperationException;

    public void destroyToken(SSOToken token) throws SSOException;

    public boolean isValidToken(SSOToken token);

    public void validateToken(SSOToken token) throws SSOException;
}
