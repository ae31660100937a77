/*
 * Stand-in for the single sign-on SDK (package com.iplanet.sso), which no
 * registry serves: only the members this library calls.
 */
package com.iplanet.sso;

public interface SSOTokenID {

    // the token ID in string format
    public String toString();
}
