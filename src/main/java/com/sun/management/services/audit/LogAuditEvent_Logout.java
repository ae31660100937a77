/*
 * Log event of type Logout, with the message key audit_Logout.
 */
package com.sun.management.services.audit;

public class LogAuditEvent_Logout extends LogAuditEvent
    implements ConsoleAuditEvent_Logout {

    public LogAuditEvent_Logout(ConsoleAuditSession session) {
        super(session, "Logout");
    }
}
