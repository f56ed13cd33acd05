package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.central.ConsoleShellTest.Driver.edt;
import static standin.central.ConsoleShellTest.Driver.field;
import static standin.central.ConsoleShellTest.Driver.press;
import static standin.central.ConsoleShellTest.Driver.until;
import static standin.central.ConsoleShellTest.Driver.waitFor;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.AdminFrame;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.inventory.BotAuthenticationAdminView;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.model.server.ServerCapabilities;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.CategoryPanel;
import com.calvator.widgets.NBSpinner;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The administration window's categories for the server's appliance settings,
 * each loaded by AdminFrame in this JVM against the central-server stand-in, as a logged-in
 * administrator's console loads it: shown with the server's values, saved, and read back when the
 * window is opened again.
 */
class AdminSettingsPanelsTest {

    static CentralServer server;
    static CentralModel model;
    AdminFrame frame;

    @BeforeAll
    static void startTheServer() throws Exception {
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, "_instance", null, app);
        set(BCApp.class, "currentServer", app, new HostImpl("127.0.0.1", "", server.getPort(), false, false));
        set(BCApp.class, "serverCapabilities", app, new ServerCapabilities());
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
        NLS.addBundle("com.calvator.widgets.widgets");
        NLS.addBundle("com.calvator.gui.gui");
    }

    @AfterAll
    static void stopTheServer() {
        server.stop();
    }

    @AfterEach
    void closeTheWindow() throws Exception {
        edt(() -> { frame.dispose(); return null; });
    }

    private static void set(Class<?> c, String name, Object o, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Opens the window on the category of that label, as its Tools › Admin item does. */
    private Object open(String label) throws Exception {
        frame = edt(() -> {
            AdminFrame f = new AdminFrame(null);
            f.setVisible(true);
            f.setSelectedCategory(label);
            return f;
        });
        return edt(() -> ((CategoryPanel) field(frame, "_adminPanel")).getSelectedCategory().getComponent());
    }

    private static NBSpinner spinner(Object panel, String name) throws Exception {
        return (NBSpinner) field(panel, name);
    }

    @Test
    void theJobSettingsAreShownSavedAndReadBack() throws Exception {
        Object panel = open(NLS.tr("nbc.botjob.settings"));
        until(() -> spinner(panel, "_expireHours").getIntValue() == 48);
        edt(() -> { spinner(panel, "_retryMinutes").setIntValue(20); return null; });
        press((JComponent) panel, NLS.tr("nbc.admin.apply"));
        until(() -> model.jobRetryMinutes == 20);
        until(() -> (int) field(panel, "_savedRetryMinutes") == 20);
        closeTheWindow();
        Object again = open(NLS.tr("nbc.botjob.settings"));
        until(() -> spinner(again, "_retryMinutes").getIntValue() == 20);
        assertEquals(20, edt(() -> spinner(again, "_retryMinutes").getIntValue()));
    }

    @Test
    void theTimeoutsAreShownSavedAndReadBack() throws Exception {
        Object panel = open(NLS.tr("nbc.timeoutadmin"));
        until(() -> spinner(panel, "_applianceTimeout").getIntValue() == 20);
        edt(() -> { spinner(panel, "_offlineMinutes").setIntValue(9); return null; });
        press((JComponent) panel, NLS.tr("nbc.admin.apply"));
        until(() -> model.offlineMinutes == 9);
        until(() -> (int) field(panel, "_savedOfflineMinutes") == 9);
        closeTheWindow();
        Object again = open(NLS.tr("nbc.timeoutadmin"));
        until(() -> spinner(again, "_offlineMinutes").getIntValue() == 9);
        assertEquals(9, edt(() -> spinner(again, "_offlineMinutes").getIntValue()));
    }

    @Test
    void theDiscoverySettingsAreShownSavedAndReadBack() throws Exception {
        Object panel = open(NLS.tr("nbc.discoveryadmin"));
        JTextComponent range = (JTextComponent) field(panel, "_ipRange");
        until(() -> range.getText().equals("192.0.2.1-192.0.2.254"));
        edt(() -> {
            ((AbstractButton) field(panel, "_enabled")).setSelected(true);
            range.setText("198.51.100.1-198.51.100.20");
            return null;
        });
        press((JComponent) panel, NLS.tr("nbc.admin.apply"));
        until(() -> model.discoveryEnabled);
        until(() -> (boolean) field(panel, "_savedEnabled"));
        assertEquals("198.51.100.1-198.51.100.20", model.discoveryRange);
        closeTheWindow();
        Object again = open(NLS.tr("nbc.discoveryadmin"));
        until(() -> ((JTextComponent) field(again, "_ipRange")).getText().startsWith("198."));
        assertTrue(edt(() -> ((AbstractButton) field(again, "_enabled")).isSelected()));
    }

    /** The plain Tools › Admin item (no category of its label) opens on the first category. */
    @Test
    void theFirstCategoryListsTheApplianceCredentialsAndSavesANewEntry() throws Exception {
        JComponent control = (JComponent) open(NLS.getString("nbc.menu.open"));
        BotAuthenticationAdminView view = (BotAuthenticationAdminView) edt(() -> field(
            ((CategoryPanel) field(frame, "_adminPanel")).getSelectedCategory(), "_view"));
        assertSame(view.getControl(), control);
        JTable table = (JTable) field(view, "_table");
        until(() -> table.getRowCount() == 1);
        assertEquals("127.0.0.1", edt(() -> table.getValueAt(0, 0)));
        edt(() -> {
            ((JTextComponent) field(view, "_ipRange")).setText("198.51.100.0-198.51.100.255");
            ((JTextComponent) field(view, "_portRange")).setText("80");
            ((JTextComponent) field(view, "_user")).setText("tech");
            ((JTextComponent) field(view, "_password")).setText("tech1");
            return null;
        });
        press(control, NLS.tr("nbc.botauth.button.add"));
        until(() -> table.getRowCount() == 2);
        press(control, NLS.tr("nbc.admin.apply"));
        until(() -> model.botAuthentications.size() == 2);
        until(() -> !(boolean) field(view, "_changed"));
        BotAuthentication added = model.botAuthentications.get(1);
        assertEquals(2, added.getId());
        assertEquals("tech1", added.getPassword());
        closeTheWindow();
        open(NLS.tr("nbc.botauth.admin"));
        JTable again = (JTable) field(field(((CategoryPanel) field(frame, "_adminPanel")).getSelectedCategory(), "_view"), "_table");
        until(() -> again.getRowCount() == 2);
        assertEquals("tech", edt(() -> again.getValueAt(1, 2)));
    }

    @Test
    void dataCollectionShowsWhenTheServerLastReadEachAppliance() throws Exception {
        Object panel = open(NLS.tr("nbc.datacollectionmonitoring.title"));
        JTable table = edt(() -> ConsoleShellTest.Driver.find((JComponent) panel, JTable.class, new java.util.ArrayList<JTable>()).get(0));
        until(() -> table.getRowCount() == 2);
        for (int row = 0; row < 2; row++) {
            int r = row;
            assertFalse(edt(() -> table.getValueAt(r, 3).toString()).isEmpty());
        }
    }

    /** A change not yet applied keeps the category when the administrator does not give it up. */
    @Test
    void leavingWithAChangeNotAppliedAsksFirst() throws Exception {
        Object panel = open(NLS.tr("nbc.timeoutadmin"));
        until(() -> spinner(panel, "_applianceTimeout").getIntValue() == 20);
        edt(() -> { spinner(panel, "_applianceTimeout").setIntValue(45); return null; });
        javax.swing.SwingUtilities.invokeLater(() -> frame.setSelectedCategory(NLS.tr("nbc.discoveryadmin")));
        AlertDialog ask = waitFor(AlertDialog.class);
        press(ask, NLS.tr("nbDialog.no"));
        until(() -> !ask.isVisible());
        assertEquals(NLS.tr("nbc.timeoutadmin"), edt(() -> ((CategoryPanel) field(frame, "_adminPanel")).getSelectedCategory().getName()));
        assertEquals(45, edt(() -> spinner(panel, "_applianceTimeout").getIntValue()));
        assertEquals(20, model.applianceTimeout);
    }
}
