/*
 * Tests ProxySettingsSubPage against a local ApplianceServer whose store holds nbProxy. Before
 * each test a fresh AVApp is made the NBApp singleton, and a wizard frame and boss page are built
 * on the event thread. The boss page's subPageHitNext writes the sub-page, then records whether
 * its input checks. load() and next() wait on the test thread for the page's background work, then
 * the tests read nbProxy straight from the server's store.
 */
package com.calvator.plugins.av.wizard.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.NBApp;
import com.calvator.gui.av.AVApp;
import com.calvator.parser.datatype.StructType;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.widgets.NBTextField;

import java.lang.reflect.Field;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.appliance.ApplianceServer;
import standin.appliance.ApplianceStore;

/**
 * The botzware page's proxy settings sub-page against the appliance stand-in: what it reads, and
 * what Next writes before the boss page goes on.
 */
class ProxySettingsSubPageTest {
    private ApplianceServer _server;
    private ProxySettingsSubPage _page;
    private BotzwarePage _boss;
    /**
     * Set on the event thread by the boss page and polled by the test thread, hence volatile.
     */
    private volatile boolean _wentOn;

    @BeforeEach
    void start() throws Exception {
        _server = new ApplianceServer(new ApplianceStore(), 0);
        Host host = HostUtils.resolve("127.0.0.1", _server.getPort(), false);
        Field instance = NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, new AVApp(".", null));
        SwingUtilities.invokeAndWait(() -> {
            AVSetupWizardFrame wiz = new AVSetupWizardFrame(host);
            // the boss page goes on as its Next does: write, then check the sub-page's input
            _boss = new BotzwarePage(wiz) {
                public void subPageHitNext(AVWizardPage subPage) {
                    subPage.writeData();
                    _wentOn = subPage.checkInput();
                }
            };
            _page = new ProxySettingsSubPage(_boss);
            _page.setAVWizard(wiz);
        });
    }

    @AfterEach
    void stop() {
        _server.stop();
    }

    private static Object get(Class<?> c, Object o, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    private StructType proxy() {
        // The proxy settings are read from the server's store directly, not over HTTP.
        return (StructType) _server.getStore().get("nbProxy").getValue();
    }

    private void load() throws Exception {
        SwingUtilities.invokeAndWait(_page::load);
        // Waits up to 100 × 50 ms, five seconds, for the page to record the settings it read.
        for (int i = 0; i < 100 && get(ProxySettingsSubPage.class, _page, "_lastReadProxySettings") == null; i++)
            Thread.sleep(50);
        // Runs whatever the read queued on the event thread, so the controls show the settings
        // before the test looks.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private void next() throws Exception {
        SwingUtilities.invokeAndWait(() -> _boss.subPageHitNext(_page));
        // _wentOn stays false if checkInput refuses, so after five seconds the assertion fails.
        for (int i = 0; i < 100 && !_wentOn; i++)
            Thread.sleep(50);
        assertTrue(_wentOn);
    }

    @Test
    void nextWritesAnHttpProxyEnteredOnThePage() throws Exception {
        load();
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JRadioButton) get(ProxySettingsSubPage.class, _page, "_httpButton")).doClick(0);
                Object panel = get(ProxySettingsSubPage.class, _page, "_serverPanel");
                ((NBTextField) get(panel.getClass(), panel, "_host")).setText("proxy.lab");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        next();
        assertEquals("proxy.lab", proxy().getStringValue("httphost"));
    }

    @Test
    void theHttpProxyInUseShowsAndNoProxyClearsIt() throws Exception {
        // Set in the store before load, so the page reads an HTTP proxy in use.
        proxy().setString("httphost", "proxy.lab");
        load();
        JRadioButton http = (JRadioButton) get(ProxySettingsSubPage.class, _page, "_httpButton");
        assertTrue(http.isSelected());
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JRadioButton) get(ProxySettingsSubPage.class, _page, "_noproxyButton")).doClick(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        next();
        // After No proxy and Next, the stored host is the empty string.
        assertEquals("", proxy().getStringValue("httphost"));
    }
}
