package com.sun.management.services.audit;

/**
 * Gives out audit sessions.
 */
public class ConsoleAuditService {

    private static final String AUDIT_TYPE_DEFAULT = "Log";

    // returns a new session of the type, "Log" where the type is null
    public static ConsoleAuditSession getAuditSession(String type)
        throws ConsoleAuditException
    {
        if (type == null) {
            type = AUDIT_TYPE_DEFAULT;
        }
        return new LogAuditSession(type);
    }
}
