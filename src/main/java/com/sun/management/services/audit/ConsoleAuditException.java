package com.sun.management.services.audit;

import com.sun.management.services.common.ConsoleException;

/**
 * Thrown by an audit session; the message is the error key followed by
 * its values, such as "audit_err_07: name".
 */
public class ConsoleAuditException extends ConsoleException {

    public ConsoleAuditException(String key, String value) {
        super(key + ": " + value);
    }

    public ConsoleAuditException(String key, String value1, String value2) {
        super(key + ": " + value1 + ": " + value2);
    }
}
