/*
 * Starts LoginExample on a free local port in a daemon thread and drives it with form POSTs over
 * HTTP, with a default CookieManager keeping cookies between requests. The token ID from the login
 * answer is sent back to log out once, then again to see it rejected. The test also checks a wrong
 * password and a login that assumes a role. LogLines captures the log so the logout record can be
 * checked.
 */
package com.sun.management.services.example;

import static org.junit.Assert.*;

import com.sun.management.services.LogLines;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

public class LoginExampleTest {

    private int port;
    private LogLines log = new LogLines();

    // answers "status body"
    private String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection)
            new URL("http://127.0.0.1:" + port + path).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        int status = conn.getResponseCode();
        // Statuses of 400 and up are read from the error stream, since getInputStream throws for
        // them. The \A delimiter makes the whole body one token, which is then trimmed.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return status + " " + (sc.hasNext() ? sc.next().trim() : "");
    }

    @After
    public void forgetCookies() {
        CookieHandler.setDefault(null);
        log.close();
    }

    @Test
    public void logsInAndOutOverHttp() throws Exception {
        // Port 0 asks the OS for a free port. The socket is closed again so the server can bind
        // that port, which leaves a short window where another process could take it.
        ServerSocket ss = new ServerSocket(0);
        port = ss.getLocalPort();
        ss.close();
        Thread server = new Thread() {
            public void run() {
                try {
                    LoginExample.main(new String[] { "" + port });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        CookieHandler.setDefault(new CookieManager());

        String answer = null;
        // Retries about ten seconds (100 tries, 100 ms apart) while the server thread is still
        // starting. Only a refused connection is retried; any other exception ends the test at
        // once.
        for (int i = 0; answer == null; i++) {
            try {
                answer = post("/login", "user=jdoe&password=secret");
            } catch (java.net.ConnectException ex) {
                if (i == 100) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
        assertTrue(answer, answer.matches("200 [0-9a-f]{20}\\S* jdoe"));
        String token = answer.split(" ")[1];
        assertEquals("200 done", post("/logout", "token=" + token));
        assertTrue(log.has("Logout succeeded : jdoe : "));
        assertEquals("400 bad_token_ID: " + token, post("/logout", "token=" + token));
        assertEquals("401 login failed", post("/login", "user=jdoe&password=wrong"));
        assertTrue(post("/login", "user=jdoe&password=secret&role=admin&rolepassword=rootpw")
                   .endsWith(" admin(jdoe)"));
    }
}
