package com.sun.management.services.authentication;

/**
 * The data a login module asks for through a LoginCallback. getName() is
 * the HTTP session key under which the data is kept for the callback
 * handler.
 */
public interface LoginData {

    public String getName();
}
