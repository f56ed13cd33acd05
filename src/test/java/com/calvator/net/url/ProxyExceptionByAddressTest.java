/*
 * Tests the non-proxy list of Http with two local HttpServers, one acting as the proxy and one as
 * the target. Each server answers with a prefix ("proxy " or "direct ") followed by the request
 * URI, so the body shows which server handled a request. Both tests point user.home at a temporary
 * directory and reset the home directory setting. In finally they restore user.home, the home
 * directory and the proxy settings they changed.
 */
package com.calvator.net.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.util.NBConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An address in the "no proxy for" list: a host given by that address bypasses the proxy, a host
 * given by name is not an address and goes through the proxy.
 */
class ProxyExceptionByAddressTest {

    private static HttpServer answering(String prefix) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = (prefix + ex.getRequestURI()).getBytes("UTF-8");
            // The length is given up front, so the reply has a fixed Content-Length.
            // try-with-resources closes the body, which completes the exchange.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static String fetch(String url) throws Exception {
        // The HttpResult is closed in finally even if reading the body throws.
        HttpResult result = Http.execute(new HttpHints(new URL(url)));
        try {
            return result.getResultString();
        } finally {
            result.close();
        }
    }

    @Test
    void anAddressListedIsNotProxiedAndAHostByNameIs(@TempDir File home) throws Exception {
        // Saves the values the test overwrites, so finally can put them back.
        String userHome = System.getProperty("user.home");
        String host = Http.getProxyHost();
        int port = Http.getProxyPort();
        boolean use = Http.isUseProxy();
        System.setProperty("user.home", home.getPath());
        NBConstants.setHomeDirectory(".isxc");
        HttpServer proxy = answering("proxy ");
        HttpServer direct = answering("direct ");
        try {
            Http.setProxyServer("127.0.0.1", proxy.getAddress().getPort());
            Http.setNonProxyHosts(new String[] { "127.0.0.1" });
            Http.setUseProxy(true);
            String byName = "http://localhost:" + direct.getAddress().getPort() + "/status";
            assertEquals("proxy " + byName, fetch(byName));
            // The same server reached by its listed address bypasses the proxy, and its reply
            // holds only the path.
            assertEquals("direct /status", fetch("http://127.0.0.1:" + direct.getAddress().getPort() + "/status"));
        } finally {
            proxy.stop(0);
            direct.stop(0);
            Http.setNonProxyHosts(null);
            Http.setProxyServer(host, port);
            Http.setUseProxy(use);
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }

    @Test
    void anAddressWithAnOctetAbove255IsNotTakenForAnother(@TempDir File home) throws Exception {
        String userHome = System.getProperty("user.home");
        boolean use = Http.isUseProxy();
        System.setProperty("user.home", home.getPath());
        NBConstants.setHomeDirectory(".isxc");
        try {
            // 300 is no valid octet. Taken modulo 256 it would become 44, the exact host checked
            // below, which must still be proxied.
            Http.setNonProxyHosts(new String[] { "10.0.0.300" });
            Http.setUseProxy(true);
            assertTrue(Http.isProxied("10.0.0.44"));
        } finally {
            Http.setNonProxyHosts(null);
            Http.setUseProxy(use);
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }
}
