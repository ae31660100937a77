/*
 * Walks a ConsoleSSOProvider token through its life. The token is made from a request whose
 * session holds a logged-in subject, then found again by request and by ID, validated, and
 * destroyed. Destroying it sends one event to its listeners, after which the ID is unknown. Other
 * tests cover a session with no subject and a token past its idle limit.
 */
package com.sun.management.services.authentication.sso;

import static org.junit.Assert.*;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenEvent;
import com.iplanet.sso.SSOTokenListener;
import com.sun.management.services.authentication.CliAuthenticator;
import com.sun.management.services.authentication.UserDataObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ConsoleSSOProviderTest {

    private ConsoleSSOProvider provider = new ConsoleSSOProvider();

    /**
     * Asserts that looking up the ID fails with exactly the given message.
     */
    private void assertUnknown(String id, String message) {
        try {
            provider.createSSOToken(id);
            fail("token found: " + id);
        } catch (SSOException ex) {
            assertEquals(message, ex.getMessage());
        }
    }

    @Test
    public void issuesFindsAndDestroysTokens() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        UserDataObject data = new UserDataObject();
        data.setUser("jdoe");
        data.setCredential("secret");
        Subject subject = new CliAuthenticator().cliLogin(request, data);

        SSOToken token = provider.createSSOToken(request);
        String id = token.getTokenID().toString();
        // The ID is 20 lowercase hex digits followed by the local host name.
        assertTrue(id.matches("[0-9a-f]{20}.*"));
        assertEquals(InetAddress.getLocalHost().getHostName(), id.substring(20));
        // Every lookup, by request or by ID, returns the same token instance.
        assertSame(token, provider.createSSOToken(request));
        assertSame(token, provider.createSSOToken(id));
        // The token carries the very subject that cliLogin returned.
        assertSame(subject, token.getSubject());
        assertEquals("jdoe", token.getPrincipal().getName());
        assertTrue(provider.isValidToken(token));
        provider.validateToken(token);

        final List events = new ArrayList();
        ((ConsoleSSOToken) token).addSSOTokenListener(new SSOTokenListener() {
            public void ssoTokenChanged(SSOTokenEvent event) {
                events.add(event);
            }
        });
        provider.destroyToken(token);
        assertEquals(1, events.size());
        SSOTokenEvent event = (SSOTokenEvent) events.get(0);
        assertSame(token, event.getToken());
        // Type 3 is the token-destroyed event that ConsoleSSOToken.dispose sends.
        assertEquals(3, event.getType());
        // After destroy, a lookup by ID fails with "bad_token_ID: " plus the ID.
        assertUnknown(id, "bad_token_ID: " + id);
    }

    @Test
    public void refusesSessionWithoutSubject() {
        try {
            provider.createSSOToken(new MockHttpServletRequest());
            fail("token without a subject");
        } catch (SSOException ex) {
            assertEquals("subject_not_found", ex.getMessage());
        }
    }

    @Test
    public void idleTokenIsInvalid() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A subject with no principals is enough to create a token.
        request.getSession().setAttribute("subject", new Subject());
        ConsoleSSOToken token = (ConsoleSSOToken) provider.createSSOToken(request);
        // With the field reachable from the same package, a negative limit makes the test expect
        // isValidToken to be false and validateToken to throw session_timed_out.
        token.maxIdleTime = -1;
        assertFalse(provider.isValidToken(token));
        try {
            provider.validateToken(token);
            fail("idle token validated");
        } catch (SSOException ex) {
            assertEquals("session_timed_out", ex.getMessage());
        }
    }
}
