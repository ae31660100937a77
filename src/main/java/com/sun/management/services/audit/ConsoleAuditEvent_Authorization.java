/*
 * Marker type for authorization events, requested by its full name.
 */
package com.sun.management.services.audit;

public interface ConsoleAuditEvent_Authorization extends ConsoleAuditEvent {
}
