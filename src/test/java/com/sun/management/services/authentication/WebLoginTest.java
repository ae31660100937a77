/*
 * Runs the web login conversation with a JaasVBController thread, passing messages through session
 * attributes. The controller posts to serverconv, and the page answers in clientconv, then wakes
 * the controller by notifying on it. The test expects a good password to end in auth_success with
 * the subject stored in the session, and a wrong one in auth_error with a FailedLoginException
 * stored.
 */
package com.sun.management.services.authentication;

import static org.junit.Assert.*;

import java.util.Locale;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Plays the login page's controller in the web login conversation.
 */
public class WebLoginTest {

    private MockHttpSession session = new MockHttpSession();

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, and returns null on timeout; removing the
     * attribute makes the next call wait for a new message.
     */
    private String serverSays() throws Exception {
        for (int i = 0; i < 100; i++) {
            String conv = (String) session.getAttribute("serverconv");
            if (conv != null) {
                session.removeAttribute("serverconv");
                return conv;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private String converse(String password) throws Exception {
        JaasVBController jvbc = new JaasVBController(
            session, new ConsoleCallbackHandler(session, Locale.US), "ConsoleLogin");
        jvbc.start();
        assertEquals("forward_to:/jsp/login/UserLogin.jsp", serverSays());
        // the page fills in the data object and answers
        UserDataObject data = (UserDataObject) session.getAttribute("dataobject");
        data.setUser("jdoe");
        data.setCredential(password);
        // notifyAll needs jvbc's monitor held, and clientconv is set under the same lock.
        synchronized (jvbc) {
            session.setAttribute("clientconv", "data_posted");
            jvbc.notifyAll();
        }
        String conv = serverSays();
        // The join waits up to 10 seconds for the thread to end before the test reads what it left
        // in the session.
        jvbc.join(10000);
        return conv;
    }

    @Test
    public void endsInSuccessForGoodData() throws Exception {
        assertEquals("auth_success", converse("secret"));
        Subject subject = (Subject) session.getAttribute("subject");
        assertEquals("jdoe", ((UserPrincipal) subject.getPrincipals().iterator().next()).getName());
    }

    @Test
    public void endsInErrorForWrongPassword() throws Exception {
        assertEquals("auth_error", converse("wrong"));
        assertTrue(session.getAttribute("jaasloginexception") instanceof FailedLoginException);
    }
}
