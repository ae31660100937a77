/*
 * Marker type for login events, requested by its full name.
 */
package com.sun.management.services.audit;

public interface ConsoleAuditEvent_Login extends ConsoleAuditEvent {
}
