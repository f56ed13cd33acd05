package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.central.ConsoleShellTest.Driver.edt;
import static standin.central.ConsoleShellTest.Driver.field;
import static standin.central.ConsoleShellTest.Driver.press;
import static standin.central.ConsoleShellTest.Driver.texts;
import static standin.central.ConsoleShellTest.Driver.until;
import static standin.central.ConsoleShellTest.Driver.waitFor;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.security.Role;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.AdminFrame;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.useradmin.UserEditDialog;
import com.calvator.model.server.ServerCapabilities;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.CategoryPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administration window's categories of the server's install, license, backup and disk array,
 * and the users of the users and groups category, each loaded by AdminFrame in this
 * JVM against the central-server stand-in, as an administrator logged in to it.
 */
class AdminServerPanelsTest {

    @TempDir
    static File home;
    static CentralModel model;
    static CentralServer server;
    static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
    static final AppenderSkeleton logCopy = new AppenderSkeleton() {
        protected void append(LoggingEvent e) { serverLog.add(e.getRenderedMessage()); }
        public void close() { }
        public boolean requiresLayout() { return false; }
    };
    AdminFrame admin;

    @BeforeAll
    static void logInToTheServer() throws Exception {
        System.setProperty("user.home", home.getPath());
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        Logger.getLogger(CentralServer.class).addAppender(logCopy);
        for (String bundle : new String[] { "widgets.widgets", "gui.gui", "xfer.xfer", "request.request", "util.util" })
            NLS.addBundle("com.calvator." + bundle);

        // what BCApp keeps of the login: the server, the user, the server's capabilities, the roles
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, app, "_instance", app);
        HostImpl host = new HostImpl("127.0.0.1", "", server.getPort(), false, false);
        set(BCApp.class, app, "currentServer", host);
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
        set(BCApp.class, app, "currentUser", CentralServer.copy(model.findUser("admin")));
        ServerCapabilities capabilities = new ServerCapabilities();
        capabilities.setHasRaid(model.hasRaid);
        set(BCApp.class, app, "serverCapabilities", capabilities);
        Method roles = NBApp.class.getDeclaredMethod("loadRolesAndPermsFromServer", com.apc.isxc.util.Host.class);
        roles.setAccessible(true);
        roles.invoke(app, host);
    }

    static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @AfterAll
    static void stopTheServer() {
        Logger.getLogger(CentralServer.class).removeAppender(logCopy);
        server.stop();
    }

    @BeforeEach
    void openTheWindow() throws Exception {
        admin = edt(() -> new AdminFrame(null));
        edt(() -> { admin.setVisible(true); return null; });
    }

    @AfterEach
    void closeTheWindow() throws Exception {
        edt(() -> { admin.dispose(); return null; });
    }

    /** Selects the category of the label's text, as its menu item does, and returns its panel. */
    Object open(String label) throws Exception {
        edt(() -> { admin.setSelectedCategory(NLS.tr(label)); return null; });
        return edt(() -> ((CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory().getComponent());
    }

    static String text(Object panel, String field) throws Exception {
        return edt(() -> ((JTextComponent) field(panel, field)).getText());
    }

    static String shown(java.awt.Component c) throws Exception {
        StringBuilder text = new StringBuilder();
        edt(() -> { texts(c, text); return null; });
        return text.toString();
    }

    @Test
    void installAndUpgradeShowsTheServersVersionAndPackages() throws Exception {
        Object panel = open("nbc.install.title");
        until(() -> shown((java.awt.Component) panel).contains("Central server"));
        String shown = shown((java.awt.Component) panel);
        assertTrue(shown.contains("server|6.0.0") && shown.contains("console|1.0.0"), shown);
        assertTrue(text(panel, "_serverVersion").startsWith("6.0.0"), text(panel, "_serverVersion"));
    }

    @Test
    void licenseShowsTheLicensedRolesAndKeepsAKeyThatIsNoKeyFromTheServer() throws Exception {
        Object panel = open("nbc.license.title");
        until(() -> text(panel, "_macAddress").length() > 0);
        assertEquals(model.macAddress, text(panel, "_macAddress"));
        assertEquals("Administrator, Console user", text(panel, "_roles"));

        edt(() -> { ((JTextComponent) field(panel, "_newKey")).setText("ZZZZZZZZZZZZZ"); return null; });
        press(admin, NLS.tr("nbc.license.button.add"));
        AlertDialog error = waitFor(AlertDialog.class);
        assertTrue(shown(error).contains(NLS.tr("nbc.license.error.badKey")), shown(error));
        press(error, NLS.tr("nbDialog.ok"));
        until(() -> !error.isVisible());
        assertFalse(serverLog.stream().anyMatch(line -> line.contains("/license/")));

        // leaving with the key not added asks; No stays
        SwingUtilities.invokeLater(() -> admin.setSelectedCategory(NLS.tr("nbc.install.title")));
        AlertDialog ask = waitFor(AlertDialog.class);
        press(ask, NLS.tr("nbDialog.no"));
        until(() -> !ask.isVisible());
        assertEquals(NLS.tr("nbc.license.title"), edt(() -> ((CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory().getName()));
    }

    @Test
    void aBackupRestoresTheServersData() throws Exception {
        Object panel = open("nbc.backup.backuprestorelabel");
        File file = new File(home, "central.backup");
        edt(() -> { ((JTextComponent) field(panel, "_file")).setText(file.getPath()); return null; });
        press(admin, NLS.tr("nbc.backup.button.backup"));
        until(() -> text(panel, "_status").length() > 0);
        assertTrue(Files.readString(file.toPath()).contains("<hostname>central</hostname>"));

        model.hostname = "changed";
        press(admin, NLS.tr("nbc.backup.button.restore"));
        until(() -> text(panel, "_status").equals(NLS.tr("nbc.backup.restored", file)));
        assertEquals("central", model.hostname);
        until(() -> serverLog.contains("POST /nbc/compress/restore/verify 200"));
        assertTrue(serverLog.contains("POST /nbc/compress/restore/verify 200"));

        // edited by hand to license the viewer role in the role list, the users' roles and the
        // groups' grants, and to give the operator that role: the users and grants are restored,
        // the licence is not
        String viewer = "<Role><name>nbc.viewer</name><licensed>true</licensed><permissions><Permission>bot.view.sensors</Permission></permissions></Role>";
        Files.writeString(file.toPath(), Files.readString(file.toPath())
            .replaceAll("(?s)<Role>\\s*<name>nbc.viewer</name>.*?</Role>", viewer)
            .replaceFirst("(?s)(<username>operator</username>.*?<roles>)", "$1" + viewer));
        press(admin, NLS.tr("nbc.backup.button.restore"));
        until(() -> model.findUser("operator").getRoles().size() == 2);
        List<String> held = new ArrayList<String>();
        for (Role role : model.findUser("operator").getRoles())
            held.add(role + "=" + role.isLicensed());
        for (Role role : model.findDeviceGroup("nbDeviceGroup_1").getGroupRoles("Operators"))
            held.add(role + "=" + role.isLicensed());
        Collections.sort(held);
        assertEquals("[nbc.user=true, nbc.viewer=false, nbc.viewer=false]", held.toString());
    }

    @Test
    void theDiskArrayShowsTheStateOfEachDisk() throws Exception {
        Object panel = open("nbc.diskarray.title");
        until(() -> text(panel, "_state").length() > 0);
        assertEquals(model.diskArrayState, text(panel, "_state"));
        assertTrue(shown((java.awt.Component) panel).contains("Disk 2|Rebuilding"));
    }

    @Test
    void anEditedUserLogsInWithTheNewPassword() throws Exception {
        Object panel = open("nbc.useradmin.title");
        JTable users = (JTable) field(panel, "_usersTable");
        until(() -> users.getRowCount() == 2);
        int operator = edt(() -> users.getValueAt(0, 0).equals("operator") ? 0 : 1);
        assertEquals("Administrator, Console user", edt(() -> users.getValueAt(1 - operator, 2)));

        edt(() -> { users.setRowSelectionInterval(operator, operator); return null; });
        press(admin, NLS.tr("nbc.useradmin.button.edituser"));
        UserEditDialog dialog = waitFor(UserEditDialog.class);
        edt(() -> {
            Object info = field(dialog, "userInfoPanel");
            ((JTextComponent) field(info, "password")).setText("night2");
            ((JTextComponent) field(info, "password2")).setText("night2");
            return null;
        });
        SwingUtilities.invokeLater(dialog::ok);
        until(() -> "night2".equals(model.findUser("operator").getPassword()));
        assertNotNull(model.authenticate("operator", "night2"));
    }
}
