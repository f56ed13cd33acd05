/*
 * Starts two local HTTP servers that echo the request URI after a prefix, one used as the proxy
 * and one as the direct target. On the event dispatch thread it fills the dialog's proxy panel
 * with the proxy server's address and port and localhost as a host that needs no proxy, then calls
 * ok. Two fetches through Http then show which server answered each request. Global proxy state,
 * user.home and the home directory are saved first and restored in the finally block.
 */
package com.calvator.gui.nbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.gui.PrefProxyPanel;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.widgets.NBListModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy set in the dialog that the server chooser opens: once OK is pressed, requests go
 * through the HTTP proxy, except to the hosts the user listed as needing none.
 */
class ProxySetupDialogTest {

    /**
     * Looks the field up on the given class rather than the runtime class, so a field declared on
     * a superclass can be reached too.
     */
    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Each reply is the prefix followed by the request URI, so the body tells which server
     * answered and what target it received.
     */
    private static HttpServer answering(String prefix) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = (prefix + ex.getRequestURI()).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * The result is closed in finally, even when reading the body fails.
     */
    private static String fetch(String url) throws Exception {
        HttpResult result = Http.execute(new HttpHints(new URL(url)));
        try {
            return result.getResultString();
        } finally {
            result.close();
        }
    }

    @Test
    void requestsGoThroughTheProxyExceptToListedHosts(@TempDir File home) throws Exception {
        // Saved before the test changes them, for the restore at the end.
        String userHome = System.getProperty("user.home");
        String host = Http.getProxyHost();
        int port = Http.getProxyPort();
        boolean use = Http.isUseProxy();
        System.setProperty("user.home", home.getPath());
        NBConstants.setHomeDirectory(".isxc");
        NLS.addBundle("com.calvator.gui.gui");
        HttpServer proxy = answering("proxy ");
        HttpServer direct = answering("direct ");
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // The dialog's parent is a JDialog that is never shown.
                    ProxySetupDialog dialog = new ProxySetupDialog(new JDialog());
                    Object panel = get(dialog, ProxySetupDialog.class, "panel");
                    ((AbstractButton) get(panel, PrefProxyPanel.class, "_manual")).doClick();
                    ((JTextComponent) get(panel, PrefProxyPanel.class, "_http")).setText("127.0.0.1");
                    ((JTextComponent) get(panel, PrefProxyPanel.class, "_httpPort")).setText(String.valueOf(proxy.getAddress().getPort()));
                    ((NBListModel) get(panel, PrefProxyPanel.class, "_model")).add("localhost");
                    // Calling ok directly applies the panel's values, as pressing OK would.
                    dialog.ok();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // A request through an HTTP proxy carries the absolute URL as its target, so the proxy
            // echoes the whole URL. The host lies under the reserved .invalid domain, so only the
            // proxy could answer it.
            assertEquals("proxy http://appliance.invalid/status", fetch("http://appliance.invalid/status"));
            // localhost is in the no-proxy list, so the request goes straight to the direct
            // server, which receives only the path.
            assertEquals("direct /status", fetch("http://localhost:" + direct.getAddress().getPort() + "/status"));
        } finally {
            proxy.stop(0);
            direct.stop(0);
            // OK saved localhost as a no-proxy host, so that list is cleared before the earlier
            // proxy settings are restored.
            Http.setNonProxyHosts(null);
            Http.setProxyServer(host, port);
            Http.setUseProxy(use);
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }
}
