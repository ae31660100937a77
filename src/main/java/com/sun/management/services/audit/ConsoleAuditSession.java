package com.sun.management.services.audit;

import javax.security.auth.Subject;

/**
 * An audit session: it holds the identity of the user that the events
 * it gives out are recorded for.
 */
public interface ConsoleAuditSession {

    // returns a handle to the platform specific auditing mechanism
    public Object getPlatformAuditSession()
        throws ConsoleAuditException;

    public String getSessionId()
        throws ConsoleAuditException;

    // returns true if we can generate audit events
    public boolean isAuditOn();

    // serializes the object into a byte set
    public byte[] exportSession()
        throws ConsoleAuditException;

    // sets the subject's name and host information in the session
    public void setIdentity(Subject subject, String host, int port);

    // returns a new event tied to this session, by its interface name
    public ConsoleAuditEvent getAuditEvent(String eventType)
        throws ConsoleAuditException;

    // sets a default label for all further events
    public void setLabel(String label)
        throws ConsoleAuditException;

    // returns the user name, prefixed with the role if one is set
    public String getUserName();

    // disposes all resources associated with the session
    public void dispose();
}
