package com.sun.management.services.common;

/**
 * The checked exception of the console services.
 */
public class ConsoleException extends Exception {

    public ConsoleException(String message) {
	super(message);
    }

    public ConsoleException(String message, Throwable cause) {
	super(message, cause);
    }
}
