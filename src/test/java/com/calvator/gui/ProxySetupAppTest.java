/*
 * Drives the proxy setup window on the event dispatch thread, reaching its private controls
 * through reflection, and checks that pressing OK stores the manual proxy in Http and writes files
 * into a temporary home directory. The proxy settings, user.home and the home directory name are
 * process-wide. They are saved first and put back in the finally block, so tests that run later
 * see the earlier values.
 */
package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy setup window: its controls reach their handlers, which are bound by name (a button's
 * field, a panel's underscored fields, a list's own selection and the list's project listener),
 * and Apply saves what the user entered.
 */
class ProxySetupAppTest {

    /**
     * Only finds fields declared on the object's own runtime class, not inherited ones, so each
     * name must belong to exactly that class.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void applySavesTheManualProxyEntered(@TempDir Path home) throws Exception {
        // Read before anything changes, because the restore in the finally block needs the values
        // in force when the test began.
        String userHome = System.getProperty("user.home");
        String host = Http.getProxyHost();
        int port = Http.getProxyPort();
        boolean use = Http.isUseProxy();
        System.setProperty("user.home", home.toString());
        NBConstants.setHomeDirectory(".isxc");
        NLS.addBundle("com.calvator.gui.gui");
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // The constructor is not public, so it is opened through reflection.
                    Constructor<ProxySetupApp> c = ProxySetupApp.class.getDeclaredConstructor();
                    c.setAccessible(true);
                    ProxySetupApp frame = c.newInstance();
                    PrefProxyPanel panel = (PrefProxyPanel) get(frame, "panel");
                    JTextComponent http = (JTextComponent) get(panel, "_http");

                    ((AbstractButton) get(panel, "_direct")).doClick();
                    // Choosing Direct must disable the host field, and choosing Manual must enable
                    // it again.
                    assertFalse(http.isEnabled());
                    ((AbstractButton) get(panel, "_manual")).doClick();
                    assertTrue(http.isEnabled());

                    // selecting a host that needs no proxy enables its Remove button
                    ((NBListModel) get(panel, "_model")).add("localhost");
                    ((NBList) get(panel, "_list")).setSelectedIndex(0);
                    assertTrue(((JComponent) get(panel, "_nonProxyRemove")).isEnabled());

                    http.setText("127.0.0.1");
                    ((AbstractButton) get(frame, "okButton")).doClick();
                    frame.dispose();
                } catch (Exception e) {
                    // A Runnable cannot throw checked exceptions, so they are wrapped;
                    // invokeAndWait rethrows the failure and the test fails.
                    throw new RuntimeException(e);
                }
            });
            // These checks run after invokeAndWait has returned, so the OK handler's work on the
            // event dispatch thread is finished.
            assertTrue(Http.isUseProxy());
            assertEquals("127.0.0.1", Http.getProxyHost());
            assertTrue(new File(NBConstants.getHomeDirectory()).list().length > 0);
        } finally {
            // OK may have saved localhost as a no-proxy host, so that list is cleared along with
            // restoring the saved proxy.
            Http.setNonProxyHosts(null);
            Http.setProxyServer(host, port);
            Http.setUseProxy(use);
            System.setProperty("user.home", userHome);
            NBConstants.setHomeDirectory(".isxc");
        }
    }
}
