/*
 * Marker type for logout events, requested by its full name.
 */
package com.sun.management.services.audit;

public interface ConsoleAuditEvent_Logout extends ConsoleAuditEvent {
}
