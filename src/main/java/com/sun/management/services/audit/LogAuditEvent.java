package com.sun.management.services.audit;

/**
 * An event of a LogAuditSession: it writes one line of its type through
 * the session, with the message "audit_" + type from the session's bundle.
 */
abstract class LogAuditEvent implements ConsoleAuditEvent {

    private LogAuditSession session;
    private String type;

    LogAuditEvent(ConsoleAuditSession session, String type) {
        this.session = (LogAuditSession) session;
        this.type = type;
    }

    public void putEvent(int status) {
        String msg = session.getLocalizedMessage("audit_" + type,
            new String[] { session.getUserName() });
        session.putEvent(type, msg, status);
    }
}
