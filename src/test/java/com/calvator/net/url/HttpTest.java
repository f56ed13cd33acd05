/*
 * Exercises Http.execute and ServerPush against an HttpServer on a free loopback port, started
 * once for the whole class. Its contexts give a 200 answer, a 404 answer, an echo of the request
 * method and raw query, and a two-part multipart/x-mixed-replace stream. The tests check that
 * HttpResult tells success, HTTP error and refused connection apart; that a POST carries its
 * hints' query; and that ServerPush splits parts with and without a Content-Length.
 */
package com.calvator.net.url;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Requests to a local HTTP server through Http, as every requester makes them, and a camera push stream. */
class HttpTest {
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Http is initialised before any request, with a fresh temporary directory as its home.
        Http.initialize(false, Files.createTempDirectory("home").toString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> reply(ex, 200, null, "hello"));
        server.createContext("/missing", ex -> reply(ex, 404, null, "no"));
        // This echoes the URI's raw query, not the body, so the POST test passes only when the
        // query travels in the request line.
        server.createContext("/echo", ex -> reply(ex, 200, null, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery()));
        // The second part has no Content-Length and its body contains a CRLF, so its end must be
        // found at the next boundary, not at the first line break.
        server.createContext("/push", ex -> reply(ex, 200, "multipart/x-mixed-replace; boundary=frame",
            "--frame\r\nContent-Type: image/jpeg\r\nContent-Length: 3\r\n\r\nabc\r\n"
            + "--frame\r\nContent-Type: image/jpeg\r\n\r\nde\r\nf\r\n--frame--\r\n"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, int rc, String type, String body) throws java.io.IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 makes the server send the body chunked, whatever its size.
        ex.sendResponseHeaders(rc, 0);
        try (OutputStream out = ex.getResponseBody()) {
            // ISO-8859-1 writes each char as one byte, so the multipart text reaches the client
            // unchanged.
            out.write(body.getBytes("ISO-8859-1"));
        }
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void resultTellsSuccessHttpErrorAndNoConnection() throws Exception {
        HttpResult ok = Http.execute(new HttpHints(new URL(base + "/ok")));
        assertTrue(ok.isSuccess());
        assertEquals("hello", ok.getResultString());
        ok.close();

        HttpResult missing = Http.execute(new HttpHints(new URL(base + "/missing")));
        assertFalse(missing.isSuccess());
        assertEquals(404, missing.getURLReturnCode());
        assertEquals("Not Found", missing.getURLReturnCodeString());
        missing.close();

        int closedPort;
        // The socket is closed once its free port is known, so a connection to that port is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        HttpResult refused = Http.execute(new HttpHints(new URL("http://127.0.0.1:" + closedPort + "/")));
        assertTrue(refused.cannotConnect());
        assertFalse(refused.isSuccess());
    }

    @Test
    void postSendsTheQueryOfItsHints() throws Exception {
        HttpHints hints = new HttpHints(new URL(base + "/echo"));
        hints.setMode(HttpHints.POST_MODE);
        hints.setQuery("a=1&b=x%20y");
        HttpResult result = Http.execute(hints);
        assertEquals("POST a=1&b=x%20y", result.getResultString());
        result.close();
    }

    @Test
    void serverPushGivesEachPartWithOrWithoutLength() throws Exception {
        ServerPush push = new ServerPush(new URL(base + "/push"), 5000);
        assertEquals(200, push.open());
        push.getPart();
        assertArrayEquals("abc".getBytes(), push.createByteArrayFromPart());
        byte[] buf = push.getPart();
        assertEquals("de\r\nf", new String(buf, push.getPartOffset(), push.getPartLength(), "ISO-8859-1"));
        // After the closing --frame-- boundary there is no part left.
        assertNull(push.getPart());
        push.close();
    }
}
