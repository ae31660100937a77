/*
 * Example: a CLI login over HTTP, as the console's web applications call the library. An
 * embedded Jetty server on 127.0.0.1 at the port given on the command line answers
 * POST /login (user, password, and optionally role, rolepassword) with the session's SSO token
 * ID and the principal's name, and POST /logout (token) with "done".
 */
package com.sun.management.services.example;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.sun.management.services.authentication.CliAuthenticator;
import com.sun.management.services.authentication.UserDataObject;
import com.sun.management.services.authentication.sso.ConsoleSSOProvider;
import com.sun.management.services.common.ConsoleException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class LoginExample extends HttpServlet {

    // one provider for the server, one authenticator for each HTTP session
    private ConsoleSSOProvider provider = new ConsoleSSOProvider();

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response) throws IOException {
        // getSession() creates a session if the request has none, so a client keeps the same
        // authenticator across requests only by sending its session cookie back.
        HttpSession session = request.getSession();
        CliAuthenticator auth =
            (CliAuthenticator) session.getAttribute("authenticator");
        // On the first request of a session, the authenticator is created and stored, and later
        // requests reuse it.
        if (auth == null) {
            auth = new CliAuthenticator();
            session.setAttribute("authenticator", auth);
        }
        response.setContentType("text/plain");
        // setContentType comes first because the servlet API fixes the writer's character encoding
        // when getWriter is called.
        PrintWriter out = response.getWriter();
        try {
            if ("/login".equals(request.getPathInfo())) {
                UserDataObject data = new UserDataObject();
                data.setUser(request.getParameter("user"));
                data.setCredential(request.getParameter("password"));
                data.setRole(request.getParameter("role"));
                data.setRoleCredential(request.getParameter("rolepassword"));
                // cliLogin leaves the subject in the request's session, and
                // createSSOToken(request) reads it from there; without it, ConsoleSSOProviderTest
                // shows the call fails with subject_not_found.
                auth.cliLogin(request, data);
                SSOToken token = provider.createSSOToken(request);
                // This prints one line, the token ID then the name, for example 20 hex digits
                // followed by the host name, then " jdoe".
                out.println(token.getTokenID() + " "
                            + token.getPrincipal().getName());
            } else if ("/logout".equals(request.getPathInfo())) {
                SSOToken token =
                    provider.createSSOToken(request.getParameter("token"));
                // The subject is taken from the token before destroyToken runs.
                auth.cliLogout(token.getSubject());
                provider.destroyToken(token);
                out.println("done");
            } else {
                // Any other path gets 404 with an empty body.
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (ConsoleException ex) {
            // A failed login, whose message is "login failed" in CliAuthenticatorTest, is answered
            // with 401 and that message.
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            out.println(ex.getMessage());
        } catch (SSOException ex) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            out.println(ex.getMessage());
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
        ServletContextHandler context =
            new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new LoginExample()), "/*");
        server.setHandler(context);
        server.start();
        // join blocks main until the server stops.
        server.join();
    }
}
