/*
 * Tests HttpRequest against an embedded JDK HTTP server bound to a free localhost port, which is
 * created for each test and stopped after it. /login sets a cookie and /whoami echoes the Cookie
 * header it receives, so calling them in order with a shared HttpCookies checks that cookies carry
 * over between requests. The other tests check how a 404 is reported and that a request cannot run
 * twice.
 */
package net.fentevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the operating system choose a free port, which is read back when the base
        // URL is built; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/login", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Set-Cookie", "SID=abc; Path=/");
                reply(exchange, 200, "welcome");
            }
        });
        server.createContext("/whoami", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                // String.valueOf turns a missing header into the text "null", which runsOnlyOnce
                // expects when no cookies are sent.
                reply(exchange, 200, String.valueOf(cookie));
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges, which frees the port
        // before the next test.
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        // Closing the body stream completes the exchange.
        out.close();
    }

    @Test
    public void keepsCookiesBetweenRequests() throws Exception {
        HttpCookies cookies = new HttpCookies();
        // The assertions come straight after the constructor, so the request is expected to have
        // run by the time its results are read.
        HttpRequest login = new HttpRequest(new URL(base + "/login"), cookies);
        assertEquals("welcome", login.getResponseContent());
        assertEquals(200, login.getResponseCode());
        assertTrue(login.isSuccess());

        HttpRequest next = new HttpRequest(new URL(base + "/whoami"), cookies);
        // The second request must send the cookie stored from the first. Only name and value are
        // expected, without the Path attribute.
        assertEquals("SID=abc", next.getResponseContent());
    }

    @Test
    public void errorCodeIsNoSuccess() throws Exception {
        // No context is registered for /missing, so the server answers 404. The request is
        // expected to record an exception rather than throw one.
        HttpRequest request = new HttpRequest(base + "/missing");
        assertEquals(404, request.getResponseCode());
        assertTrue(request.isError());
        assertNotNull(request.getException());
    }

    @Test
    public void runsOnlyOnce() throws Exception {
        HttpRequest request = new HttpRequest(base + "/whoami");
        // Reading the content first makes sure the request has already run before run() is called
        // again.
        assertEquals("null", request.getResponseContent());
        try {
            request.run();
            fail("ran twice");
        }
        catch (IllegalStateException e) {
            // expected
        }
    }

}
