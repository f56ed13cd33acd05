package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.central.ConsoleShellTest.Driver.edt;
import static standin.central.ConsoleShellTest.Driver.field;
import static standin.central.ConsoleShellTest.Driver.find;
import static standin.central.ConsoleShellTest.Driver.popup;
import static standin.central.ConsoleShellTest.Driver.press;
import static standin.central.ConsoleShellTest.Driver.texts;
import static standin.central.ConsoleShellTest.Driver.until;
import static standin.central.ConsoleShellTest.Driver.waitFor;
import static standin.central.ConsoleShellTest.Driver.waitForName;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.LoginDialog;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.model.report.ReportEntry;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.ViewReadingsDialog;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.widgets.RequestDialog;
import com.calvator.widgets.SplashWindow;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's jobs that were found failing against the central-server stand-in, run once as a
 * user would: NBApp -t nbc is started in a separate JVM against the stand-in run here; the driver
 * below logs in with a wrong password first, works the device popup, the readings dialog and the
 * reports view, and writes what it saw to report.properties. The re-install runs here,
 * in-process, as ConsoleShellTest's version check does.
 */
class CentralStandInJobsTest {

    @TempDir
    static File home;
    static CentralServer server;
    static CentralModel model;
    static Properties report = new Properties();

    @BeforeAll
    static void runTheConsole() throws Exception {
        System.setProperty("user.home", new File(home, "inprocess").getPath());
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (CentralStandInJobsTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) CentralStandInJobsTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-Duser.home=" + home, "-Duser.language=en",
                "-cp", cp.toString(), Driver.class.getName(), Integer.toString(server.getPort()),
                Integer.toString(closed), new File("src/main/plugins/nbc").getAbsolutePath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        if (!p.waitFor(240, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        File file = new File(home, "report.properties");
        if (file.exists())
            report.load(new FileInputStream(file));
        if (p.exitValue() != 0)
            System.err.println(Files.readString(new File(home, "out.txt").toPath())
                + Files.readString(new File(home, ".isxc/logs/nbc.txt").toPath()));
    }

    @AfterAll
    static void stopTheServer() {
        server.stop();
    }

    @Test
    void aWrongPasswordIsAskedForAgainAndTheRightOneLogsIn() {
        assertEquals("central", report.getProperty("loginRealm"));
        assertEquals("Local User: admin@127.0.0.1:" + server.getPort(), report.getProperty("statusHost"));
    }

    @Test
    void anUnreachableApplianceIsReportedInWordsAndADcalDeviceJoinsTheTree() {
        String text = java.util.ResourceBundle.getBundle("com.calvator.util.util").getString("http.rc.cannotConnect");
        assertTrue(report.getProperty("cannotConnect", "").contains("127.0.0.1: " + text), report.getProperty("cannotConnect"));
        assertEquals("true", report.getProperty("dcalShown"));
    }

    @Test
    void anOutputIsSwitchedFromTheReadingsAndFromTheCamerasPicture() {
        assertEquals("Set Rack Fan to On", report.getProperty("setValue"));
        assertEquals("On", report.getProperty("fanAfter"));
        assertEquals("Set Front Lock to Open|Set Rear Lock to Open", report.getProperty("relayButtons"));
        assertEquals("Set Front Lock to Locked", report.getProperty("relayButtonAfter"));
        assertEquals("Set Server A power to Off: Off|Set Server A power to On: On|", report.getProperty("outlet"));
    }

    @Test
    void aReportIsScheduledToTheExportTarget() {
        assertEquals("false/true", report.getProperty("scheduledEnabled"));
        ReportEntry saved = model.reports.stream().filter(e -> "Berlin, all sensors".equals(e.getLabel())).findFirst().get();
        assertEquals("nbExportConfig_1", saved.getExport());
        assertTrue(saved.isEnabled() && saved.getCron() != null, saved.getCron());
    }

    @Test
    void theSavedReportReopensWithAllItsSensors() {
        assertTrue(Integer.parseInt(report.getProperty("chosen", "0")) > 1);
        assertEquals(report.getProperty("chosen"), report.getProperty("reopened"));
    }

    /** Yes to the re-install downloads the server's installer and runs it through the upgrade helper. */
    @Test
    void anOlderConsoleDownloadsAndRunsTheServersInstaller() throws Exception {
        model.minClientVersion = "9.0.0";
        List<Integer> exits = new ArrayList<Integer>();
        BCApp app = new BCApp(".", null, false) {
            SplashWindow splash;
            protected void splashMessage(String msg) { }
            protected SplashWindow getSplashWindow() {
                return splash != null ? splash : (splash = new SplashWindow(getSplashWindowImageName()));
            }
            public void exit(int code) { exits.add(code); }
        };
        Field instance = NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, app);
        Field current = BCApp.class.getDeclaredField("currentServer");
        current.setAccessible(true);
        current.set(app, new HostImpl("127.0.0.1", "", server.getPort(), false, false));
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
        Method check = BCApp.class.getDeclaredMethod("checkServerVersionCompat");
        check.setAccessible(true);
        // the console runs the installed console's upgrade helper from its working directory, the project's root
        Thread answer = new Thread(() -> {
            try {
                press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        check.invoke(app);
        answer.join();
        assertEquals("[0]", exits.toString());
        File log = new File(home, "inprocess/.isxc/logs/upgrade.log");
        for (int i = 0; i < 100 && !(log.exists() && Files.readString(log.toPath()).contains("ended with 0")); i++)
            Thread.sleep(100);
        assertTrue(Files.readString(log.toPath()).contains("install.bin): nothing installed"), Files.readString(log.toPath()));
    }

    /** Runs in the console's JVM. */
    public static class Driver {
        static final Properties OUT = new Properties();

        static int row(JTable table, String label) {
            for (int r = 0; r < table.getRowCount(); r++)
                if (label.equals(String.valueOf(table.getValueAt(r, 0))))
                    return r;
            return -1;
        }

        /** The item of the popup menu that a right click on the sensor's row shows. */
        static JMenuItem switchItem(Window readings, JTable table, String label) throws Exception {
            edt(() -> {
                Rectangle r = table.getCellRect(row(table, label), 0, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
                return null;
            });
            return edt(() -> {
                for (JPopupMenu menu : find(readings, JPopupMenu.class, new ArrayList<JPopupMenu>()))
                    for (JMenuItem item : find(menu, JMenuItem.class, new ArrayList<JMenuItem>()))
                        if (item.isShowing())
                            return item;
                for (Window w : Window.getWindows())
                    for (JPopupMenu menu : find(w, JPopupMenu.class, new ArrayList<JPopupMenu>()))
                        for (JMenuItem item : find(menu, JMenuItem.class, new ArrayList<JMenuItem>()))
                            if (item.isShowing())
                                return item;
                throw new IllegalStateException("no popup");
            });
        }

        public static void main(String[] args) {
            try {
                drive(args);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        static void drive(String[] args) throws Exception {
            int port = Integer.parseInt(args[0]);
            new Thread(() -> NBApp.main(new String[] { "-t", "nbc", "-p", args[2] })).start();

            // a wrong password; the console asks again
            Window choose = waitForName("ChooseServerDialog");
            edt(() -> {
                ((JTextComponent) field(choose, "_hostname")).setText("127.0.0.1");
                ((JTextComponent) field(choose, "_port")).setText(Integer.toString(port));
                ((JTextComponent) field(choose, "_user")).setText("admin");
                ((JTextComponent) field(choose, "_password")).setText("wrong");
                return null;
            });
            SwingUtilities.invokeLater(() -> ((com.calvator.widgets.NBDialog) choose).ok());
            LoginDialog login = waitFor(LoginDialog.class);
            OUT.setProperty("loginRealm", (String) field(login, "realm"));
            edt(() -> {
                ((JTextComponent) field(login, "userField")).setText("admin");
                ((JTextComponent) field(login, "passField")).setText("admin");
                return null;
            });
            SwingUtilities.invokeLater(login::ok);
            BCAppFrame frame = waitFor(BCAppFrame.class);
            until(() -> !frame.getBotView().getDevices().isEmpty());
            Method hostLabel = com.calvator.gui.NBAppFrame.class.getDeclaredMethod("getStatusBarHostLabel");
            hostLabel.setAccessible(true);
            OUT.setProperty("statusHost", edt(() -> ((javax.swing.JLabel) hostLabel.invoke(frame)).getText()));
            for (Window w : Window.getWindows())
                if (w instanceof com.calvator.gui.TutorialWizard)
                    edt(() -> { w.dispose(); return null; });

            // an appliance at a port nobody listens on, then a DCAL device
            popup(frame, "Berlin server room", NLS.tr("plugin.map.add_bot.bot"));
            RequestDialog add = waitFor(RequestDialog.class);
            edt(() -> {
                List<JTextComponent> fields = find(add, JTextComponent.class, new ArrayList<JTextComponent>());
                fields.get(0).setText("127.0.0.1");
                fields.get(1).setText(args[1]);
                return null;
            });
            SwingUtilities.invokeLater(add::ok);
            JDialog error = waitFor(AlertDialog.class);
            StringBuilder errorText = new StringBuilder();
            edt(() -> { texts(error, errorText); error.dispose(); add.dispose(); return null; });
            OUT.setProperty("cannotConnect", errorText.toString());
            popup(frame, "Berlin server room", NLS.tr("plugin.map.add_bot.dcal"));
            RequestDialog dcal = waitFor(RequestDialog.class);
            edt(() -> { find(dcal, JTextComponent.class, new ArrayList<JTextComponent>()).get(0).setText("localhost"); return null; });
            SwingUtilities.invokeLater(dcal::ok);
            until(() -> frame.getBotView().getFilteredDevices().stream().anyMatch(d -> "localhost".equals(d.getLabel())));
            OUT.setProperty("dcalShown", String.valueOf(edt(() ->
                frame.getBotView().getFilteredDevices().stream().anyMatch(d -> "localhost".equals(d.getLabel())))));

            // switch the pod's fan from its readings
            popup(frame, "Rack 4 Pod", NLS.tr("plugin.map.menu.viewSensors"));
            ViewReadingsDialog readings = waitFor(ViewReadingsDialog.class);
            Object sensorPanel = field(readings, "_sensorPanel");
            JTable table = (JTable) field(sensorPanel, "_table");
            JComboBox<?> sets = (JComboBox<?>) field(sensorPanel, "_sets");
            until(() -> sets.getItemCount() > 1);
            edt(() -> { sets.setSelectedIndex(0); return null; });
            until(() -> row(table, "Rack Fan") >= 0);
            JMenuItem set = switchItem(readings, table, "Rack Fan");
            OUT.setProperty("setValue", set.getText());
            SwingUtilities.invokeLater(set::doClick);
            press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
            until(() -> "On".equals(String.valueOf(table.getValueAt(row(table, "Rack Fan"), 1))));
            OUT.setProperty("fanAfter", String.valueOf(edt(() -> table.getValueAt(row(table, "Rack Fan"), 1))));
            edt(() -> { readings.dispose(); return null; });
            // and a PDU's outlet, off and on again
            popup(frame, "Rack 4 PDU", NLS.tr("plugin.map.menu.viewSensors"));
            ViewReadingsDialog pdu = waitFor(ViewReadingsDialog.class);
            JTable outlets = (JTable) field(field(pdu, "_sensorPanel"), "_table");
            JComboBox<?> pduSets = (JComboBox<?>) field(field(pdu, "_sensorPanel"), "_sets");
            until(() -> pduSets.getItemCount() > 1);
            edt(() -> { pduSets.setSelectedIndex(0); return null; });
            for (String state : new String[] { "Off", "On" }) {
                until(() -> row(outlets, "Server A power") >= 0);
                JMenuItem item = switchItem(pdu, outlets, "Server A power");
                SwingUtilities.invokeLater(item::doClick);
                until(() -> state.equals(String.valueOf(outlets.getValueAt(row(outlets, "Server A power"), 1))));
                OUT.setProperty("outlet", OUT.getProperty("outlet", "") + item.getText() + ": "
                    + edt(() -> outlets.getValueAt(row(outlets, "Server A power"), 1)) + "|");
            }
            edt(() -> { pdu.dispose(); return null; });
            // and a door lock from the relay buttons on the camera's picture
            popup(frame, "Door Camera", NLS.tr("plugin.map.menu.viewSensors"));
            ViewReadingsDialog camera = waitFor(ViewReadingsDialog.class);
            Container overlay = (Container) field(field(camera, "_picsPanel"), "_overlayPanel");
            until(() -> find(overlay, JButton.class, new ArrayList<JButton>()).size() == 2);
            List<JButton> buttons = edt(() -> find(overlay, JButton.class, new ArrayList<JButton>()));
            OUT.setProperty("relayButtons", edt(() -> buttons.get(0).getText() + "|" + buttons.get(1).getText()));
            SwingUtilities.invokeLater(buttons.get(0)::doClick);
            until(() -> buttons.get(0).getText().endsWith("Locked"));
            OUT.setProperty("relayButtonAfter", edt(buttons.get(0)::getText));
            edt(() -> { camera.dispose(); return null; });

            // all of Berlin's sensors in a report, saved and scheduled to the export target
            edt(() -> { frame.setSelectedPluginView("plugin.graphreport"); return null; });
            Object view = edt(frame::getSelectedPluginView);
            until(() -> field(view, "_devices") != null);
            Object allDevices = field(view, "_devices");
            edt(() -> { frame.getNavigationView().getDeviceGroupView().selectDeviceGroup("nbDeviceGroup_1"); return null; });
            until(() -> field(view, "_devices") != allDevices);
            JTree tree = (JTree) field(view, "_sensorTree");
            edt(() -> {
                for (int r = 0; r < tree.getRowCount(); r++)
                    if (((DefaultMutableTreeNode) tree.getPathForRow(r).getLastPathComponent()).getUserObject() instanceof String)
                        tree.setSelectionRow(r);
                return null;
            });
            JTable sensors = (JTable) field(view, "_sensorsTable");
            edt(() -> { ((AbstractButton) field(view, "_rightArrow")).doClick(); return null; });
            until(() -> sensors.getRowCount() > 1);
            int chosen = edt(sensors::getRowCount);
            OUT.setProperty("chosen", Integer.toString(chosen));
            edt(() -> { ((JTextComponent) field(view, "_label")).setText("Berlin, all sensors"); return null; });
            press((Container) view, NLS.tr("plugin.report.save"));
            NBWizardDialog save = waitFor(NBWizardDialog.class);
            Object panel = edt(save::getSelectedPage);
            JComboBox<?> export = (JComboBox<?>) field(panel, "_export");
            until(() -> export.getItemCount() > 1);
            AbstractButton scheduled = (AbstractButton) field(panel, "_enabled");
            boolean before = edt(scheduled::isEnabled);
            edt(() -> {
                export.setSelectedIndex(1);
                scheduled.doClick();
                ((AbstractButton[]) field(field(panel, "_cron"), "_days"))[2].setSelected(true);
                return null;
            });
            OUT.setProperty("scheduledEnabled", before + "/" + edt(scheduled::isSelected));
            SwingUtilities.invokeLater(save::finish);
            JTable reports = (JTable) field(view, "_reportsTable");
            until(() -> row(reports, "Berlin, all sensors") >= 0 && row(reports, "Berlin temperatures") >= 0);

            // another report, then the saved one again
            edt(() -> { reports.setRowSelectionInterval(row(reports, "Berlin temperatures"), row(reports, "Berlin temperatures")); return null; });
            until(() -> sensors.getRowCount() == 1);
            edt(() -> { reports.setRowSelectionInterval(row(reports, "Berlin, all sensors"), row(reports, "Berlin, all sensors")); return null; });
            until(() -> sensors.getRowCount() == chosen);
            OUT.setProperty("reopened", Integer.toString(edt(sensors::getRowCount)));

            OUT.store(new FileOutputStream(new File(System.getProperty("user.home"), "report.properties")), null);
            System.exit(0);
        }
    }
}
