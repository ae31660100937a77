package com.sun.management.services.authentication;

import com.sun.management.services.common.Debug;

import java.io.IOException;
import java.util.Locale;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpSession;

/**
 * class for Callback interaction between module and callback handler
 */
public class CliCallbackHandler implements CallbackHandler {
    private Locale locale;
    private HttpSession session;
    /**
     * Initialize CliCallbackHandler Class
     */
    public CliCallbackHandler( HttpSession session, Locale locale) {
        // initialize the fields
        this.locale = locale;
        this.session = session;
    }

    /**
     * Class to locate the callback implementation based on interface
     * implemented by users. This method will set the data in the callback.
     */

    public void handle(Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {
        
        // Each callback must be a LoginCallback. Any other type, or a failure while filling it, is
        // reported as UnsupportedCallbackException for that callback. Null entries are skipped.
        if (callbacks != null) {
            for (int i =0; i < callbacks.length; i++) {
                try {
                    LoginCallback ccb = (LoginCallback)callbacks[i];
                    if (ccb != null){
                         ccb.setLocale(locale);
                         // callbacks returned by modules
                         LoginData data
                             = getCachedData(session, ccb.getDataName() );
                         // A false result means no usable data was found under the callback's
                         // name. The IOException is turned into UnsupportedCallbackException by
                         // the catch below.
                         if (!ccb.setData(data)){
                             throw new IOException("user_data_not_available");
                        }
                    }
                } catch ( Exception e){
                    Debug.trace1("Error handling callback class: ",e);
                    throw new UnsupportedCallbackException(callbacks[i],
                                                           "Unrecognized Callback");
                }
                if (callbacks[i] != null) {
                    Debug.trace3(
                        "Done Handling Callback class: " +
                         callbacks[i].getClass().getName());
                }
            }
        }
    }
    //private methods
    
    private LoginData getCachedData(HttpSession session, String dataName) {
        // returns the data cached in the session under the key
        // Returns the object CliAuthenticator stored under data.getName(), or null if nothing was
        // stored.
        return (LoginData)session.getAttribute(dataName);
    }
}
