/*
 * Marker type for role login events, requested by its full name.
 */
package com.sun.management.services.audit;

public interface ConsoleAuditEvent_RoleLogin extends ConsoleAuditEvent {
}
