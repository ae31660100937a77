/*
 * Checks the lines that audit sessions from ConsoleAuditService write to the console logger,
 * captured by a LogLines handler that each test opens and closeLog removes. The format expected
 * for each line is "Console audit event : id : type outcome : user : message". The tests also
 * check the text of exportSession and the refusal of an event name that is not a full interface
 * name.
 */
package com.sun.management.services.audit;

import static org.junit.Assert.*;

import com.sun.management.services.LogLines;
import com.sun.management.services.authentication.UserRolePrincipal;

import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Test;

public class LogAuditSessionTest {

    /**
     * getAuditEvent takes the full interface name, which is this prefix plus the event type.
     */
    private static final String EVENT = "com.sun.management.services.audit.ConsoleAuditEvent_";

    private LogLines log = new LogLines();

    @After
    public void closeLog() {
        log.close();
    }

    @Test
    public void putsEventsAsLogLines() throws Exception {
        // A null type gives the default "Log" session.
        ConsoleAuditSession session = ConsoleAuditService.getAuditSession(null);
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserRolePrincipal("jdoe", "admin"));
        session.setIdentity(subject, "host1", 8080);
        session.getAuditEvent(EVENT + "RoleLogin").putEvent(0);
        // Status 0 is logged as "succeeded" and any other status, here -1, as "failed".
        session.getAuditEvent(EVENT + "Logout").putEvent(-1);
        String id = session.getSessionId();
        assertEquals(2, log.lines.size());
        assertEquals("Console audit event : " + id
                     + " : RoleLogin succeeded : admin(jdoe) : role login of user admin(jdoe)",
                     log.lines.get(0));
        assertEquals("Console audit event : " + id
                     + " : Logout failed : admin(jdoe) : logout of user admin(jdoe)",
                     log.lines.get(1));
        // The export is "id : user : host : port" encoded in UTF-8.
        assertEquals(id + " : admin(jdoe) : host1 : 8080",
                     new String(session.exportSession(), "UTF-8"));
    }

    @Test
    public void refusesUnknownEvent() throws Exception {
        try {
            ConsoleAuditService.getAuditSession(null).getAuditEvent("Login");
            fail("unknown event given out");
        } catch (ConsoleAuditException ex) {
            // The error key audit_err_07 is followed by the rejected name.
            assertEquals("audit_err_07: Login", ex.getMessage());
        }
    }

    @Test
    public void unknownIdentityAndOtherTypeStayOffTheLog() throws Exception {
        // With another type and no identity, the test expects no log line at all and "unknown" in
        // place of the user, host and port.
        ConsoleAuditSession session = ConsoleAuditService.getAuditSession("None");
        session.setIdentity(null, null, 0);
        session.getAuditEvent(EVENT + "Authorization").putEvent(0);
        assertTrue(log.lines.isEmpty());
        assertEquals(session.getSessionId() + " : unknown : unknown : unknown",
                     new String(session.exportSession(), "UTF-8"));
    }
}
