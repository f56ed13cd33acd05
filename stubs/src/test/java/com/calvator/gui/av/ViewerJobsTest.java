package com.calvator.gui.av;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.gui.ConfigWizardAction;
import com.calvator.gui.LoginDialog;
import com.calvator.gui.NBApp;
import com.calvator.gui.PluginView;
import com.calvator.gui.Sensor;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.AlertCameraDialog;
import com.calvator.util.Pair;
import com.calvator.widgets.ControlPanel;
import com.calvator.widgets.NBDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.appliance.ApplianceServer;
import standin.appliance.ApplianceStore;

/**
 * The appliance viewer's jobs, run once as a user would: the viewer is started by
 * NBApp.main in its own JVM against two appliance stand-ins started here; the driver below works
 * the address bar, the tree and sensor popups, the tools and the plug-in views, writes what it
 * saw to report.properties and exits through File > Exit. The tests check that report and what
 * the stand-ins' stores hold afterwards.
 */
class ViewerJobsTest {

    @TempDir
    static File home;
    static ApplianceServer a, b;
    static Properties report = new Properties();
    static int rc;

    @BeforeAll
    static void runTheViewer() throws Exception {
        a = new ApplianceServer(new ApplianceStore(), 0);
        b = new ApplianceServer(new ApplianceStore(), 0);
        ApplianceStore store = a.getStore();
        synchronized (store) {
            // the pod linked from the second appliance, and an appliance not yet registered
            ((StructType) store.get("nbRmtLinkCfg_1_STATUS").getValue()).setString("url", "http://127.0.0.1:" + b.getPort() + "/");
            ((StructType) store.get("nbRegInfo").getValue()).putBool("registered", false);
        }
        // an event log of two pages, longer than the 2048 bytes the log viewer reads at a time
        for (int i = 1; i <= 130; i++)
            store.log("sensor", "warn", "Reading " + i + " of the rack exhaust temperature is out of range");
        File isxc = new File(home, ".isxc");
        isxc.mkdirs();
        File browser = new File(home, "browser.sh");
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > \"$0.url\"\n");
        browser.setExecutable(true);
        Files.writeString(new File(isxc, ".av.xml").toPath(), "<preferences><entry key=\"browser\">" + browser
            + "</entry><entry key=\"lookAndFeel\">javax.swing.plaf.metal.MetalLookAndFeel</entry>"
            + "<entry key=\"sensorUpdate\">1000</entry></preferences>");

        File plugins = new File(home, "plugins");
        plugins.mkdirs();
        File src = new File("src/main/plugins/av");
        if (!src.isDirectory())
            src = new File("../src/main/plugins/av");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "av.jar")))) {
            for (Path f : Files.walk(src.toPath()).filter(Files::isRegularFile).toList()) {
                jar.putNextEntry(new JarEntry(src.toPath().relativize(f).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(f));
            }
        }
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (ViewerJobsTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) ViewerJobsTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Duser.language=en", "-Dport.b=" + b.getPort(), "-cp", cp.toString(), Driver.class.getName(),
                "-t", "av", "-s", "http://127.0.0.1:" + a.getPort() + "/", "-p", plugins.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        if (!p.waitFor(240, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        rc = p.exitValue();
        File file = new File(home, "report.properties");
        if (file.exists())
            report.load(new FileInputStream(file));
        if (rc != 0 || report.toString().contains(".error"))
            System.err.println(report + "\n" + Files.readString(new File(home, "out.txt").toPath())
                + Files.readString(new File(home, ".isxc/logs/av.txt").toPath()));
    }

    @AfterAll
    static void stop() {
        a.stop();
        b.stop();
    }

    static String r(String key) {
        assertNull(report.getProperty(key.substring(0, key.indexOf('.')) + ".error"), report.getProperty(key.substring(0, key.indexOf('.')) + ".error"));
        return report.getProperty(key);
    }

    static Variable var(String id) {
        return a.getStore().get(id);
    }

    @Test
    void loadsTheApplianceAsGuestAndAddsAnother() {
        assertTrue(r("guest.tree").startsWith("Alerting Sensors|Security Sensors|Server Room"), r("guest.tree"));
        assertEquals("guest/nbPrivSet_sensor", r("guest.user"));
        assertEquals("127.0.0.1:" + a.getPort() + "|localhost", r("guest.appliances"));
        assertEquals("localhost:" + b.getPort(), r("guest.selected"));
    }

    @Test
    void logsOnJumpsToTheLinkedApplianceAndReturns() {
        assertEquals("admin/true", r("logon.user"));
        assertTrue(r("logon.views").contains("Alerts") && r("logon.views").contains("Configuration"), r("logon.views"));
        assertEquals("127.0.0.1:" + b.getPort() + "/Return to 127.0.0.1", r("logon.jumped"));
        assertEquals("127.0.0.1:" + a.getPort(), r("logon.returned"));
    }

    @Test
    void removesAnotherApplianceButNotTheCurrentOne() {
        assertEquals("localhost", r("remove.offered"));
        assertEquals("127.0.0.1:" + a.getPort(), r("remove.left"));
    }

    @Test
    void showsSensorsFollowsTheirValuesLocksTheSelectionAndEnlargesIcons() {
        assertTrue(r("readings.sensors").contains("Rack Exhaust=36.2 °C/Error"), r("readings.sensors"));
        assertEquals("30.0 °C", r("readings.polled"));
        assertEquals("Server Room", r("readings.locked"));
        assertEquals("true", r("readings.largeIcons"));
    }

    @Test
    void rebootsAndWaitsForTheApplianceToComeBack() {
        assertTrue(r("reboot.monitor").contains("back online"), r("reboot.monitor"));
    }

    @Test
    void setsTheRootPasswordOfFiveToEightCharacters() {
        assertTrue(r("password.short").contains("5 to 8"), r("password.short"));
        assertEquals("secret1", ((StructType) var("nbLocalAdministrator").getValue()).getStringValue("password"));
    }

    @Test
    void showsAndClearsTheEventLog() {
        // Next reaches the older lines of the second page
        assertTrue(r("eventLog.older").contains("system|info|Configuration loaded\n"), r("eventLog.older"));
        // every line whole, also those read across the viewer's 2048-byte chunks
        assertEquals(130, (r("eventLog.rows") + r("eventLog.older")).lines().filter(l -> l.matches("sensor\\|warn\\|Reading \\d+ of the rack exhaust temperature is out of range")).distinct().count(), r("eventLog.rows"));
        assertEquals("Page 1 of 2", r("eventLog.page"));
        assertEquals("0", r("eventLog.cleared"));
    }

    @Test
    void showsTheSystemLogAndItsLevel() {
        assertEquals("Debug level 3", r("systemLog.level"));
        assertTrue(r("systemLog.text").contains("variable-update nbTemp_base"), r("systemLog.text"));
    }

    @Test
    void registersToPostToACentralServer() {
        assertTrue(r("central.row").startsWith("127.0.0.1|8082|No|30 minutes|"), r("central.row"));
        assertFalse(a.getStore().getVariables("nbPeriodicReportPostOnly").isEmpty());
    }

    @Test
    void opensTheSetupWizardAtItsFirstSteps() {
        assertEquals("Getting Started>Network and DNS", r("wizard.pages"));
    }

    @Test
    void asksToRegisterUntilToldNever() {
        assertTrue(r("reminder.prompt").contains("not registered"), r("reminder.prompt"));
        assertEquals("false", r("reminder.prefAfterNever"));
    }

    @Test
    void switchesARelayAndAnOutputGroup() {
        assertEquals("Set Rack Fan to On", r("relay.item"));
        assertEquals(1, ((NumberType) var("nbRelay_pod1").getValue()).intValue());
        assertEquals(1, ((NumberType) var("nbRelay_pod1_2").getValue()).intValue());
        assertEquals(1, ((NumberType) var("nbRelay_pod1_3").getValue()).intValue());
    }

    @Test
    void jumpsToTheGraphAndHistoryOfASensor() {
        assertEquals("plugin.graph/Rack Exhaust", r("jump.graph"));
        assertEquals("plugin.history", r("jump.history"));
    }

    @Test
    void opensTheSensorSettingsOfAPod() {
        assertTrue(r("podSensors.sensors").contains("Rack Exhaust"), r("podSensors.sensors"));
    }

    @Test
    void adjustsAWirelessSensor() {
        assertEquals(1.5, ((NumberType) var("nbArgusTemp_1").get("nbAdjust")).doubleValue(), 0.001);
    }

    @Test
    void opensThePodAndOutputGroupSettings() {
        assertEquals("true/true", r("podSettings.dialogs"));
    }

    @Test
    void renamesAPod() {
        assertEquals("Spare Pod", r("rename.label"));
    }

    @Test
    void deletesOnlyAPodThatIsGone() {
        assertEquals("false", r("deletePod.connectedPodDeletable"));
        assertNull(var("nbHawkEnc_2"));
    }

    @Test
    void opensTheWebPageOfANetworkDevice() {
        assertEquals("http://127.0.0.1", r("webPage.url"));
    }

    @Test
    void addsAndDeletesAFolder() {
        assertEquals("Wireless/nbEnclosureSet_1/nbHawkEnc_R1", r("folder.added"));
        assertEquals(1, a.getStore().getVariables("nbEnclosureSet").size());
    }

    @Test
    void showsTheMapLicenceTeaser() {
        assertTrue(r("map.text").contains("not licensed"), r("map.text"));
    }

    @Test
    void listsTheAlerts() {
        assertTrue(r("alerts.rows").contains("Error|Rack Exhaust"), r("alerts.rows"));
        assertEquals("Errors: 1", r("alerts.summary"));
    }

    @Test
    void showsAlertDetailsAndResolvesTheAlert() {
        assertEquals("Too High/Graphs,Pictures", r("alertDetails.details"));
        StructType cond = (StructType) var("nbErrorCond_1").getValue();
        assertEquals("admin", cond.getStringValue("manual_resolve_uid"));
        assertEquals("fan fixed", cond.getStringValue("manual_resolve_note"));
        assertTrue(cond.get("resolvetime") != null);
        assertEquals("RIFF/AVI /true", r("alertDetails.avi"));
    }

    @Test
    void showsTheCameraWithoutItsUnlicensedAudioButtons() {
        assertEquals("true/false/false", r("camera.camera"));
    }

    @Test
    void drawsTheGraphOfASensor() {
        assertEquals("true", r("graph.image"));
    }

    @Test
    void showsAndExportsTheHistory() {
        assertTrue(r("history.rows").matches("Docked: Rack 4 Pod\\|Rack Exhaust\\|\\d+\\|36.2\\s*"), r("history.rows"));
        assertTrue(r("history.export").contains("\"Rack Exhaust\""), r("history.export"));
    }

    @Test
    void showsAboutAndExportsTheVariables() {
        assertTrue(r("about.labels").contains("SN0000001"), r("about.labels"));
        assertTrue(r("about.export").contains("varid=\"nbBaseEnclosure\""), r("about.export"));
    }

    @Test
    void listsTheConfigurationItemsAndOpensThem() {
        assertTrue(r("config.items").contains("Backup") && r("config.items").contains("Sensor Pods"), r("config.items"));
        assertEquals("true", r("config.opened"));
    }

    @Test
    void exitSavesTheAppliances() throws Exception {
        assertEquals(0, rc);
        String saved = Files.readString(new File(home, ".isxc/.av.xml").toPath());
        assertTrue(saved.matches("(?s).*<list key=\"bots\">\\s*<item>127.0.0.1</item>\\s*</list>.*"), saved);
    }

    /** Runs in the viewer's JVM. */
    public static class Driver {
        static final Properties OUT = new Properties();
        static AVAppFrame frame;
        static String portB;

        public static void main(String[] args) {
            try {
                portB = System.getProperty("port.b");
                drive(args);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        static <T> T edt(Callable<T> c) throws Exception {
            if (SwingUtilities.isEventDispatchThread())
                return c.call();
            Object[] r = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    r[0] = c.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            @SuppressWarnings("unchecked")
            T t = (T) r[0];
            return t;
        }

        /** Waits until the condition, checked on the event thread, gives a value. */
        static <T> T until(String what, Callable<T> c) throws Exception {
            for (int i = 0; i < 300; i++) {
                T t = edt(c);
                if (t != null && !Boolean.FALSE.equals(t))
                    return t;
                Thread.sleep(100);
            }
            throw new IllegalStateException("timed out waiting for " + what);
        }

        static Object field(Object o, String name) throws Exception {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // in the superclass
                }
            }
            throw new NoSuchFieldException(name);
        }

        static Object call(Object o, String name, Object... args) throws Exception {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
                for (Method m : c.getDeclaredMethods())
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    }
            throw new NoSuchMethodException(name);
        }

        static void texts(Component c, StringBuilder into) {
            if (c instanceof JLabel)
                into.append(((JLabel) c).getText()).append('\n');
            if (c instanceof JTextComponent)
                into.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    texts(child, into);
        }

        static List<JLabel> labels(Component c) {
            List<JLabel> list = new ArrayList<JLabel>();
            if (c instanceof JLabel)
                list.add((JLabel) c);
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    list.addAll(labels(child));
            return list;
        }

        static String texts(Component c) {
            StringBuilder b = new StringBuilder();
            texts(c, b);
            return b.toString();
        }

        static <T> T find(Component c, Class<T> type, String text) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
                return type.cast(c);
            if (c instanceof JMenu)
                for (Component child : ((JMenu) c).getMenuComponents()) {
                    T t = find(child, type, text);
                    if (t != null)
                        return t;
                }
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents()) {
                    T t = find(child, type, text);
                    if (t != null)
                        return t;
                }
            return null;
        }

        /** The shown dialog of the given class (or any dialog, with Dialog.class). */
        static <T extends Window> T dialog(Class<T> type) throws Exception {
            return until("a " + type.getSimpleName(), () -> {
                for (Window w : Window.getWindows())
                    if (type.isInstance(w) && w.isShowing() && w != frame && (w instanceof Dialog || !(w instanceof javax.swing.JFrame) || w.getOwner() != null))
                        return type.cast(w);
                return null;
            });
        }

        /** The shown window holding a button with this text. */
        static Window withButton(String text) throws Exception {
            return until("a window with " + text, () -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w != frame && find(w, AbstractButton.class, text) != null)
                        return w;
                return null;
            });
        }

        /** Clicks a button later, as a user would, so that a modal dialog it opens does not block. */
        static void press(Component in, String text) throws Exception {
            AbstractButton button = until("a button " + text, () -> {
                AbstractButton b = find(in, AbstractButton.class, text);
                return b != null && b.isEnabled() ? b : null;
            });
            SwingUtilities.invokeLater(button::doClick);
            Thread.sleep(300);
        }

        static void closeDialogs() throws Exception {
            edt(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w != frame && !(w instanceof javax.swing.JFrame && w.getOwner() == null))
                        w.dispose();
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return null;
            });
        }

        /** Runs a job, keeping its first failure in the report. */
        static void job(String id, Callable<Void> c) throws Exception {
            try {
                c.call();
            } catch (Throwable e) {
                e.printStackTrace();
                OUT.setProperty(id + ".error", String.valueOf(e));
                closeDialogs();
            }
        }

        static void menu(Class<?> action) throws Exception {
            JMenuItem item = edt(() -> {
                for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
                    for (Component c : frame.getJMenuBar().getMenu(m).getMenuComponents())
                        if (c instanceof JMenuItem && action.isInstance(((JMenuItem) c).getAction()))
                            return (JMenuItem) c;
                return null;
            });
            SwingUtilities.invokeLater(item::doClick);
        }

        static BotzTree tree() throws Exception {
            return (BotzTree) field(frame, "_tree");
        }

        /** The tree node showing this label, made visible. */
        static DefaultMutableTreeNode node(String label) throws Exception {
            return until("node " + label, () -> {
                Enumeration<?> e = tree().getRoot().depthFirstEnumeration();
                while (e.hasMoreElements()) {
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                    if (n.getUserObject() instanceof Variable && label.equals(((Variable) n.getUserObject()).getDisplayLabel())) {
                        tree().makeVisible(new TreePath(n.getPath()));
                        return n;
                    }
                }
                return null;
            });
        }

        static void select(String label) throws Exception {
            DefaultMutableTreeNode n = node(label);
            edt(() -> {
                tree().select(n);
                return null;
            });
        }

        /** Right-clicks the component at the rectangle and returns the popup menu shown. */
        static JPopupMenu popup(JComponent c, Rectangle r) throws Exception {
            edt(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 3, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
                return null;
            });
            return until("a popup menu", () -> {
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
            });
        }

        static JPopupMenu treePopup(String label) throws Exception {
            DefaultMutableTreeNode n = node(label);
            Thread.sleep(300);
            return popup(tree(), edt(() -> tree().getPathBounds(new TreePath(n.getPath()))));
        }

        static JTable sensorTable() throws Exception {
            return (JTable) field(field(frame, "_sensorPanel"), "_table");
        }

        static JPopupMenu sensorPopup(String label) throws Exception {
            int row = until("sensor row " + label, () -> {
                JTable t = sensorTable();
                for (int i = 0; i < t.getRowCount(); i++) {
                    Object o = ((com.calvator.widgets.NBSortedTable) t).getSortedModel().get(i);
                    if (label.equals(((Sensor) ((Pair) o).first).getNbSensor().getDisplayLabel()))
                        return i;
                }
                return null;
            });
            return popup(sensorTable(), edt(() -> sensorTable().getCellRect(row, 0, true)));
        }

        static JMenuItem item(JPopupMenu popup, String text) throws Exception {
            JMenuItem item = edt(() -> find(popup, JMenuItem.class, text));
            if (item == null)
                throw new IllegalStateException("no item " + text + " in " + edt(() -> {
                    List<String> l = new ArrayList<String>();
                    for (Component c : popup.getComponents())
                        if (c instanceof JMenuItem)
                            l.add(((JMenuItem) c).getText());
                    return l.toString();
                }));
            return item;
        }

        static void choose(JPopupMenu popup, String text) throws Exception {
            JMenuItem item = item(popup, text);
            SwingUtilities.invokeLater(item::doClick);
            Thread.sleep(300);
        }

        static String rows(JTable t, int cols) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < t.getRowCount(); i++) {
                for (int j = 0; j < cols; j++)
                    b.append(t.getValueAt(i, j)).append(j + 1 < cols ? "|" : "\n");
            }
            return b.toString();
        }

        static PluginView view(String name) throws Exception {
            edt(() -> {
                frame.setSelectedPluginView(name);
                return null;
            });
            return until(name, () -> frame.getSelectedPluginView() != null
                && name.equals(frame.getSelectedPluginView().getPlugin().getName()) ? frame.getSelectedPluginView() : null);
        }

        static String user() throws Exception {
            return edt(() -> frame.getSelectedBotz().getUser().getName() + "/" + frame.getSelectedBotz().getUser().isAdmin());
        }

        static String selected() throws Exception {
            return edt(() -> frame.getSelectedBotz().getHost().getHostString() + ":" + frame.getSelectedBotz().getHost().getPort());
        }

        /** Writes to the appliance as another client would. */
        static void write(String xml) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(frame.getSelectedBotz().getHost().createURL("/xmlWrite").toString()).openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("WRITE=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            http.getInputStream().readAllBytes();
        }

        /** Approves the file chooser shown with the given file. */
        static void save(File file) throws Exception {
            JFileChooser chooser = until("a file chooser", () -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && find(w, JFileChooser.class, null) != null)
                        return find(w, JFileChooser.class, null);
                return null;
            });
            SwingUtilities.invokeLater(() -> {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            });
            for (int i = 0; i < 100 && (!file.exists() || file.length() == 0); i++)
                Thread.sleep(100);
            Thread.sleep(500);
        }

        static void drive(String[] args) throws Exception {
            File home = new File(System.getProperty("user.home"));
            NBApp.main(args);
            frame = until("the main window", () -> ((AVApp) NBApp.getInstance()).getAppFrame());

            job("reminder", () -> {
                RegistrationDialog prompt = dialog(RegistrationDialog.class);
                OUT.setProperty("reminder.prompt", edt(() -> texts(prompt)));
                press(prompt, "Never");
                OUT.setProperty("reminder.prefAfterNever", String.valueOf(NBApp.getPreferences().getBoolean("registerBot", true)));
                return null;
            });

            job("guest", () -> {
                until("the tree", () -> tree().getRoot().getChildCount() > 2);
                OUT.setProperty("guest.tree", edt(() -> {
                    StringBuilder b = new StringBuilder();
                    for (int i = 0; i < tree().getRoot().getChildCount(); i++)
                        b.append(i > 0 ? "|" : "").append(((Variable) ((DefaultMutableTreeNode) tree().getRoot().getChildAt(i)).getUserObject()).getDisplayLabel());
                    return b.toString();
                }));
                OUT.setProperty("guest.user", edt(() -> (frame.getSelectedBotz().getUser().isGuest() ? "guest/" : "user/")
                    + field(frame.getSelectedBotz().getUser(), "_privSetId")));
                return null;
            });

            job("logon", () -> {
                press((Component) field(frame.getAddressBar(), "_logonButton"), "Log On");
                LoginDialog login = dialog(LoginDialog.class);
                edt(() -> {
                    ((JTextComponent) field(login, "userField")).setText("admin");
                    ((JTextComponent) field(login, "passField")).setText("admin");
                    return null;
                });
                press(login, "OK");
                until("the administrator", () -> frame.getSelectedBotz().getUser().isAdmin());
                OUT.setProperty("logon.user", user());
                OUT.setProperty("logon.views", edt(() -> {
                    StringBuilder b = new StringBuilder();
                    for (Component c : ((Container) call(frame, "getToolBar")).getComponents())
                        if (c instanceof AbstractButton && c.isVisible())
                            b.append(((AbstractButton) c).getText()).append(',');
                    return b.toString();
                }));
                return null;
            });

            job("readings", () -> {
                select("Server Room");
                OUT.setProperty("readings.sensors", until("sensors", () -> {
                    JTable t = sensorTable();
                    StringBuilder b = new StringBuilder();
                    for (int i = 0; i < t.getRowCount(); i++)
                        b.append(((JLabel) t.prepareRenderer(t.getCellRenderer(i, 0), i, 0)).getText()).append('=')
                            .append(((JLabel) t.prepareRenderer(t.getCellRenderer(i, 1), i, 1)).getText()).append('/')
                            .append(((JLabel) t.prepareRenderer(t.getCellRenderer(i, 2), i, 2)).getText()).append('\n');
                    return t.getRowCount() > 5 ? b.toString() : null;
                }));
                write("<variable-write><variable-update><variable varid=\"nbTemp_base\" classpath=\"/nbSensor/nbNumSensor/nbTempSensor\">"
                    + "<double-val>30.0</double-val></variable></variable-update></variable-write>");
                OUT.setProperty("readings.polled", until("the new reading", () -> {
                    JTable t = sensorTable();
                    for (int i = 0; i < t.getRowCount(); i++)
                        if ("Temperature".equals(((JLabel) t.prepareRenderer(t.getCellRenderer(i, 0), i, 0)).getText())) {
                            String text = ((JLabel) t.prepareRenderer(t.getCellRenderer(i, 1), i, 1)).getText();
                            return text.startsWith("30") ? text : null;
                        }
                    return null;
                }));
                choose(treePopup("Server Room"), "Lock Selection");
                select("Docked: Rack 4 Pod");
                OUT.setProperty("readings.locked", edt(() -> ((Variable) tree().getSelectedUserObject()).getDisplayLabel()));
                choose(treePopup("Server Room"), "Lock Selection");
                choose(treePopup("Server Room"), "Large Icons");
                OUT.setProperty("readings.largeIcons", String.valueOf(edt(() -> frame.showLargeIcons())));
                choose(treePopup("Server Room"), "Large Icons");
                select("Server Room");
                return null;
            });

            job("relay", () -> {
                JPopupMenu popup = sensorPopup("Rack Fan");
                OUT.setProperty("relay.item", edt(() -> item(popup, "Set Rack Fan to On").getText()));
                choose(popup, "Set Rack Fan to On");
                press(withButton("Yes"), "Yes");
                select("Door Locks");
                Thread.sleep(1500);
                choose(treePopup("Door Locks"), "Set Door Locks to Open");
                until("the locks open", () -> {
                    com.calvator.widgets.NBSortedTable t = (com.calvator.widgets.NBSortedTable) sensorTable();
                    int open = 0;
                    for (int i = 0; i < t.getRowCount(); i++)
                        open += ((NumberType) ((Sensor) ((Pair) t.getSortedModel().get(i)).first).getNbSensor().getValue()).intValue();
                    return open == 2;
                });
                select("Server Room");
                return null;
            });

            job("jump", () -> {
                choose(sensorPopup("Rack Exhaust"), "Graph");
                PluginView graph = view("plugin.graph");
                OUT.setProperty("jump.graph", "plugin.graph/" + until("the graph sensor", () -> {
                    Object sensors = field(field(graph, "_controlPanel"), "_sensors");
                    Object s = ((javax.swing.JComboBox<?>) sensors).getSelectedItem();
                    return s == null ? null : s.toString();
                }));
                job("graph", () -> {
                    OUT.setProperty("graph.image", String.valueOf(until("the graph image", () -> ((JLabel) field(graph, "_graph")).getIcon() != null)));
                    return null;
                });
                choose(sensorPopup("Rack Exhaust"), "History");
                PluginView history = view("plugin.history");
                OUT.setProperty("jump.history", history.getPlugin().getName());
                job("history", () -> {
                    press(history, "Show");
                    JTable t = until("history rows", () -> {
                        JTable table = find(history, JTable.class, null);
                        return table != null && table.getRowCount() > 0 ? table : null;
                    });
                    OUT.setProperty("history.rows", edt(() -> rows(t, 4)));
                    File file = new File(home, "history.csv");
                    press(history, "Export...");
                    save(file);
                    OUT.setProperty("history.export", Files.readString(file.toPath()));
                    closeDialogs();
                    return null;
                });
                return null;
            });

            job("podSensors", () -> {
                select("Server Room");
                choose(sensorPopup("Rack Exhaust"), "Configure...");
                Window d = withButton("Help");
                OUT.setProperty("podSensors.sensors", until("the sensor list", () -> {
                    JTable t = find(d, JTable.class, null);
                    return t != null && t.getRowCount() > 0 ? rows(t, 1) : null;
                }));
                closeDialogs();
                return null;
            });

            job("wireless", () -> {
                choose(treePopup("Wireless Pod"), "Adjust Sensors...");
                NBDialog d = (NBDialog) withButton("Apply");
                Object panel = until("the wireless sensor", () -> {
                    Object p = field(d, "_editPanel");
                    JTable t = (JTable) field(p, "_table");
                    return t != null && t.getRowCount() > 0 ? p : null;
                });
                edt(() -> {
                    JTable t = (JTable) field(panel, "_table");
                    t.setRowSelectionInterval(0, 0);
                    ((javax.swing.JSpinner) field(panel, "_adjust")).setValue(1.5);
                    return null;
                });
                press(d, "OK");
                Thread.sleep(1500);
                closeDialogs();
                return null;
            });

            job("podSettings", () -> {
                choose(treePopup("Docked: Rack 4 Pod"), "Configure...");
                boolean pod = dialog(Dialog.class) != null;
                closeDialogs();
                choose(treePopup("Door Locks"), "Configure...");
                boolean group = dialog(Dialog.class) != null;
                closeDialogs();
                OUT.setProperty("podSettings.dialogs", pod + "/" + group);
                return null;
            });

            job("rename", () -> {
                choose(treePopup("Docked: Old Pod"), "Change Label...");
                Window input = withButton("Cancel");
                edt(() -> {
                    JTextComponent text = find(input, JTextComponent.class, null);
                    text.setText("Spare Pod");
                    return null;
                });
                press(input, "OK");
                OUT.setProperty("rename.label", ((Variable) node("Docked: Spare Pod").getUserObject()).getLabel());
                return null;
            });

            job("deletePod", () -> {
                OUT.setProperty("deletePod.connectedPodDeletable", String.valueOf(edt(() -> item(treePopup("Docked: Rack 4 Pod"), "Delete Pod...").isEnabled())));
                closeDialogs();
                choose(treePopup("Docked: Spare Pod"), "Delete Pod...");
                press(withButton("Yes"), "Yes");
                until("the pod gone", () -> {
                    Enumeration<?> e = tree().getRoot().depthFirstEnumeration();
                    while (e.hasMoreElements()) {
                        Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
                        if (o instanceof Variable && "nbHawkEnc_2".equals(((Variable) o).getId()))
                            return false;
                    }
                    return true;
                });
                return null;
            });

            job("webPage", () -> {
                choose(treePopup("UPS 1"), "Open Web Page of UPS 1");
                File url = new File(home, "browser.sh.url");
                for (int i = 0; i < 100 && !url.exists(); i++)
                    Thread.sleep(100);
                Thread.sleep(200);
                OUT.setProperty("webPage.url", Files.readString(url.toPath()).trim());
                return null;
            });

            job("folder", () -> {
                select("Remote Pods");
                Thread.sleep(1000);
                choose(treePopup("Remote Pods"), "Add Folder...");
                Window d = withButton("Cancel");
                edt(() -> {
                    ((JTextComponent) field(d, "_folderName")).setText("Wireless");
                    Object lists = field(d, "_encPanel");
                    JTable avail = (JTable) field(lists, "_availTable");
                    for (int i = 0; i < avail.getRowCount(); i++)
                        if ("Lab Pod".equals(String.valueOf(avail.getValueAt(i, 0))))
                            avail.setRowSelectionInterval(i, i);
                    ((AbstractButton) field(lists, "_leftToRightButton")).doClick();
                    return null;
                });
                press(d, "OK");
                NbEnclosureSet folder = (NbEnclosureSet) until("the folder", () -> {
                    DefaultMutableTreeNode n = null;
                    Enumeration<?> e = tree().getRoot().depthFirstEnumeration();
                    while (e.hasMoreElements()) {
                        DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
                        if (c.getUserObject() instanceof NbEnclosureSet && "Wireless".equals(((Variable) c.getUserObject()).getLabel()))
                            n = c;
                    }
                    return n == null ? null : n.getUserObject();
                });
                OUT.setProperty("folder.added", folder.getLabel() + "/" + folder.getParentId() + "/" + folder.getContents().getStringValue(0));
                select("Wireless");
                Thread.sleep(1000);
                choose(treePopup("Wireless"), "Delete Folder...");
                press(withButton("Yes"), "Yes");
                Thread.sleep(1500);
                select("Server Room");
                return null;
            });

            job("map", () -> {
                PluginView map = view("plugin.map");
                OUT.setProperty("map.text", until("the teaser shown", () -> {
                    JLabel teaser = null;
                    for (JLabel l : labels(map))
                        if (String.valueOf(l.getText()).contains("not licensed"))
                            teaser = l;
                    return teaser != null && teaser.isShowing() && teaser.getHeight() > 0
                        && !((JLabel) field(map, "_map")).isShowing() ? teaser.getText() : null;
                }));
                return null;
            });

            job("alerts", () -> {
                PluginView alerts = view("plugin.alerts");
                JTable t = until("alert rows", () -> {
                    JTable table = find(alerts, JTable.class, null);
                    return table != null && table.getRowCount() > 0 ? table : null;
                });
                OUT.setProperty("alerts.rows", edt(() -> rows(t, 4)));
                OUT.setProperty("alerts.summary", edt(() -> ((JLabel) field(field(field(alerts, "_controlPanel"), "_summaryPanel"), "_errLabel")).getText()));
                job("alertDetails", () -> {
                    edt(() -> {
                        t.setRowSelectionInterval(0, 0);
                        return null;
                    });
                    press(alerts, "View Alert...");
                    Window d = withButton("Resolve");
                    until("the file tabs", () -> find(d, JTabbedPane.class, null) != null);
                    OUT.setProperty("alertDetails.details", edt(() -> {
                        JTabbedPane tabs = find(d, JTabbedPane.class, null);
                        List<String> lines = List.of(texts(d).split("\n"));
                        String type = lines.get(lines.indexOf("Type") + 1);
                        return type + "/" + tabs.getTitleAt(0) + "," + tabs.getTitleAt(1);
                    }));
                    press(d, "Resolve");
                    Window note = withButton("Cancel");
                    edt(() -> {
                        find(note, JTextComponent.class, null).setText("fan fixed");
                        return null;
                    });
                    press(note, "OK");
                    Thread.sleep(1000);
                    // the alert's pictures, downloaded as a video
                    edt(() -> {
                        JTabbedPane tabs = find(d, JTabbedPane.class, null);
                        tabs.setSelectedIndex(1);
                        return null;
                    });
                    press(d, "View Pictures...");
                    AlertCameraDialog pictures = dialog(AlertCameraDialog.class);
                    javax.swing.Action download = (javax.swing.Action) until("the video download", () -> field(pictures, "_unsignedAVIAction"));
                    SwingUtilities.invokeLater(() -> download.actionPerformed(null));
                    File avi = new File(home, "alert.avi");
                    save(avi);
                    for (int i = 0; i < 50 && avi.length() < 1000; i++)
                        Thread.sleep(100);
                    byte[] head = Files.readAllBytes(avi.toPath());
                    OUT.setProperty("alertDetails.avi", new String(head, 0, 4, StandardCharsets.ISO_8859_1) + "/"
                        + new String(head, 8, 4, StandardCharsets.ISO_8859_1) + "/" + (head.length > 5 * 1000));
                    closeDialogs();
                    return null;
                });
                return null;
            });

            job("camera", () -> {
                PluginView camera = view("plugin.camera");
                // the camera has audio, but listening and talking are features the appliance has no licence for
                until("the camera", () -> field(camera, "_timer"));
                OUT.setProperty("camera.camera", edt(() -> field(camera, "_audioSupported")
                    + "/" + ((AbstractButton) field(camera, "_audioInButton")).isVisible()
                    + "/" + ((AbstractButton) field(camera, "_audioOutButton")).isVisible()));
                return null;
            });

            job("about", () -> {
                PluginView about = view("plugin.about");
                OUT.setProperty("about.labels", until("the product data", () -> {
                    String t = texts(about);
                    return t.contains("SN0000001") ? t : null;
                }));
                File file = new File(home, "about.xml");
                press(about, "Export");
                save(file);
                OUT.setProperty("about.export", Files.readString(file.toPath()));
                return null;
            });

            job("config", () -> {
                PluginView config = view("plugin.config");
                ControlPanel bot = (ControlPanel) field(config, "_botPanel");
                ControlPanel pod = (ControlPanel) field(config, "_podPanel");
                OUT.setProperty("config.items", until("the configuration items", () -> {
                    StringBuilder items = new StringBuilder();
                    for (ControlPanel panel : new ControlPanel[] { bot, pod }) {
                        JList<?> list = (JList<?>) field(panel, "_list");
                        for (int i = 0; i < list.getModel().getSize(); i++)
                            items.append(list.getModel().getElementAt(i)).append('|');
                    }
                    return items.indexOf("Sensor Pods") >= 0 ? items.toString() : null;
                }));
                edt(() -> {
                    JList<?> list = (JList<?>) field(bot, "_list");
                    for (int i = 0; i < list.getModel().getSize(); i++)
                        if ("Backup".equals(String.valueOf(list.getModel().getElementAt(i))))
                            list.setSelectedIndex(i);
                    return null;
                });
                press((Component) field(bot, "_openMI"), ((AbstractButton) field(bot, "_openMI")).getText());
                OUT.setProperty("config.opened", String.valueOf(withButton("Cancel") != null));
                closeDialogs();
                return null;
            });

            job("password", () -> {
                menu(SetRootPasswordAction.class);
                Window d = withButton("Cancel");
                edt(() -> {
                    ((JTextComponent) field(d, "_password")).setText("abc");
                    ((JTextComponent) field(d, "_confirm")).setText("abc");
                    return null;
                });
                press(d, "OK");
                Window error = until("the length error", () -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && w != d && w != frame && texts(w).contains("characters"))
                            return w;
                    return null;
                });
                OUT.setProperty("password.short", edt(() -> texts(error)));
                press(error, "OK");
                edt(() -> {
                    ((JTextComponent) field(d, "_password")).setText("secret1");
                    ((JTextComponent) field(d, "_confirm")).setText("secret1");
                    return null;
                });
                press(d, "OK");
                press(until("the confirmation", () -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && w != frame && texts(w).contains("root password is set"))
                            return w;
                    return null;
                }), "OK");
                return null;
            });

            job("eventLog", () -> {
                menu(ViewElogAction.class);
                ElogFrame elog = (ElogFrame) until("the event log", () -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof ElogFrame && w.isShowing())
                            return w;
                    return null;
                });
                JTable t = (JTable) field(elog, "_elementTable");
                JLabel page = (JLabel) field(elog, "_pageLabel");
                OUT.setProperty("eventLog.rows", until("event rows", () -> t.getRowCount() == 100 && page.getText().endsWith("of 2") ? rows(t, 4) : null)
                    .replaceAll("(?m)^[^|]*\\|", ""));
                OUT.setProperty("eventLog.page", edt(page::getText));
                press(elog, "Next >");
                OUT.setProperty("eventLog.older", until("older rows", () -> page.getText().startsWith("Page 2") && rows(t, 4).contains("Configuration loaded") ? rows(t, 4) : null)
                    .replaceAll("(?m)^[^|]*\\|", ""));
                press(elog, "Clear");
                OUT.setProperty("eventLog.cleared", String.valueOf(until("an empty log", () -> t.getRowCount() == 0 ? 0 : null)));
                edt(() -> {
                    elog.dispose();
                    return null;
                });
                return null;
            });

            job("systemLog", () -> {
                write("<variable-write><variable-update><variable varid=\"nbTemp_base\" classpath=\"/nbSensor/nbNumSensor/nbTempSensor\">"
                    + "<double-val>22.5</double-val></variable></variable-update></variable-write>");
                menu(ViewSyslogAction.class);
                SyslogFrame syslog = (SyslogFrame) until("the system log", () -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof SyslogFrame && w.isShowing())
                            return w;
                    return null;
                });
                OUT.setProperty("systemLog.level", until("the level", () -> {
                    String level = ((JLabel) field(syslog, "_level")).getText();
                    return level == null || level.isEmpty() ? null : level;
                }));
                OUT.setProperty("systemLog.text", until("the log text", () -> {
                    String text = ((JTextComponent) field(syslog, "_textArea")).getText();
                    return text.isEmpty() ? null : text;
                }));
                edt(() -> {
                    syslog.dispose();
                    return null;
                });
                return null;
            });

            job("central", () -> {
                menu(PostOnlyRegisterAction.class);
                Window d = withButton("Add...");
                press(d, "Add...");
                Window register = until("the register dialog", () -> {
                    for (Window w : Window.getWindows())
                        if (w instanceof PostOnlyRegisterDialog && w.isShowing())
                            return w;
                    return null;
                });
                edt(() -> {
                    ((com.calvator.widgets.NBHostIPField) field(register, "_bcServer")).setHostAddress("127.0.0.1");
                    ((com.calvator.widgets.PortTextField) field(register, "_bcPort")).setPort(8082);
                    ((JTextComponent) field(register, "_userField")).setText("admin");
                    ((JTextComponent) field(register, "_passField")).setText("admin");
                    return null;
                });
                press(register, "OK");
                JTable t = until("the post-only row", () -> {
                    JTable table = find(d, JTable.class, null);
                    return table != null && table.getRowCount() > 0 ? table : null;
                });
                OUT.setProperty("central.row", edt(() -> rows(t, 5)));
                closeDialogs();
                return null;
            });

            job("wizard", () -> {
                menu(ConfigWizardAction.class);
                Window wizard = withButton("Next");
                String first = until("the first page", () -> texts(wizard).contains("Getting Started") ? "Getting Started" : null);
                press(wizard, "Next");
                String second = until("the second page", () -> texts(wizard).contains("Network and DNS") ? "Network and DNS" : null);
                OUT.setProperty("wizard.pages", first + ">" + second);
                edt(() -> {
                    wizard.dispose();
                    return null;
                });
                return null;
            });

            job("logon", () -> {
                choose(treePopup("Lab Pod"), "Connect to 127.0.0.1");
                until("the linked appliance", () -> selected().endsWith(":" + portB) ? true : null);
                AbstractButton ret = (AbstractButton) field(frame.getAddressBar(), "_returnButton");
                OUT.setProperty("logon.jumped", selected() + "/" + until("the return button", () -> ret.isVisible() ? ret.getText() : null));
                press(ret, ret.getText());
                OUT.setProperty("logon.returned", until("the return", () -> selected().endsWith(":" + portB) ? null : selected()));
                return null;
            });

            job("guest", () -> {
                SwingUtilities.invokeLater(frame::addAppliance);
                Window d = withButton("Cancel");
                edt(() -> {
                    ((JTextComponent) field(d, "_hostname")).setText("localhost");
                    ((JTextComponent) field(d, "_port")).setText(portB);
                    return null;
                });
                press(d, "OK");
                OUT.setProperty("guest.selected", until("the added appliance", () -> selected().startsWith("localhost") ? selected() : null));
                OUT.setProperty("guest.appliances", edt(() -> {
                    StringBuilder b = new StringBuilder();
                    for (int i = 0; i < ((AVApp) NBApp.getInstance()).getBotz().size(); i++)
                        b.append(i > 0 ? "|" : "").append(((AVApp) NBApp.getInstance()).getBotz().get(i));
                    return b.toString();
                }));
                return null;
            });

            job("remove", () -> {
                edt(() -> {
                    frame.getAddressBar().setSelectedIndex(0);
                    return null;
                });
                until("the first appliance", () -> selected().startsWith("127.0.0.1") ? true : null);
                Thread.sleep(1000);
                menu(RemoveBotzAction.class);
                Window d = withButton("Cancel");
                JList<?> list = edt(() -> find(d, JList.class, null));
                OUT.setProperty("remove.offered", edt(() -> {
                    StringBuilder b = new StringBuilder();
                    for (int i = 0; i < list.getModel().getSize(); i++)
                        b.append(i > 0 ? "|" : "").append(list.getModel().getElementAt(i));
                    return b.toString();
                }));
                edt(() -> {
                    list.setSelectedIndex(0);
                    return null;
                });
                press(d, "OK");
                press(withButton("Yes"), "Yes");
                OUT.setProperty("remove.left", until("one appliance", () -> ((AVApp) NBApp.getInstance()).getBotz().size() == 1
                    ? String.valueOf(((AVApp) NBApp.getInstance()).getBotz().get(0)) : null));
                return null;
            });

            job("reboot", () -> {
                menu(RebootAction.class);
                press(withButton("Yes"), "Yes");
                Window done = until("the appliance back", () -> {
                    for (Window w : Window.getWindows())
                        if (w.isShowing() && w != frame && texts(w).contains("back online"))
                            return w;
                    return null;
                });
                OUT.setProperty("reboot.monitor", edt(() -> texts(done)));
                press(done, "OK");
                return null;
            });

            OUT.store(new FileOutputStream(new File(home, "report.properties")), null);
            // saved on exit
            menu(com.calvator.gui.ExitAction.class);
            Thread.sleep(10000);
            System.exit(3);
        }

    }
}
