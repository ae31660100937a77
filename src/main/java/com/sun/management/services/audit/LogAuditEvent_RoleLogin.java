/*
 * Log event of type RoleLogin, with the message key audit_RoleLogin.
 */
package com.sun.management.services.audit;

public class LogAuditEvent_RoleLogin extends LogAuditEvent
    implements ConsoleAuditEvent_RoleLogin {

    public LogAuditEvent_RoleLogin(ConsoleAuditSession session) {
        super(session, "RoleLogin");
    }
}
