/*
 * Log event of type Login, with the message key audit_Login.
 */
package com.sun.management.services.audit;

public class LogAuditEvent_Login extends LogAuditEvent
    implements ConsoleAuditEvent_Login {

    public LogAuditEvent_Login(ConsoleAuditSession session) {
        super(session, "Login");
    }
}
