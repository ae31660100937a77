package com.sun.management.services.audit;

/**
 * An audit event of a session; putEvent records it with status 0 for
 * success and anything else for failure.
 */
public interface ConsoleAuditEvent {

    public void putEvent(int status);
}
