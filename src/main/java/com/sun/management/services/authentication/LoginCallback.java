package com.sun.management.services.authentication;

import java.util.Locale;

import javax.security.auth.callback.Callback;

/**
 * The callback a login module sends for its login data. getDataName()
 * names the data class, getPresentationClassName() the page that asks for
 * the data, and setData answers whether the data given is usable.
 */
public interface LoginCallback extends Callback {

    public void setLocale(Locale locale);

    public String getDataName();

    public boolean setData(LoginData data);

    public String getPresentationClassName();
}
