package com.sun.management.services.authorization;

import com.sun.management.services.common.Debug;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

public class AuthorizationServiceFactory {

    /**
     * Returns the subject's first principal whose class is, or extends, the
     * named type, or its first principal where the type is null; null for a
     * null subject, a type that does not load, or none found.
     */
    public static Principal getPrincipal(Subject subject, String type) {
	if (subject == null) {
	    return null;
	}
	try {
	    Class cl = (type == null) ? Principal.class : Class.forName(type);
	    Iterator it = subject.getPrincipals().iterator();
	    while (it.hasNext()) {
		Object pr = it.next();
		if (cl.isInstance(pr)) {
		    return (Principal) pr;
		}
	    }
	} catch (Exception ex) {
	    Debug.trace1("AuthFactory: no principal of type " + type, ex);
	}
	return null;
    }
}
