/*
 * Log event of type Authorization, with the message key audit_Authorization.
 */
package com.sun.management.services.audit;

public class LogAuditEvent_Authorization extends LogAuditEvent
    implements ConsoleAuditEvent_Authorization {

    public LogAuditEvent_Authorization(ConsoleAuditSession session) {
        super(session, "Authorization");
    }
}
