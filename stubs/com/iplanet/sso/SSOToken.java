/*
 * Stand-in for the single sign-on SDK (package com.iplanet.sso), which no
 * registry serves: only the members this library calls.
 */
package com.iplanet.sso;

import java.security.Principal;

import javax.security.auth.Subject;

public interface SSOToken {

    public SSOTokenID getTokenID();

    public Subject getSubject() throws SSOException;

    public Principal getPrincipal() throws SSOException;

    public long getIdleTime() throws SSOException;

    public long getMaxIdleTime() throws SSOException;
}
