package com.sun.management.services.authorization;

import java.security.Permission;

public class PrincipalTypePermission extends Permission {

    public PrincipalTypePermission(String type) {
	super(type);
    }

    public boolean implies(Permission p) {
	// only permissions of this type can be implied
	if (!(p instanceof PrincipalTypePermission)) {
	    return false;
	}
	// the requested name is a class that must be assignable to the type this permission names
	String pName = p.getName();
	if (pName == null) {
	    return false;
	}
	try {
	    Class p_clazz = Class.forName(getName());
	    // Both names are loaded as classes; any failure to load one, for example an unknown name,
	    // leaves the permission not implied.
	    Class req_clazz = Class.forName(pName);
	    // Only a name naming this permission's type or a subclass of it is implied.
	    if (p_clazz.isAssignableFrom(req_clazz)) {
		return true;
	    }
	} catch (Exception ex) {
	}
	return false;
    }

    public boolean equals(Object p) {
	if (p == null || !(p instanceof PrincipalTypePermission)) {
	    return false;
	}
	PrincipalTypePermission ap = (PrincipalTypePermission)p;
	String apName = ap.getName();
	String thisName = this.getName();
	if ((apName != null) && (thisName != null) && (apName.equals(
	    thisName))) {
	    return true;
	}
	return false;
    }

    public int hashCode() {
	// A permission built with a null name throws here.
	return this.getName().hashCode();
    }

    public String getActions() {
	return null;
    }

}
