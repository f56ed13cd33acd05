package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.security.Role;
import com.apc.varlib.model.usergroup.User;
import com.calvator.gui.NBApp;
import com.calvator.gui.NBAppFrame;
import com.calvator.gui.TutorialWizard;
import com.calvator.gui.ViewPreferencesAction;
import com.calvator.gui.nbc.AboutDialog;
import com.calvator.gui.nbc.AdminFrame;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPreferencesFrame;
import com.calvator.gui.nbc.FilterCreateDialog;
import com.calvator.gui.nbc.FilterDialog;
import com.calvator.gui.nbc.FindDeviceAction;
import com.calvator.gui.nbc.RebootAction;
import com.calvator.gui.nbc.ServerMessageFrame;
import com.calvator.gui.nbc.ViewAdminFrameAction;
import com.calvator.gui.nbc.ViewServerMessagesFrameAction;
import com.calvator.gui.nbc.inventory.DeviceExpressionSelector;
import com.calvator.gui.nbc.inventory.ExpressionSelector;
import com.calvator.gui.nbc.useradmin.GroupChooserDialog;
import com.calvator.gui.nbc.useradmin.UserEditDialog;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.ViewReadingsDialog;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBTree;
import com.calvator.widgets.RequestDialog;
import standin.appliance.ApplianceServer;
import standin.appliance.ApplianceStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's shell jobs, run once as a user would: NBApp -t nbc is started in a
 * separate JVM (its exit ends the process) against the central-server stand-in and an appliance
 * stand-in run here; the driver below logs in through the server dialog, works the menus, the
 * device popup and the dialogs, writes what it saw to report.properties and ends with OS Control.
 * The server's model and log then show what the console asked of it.
 */
class ConsoleShellTest {

    @TempDir
    static File home;
    static CentralServer server;
    static CentralModel model;
    static ApplianceServer appliance;
    static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
    static final AppenderSkeleton logCopy = new AppenderSkeleton() {
        protected void append(LoggingEvent e) { serverLog.add(e.getRenderedMessage()); }
        public void close() { }
        public boolean requiresLayout() { return false; }
    };
    static Properties report = new Properties();
    static int rc;

    @BeforeAll
    static void runTheConsole() throws Exception {
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        appliance = new ApplianceServer(new ApplianceStore(), 0);
        Logger.getLogger(CentralServer.class).addAppender(logCopy);

        // the console's plug-in module, jarred from its folder as the build does
        File plugins = new File(home, "plugins");
        plugins.mkdirs();
        File src = new File("src/main/plugins/nbc");
        if (!src.isDirectory())
            src = new File("../src/main/plugins/nbc");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "nbc.jar")))) {
            for (Path f : Files.walk(src.toPath()).filter(Files::isRegularFile).toList()) {
                jar.putNextEntry(new JarEntry(src.toPath().relativize(f).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(f));
            }
        }
        File browser = new File(home, "browser.sh");
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" >> \"$0.url\"\n");
        browser.setExecutable(true);

        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (ConsoleShellTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) ConsoleShellTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-Duser.home=" + home, "-Duser.language=en",
                "-cp", cp.toString(), Driver.class.getName(), Integer.toString(server.getPort()),
                Integer.toString(appliance.getPort()), plugins.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        if (!p.waitFor(240, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        rc = p.exitValue();
        File file = new File(home, "report.properties");
        if (file.exists())
            report.load(new FileInputStream(file));
        if (rc != 0)
            System.err.println(Files.readString(new File(home, "out.txt").toPath())
                + Files.readString(new File(home, ".isxc/logs/nbc.txt").toPath()));
    }

    @AfterAll
    static void stopTheServers() {
        Logger.getLogger(CentralServer.class).removeAppender(logCopy);
        server.stop();
        appliance.stop();
    }

    private static boolean logged(String request) {
        synchronized (serverLog) {
            return serverLog.stream().anyMatch(line -> line.contains(request));
        }
    }

    private static Device device(String id) {
        return model.findDevice(id);
    }

    @Test
    void choosingTheServerLogsInAndRemembersTheServer() throws Exception {
        assertEquals("Local User: admin@127.0.0.1:" + server.getPort(), report.getProperty("statusHost"));
        String prefs = Files.readString(new File(home, ".isxc/.nbc.xml").toPath());
        assertTrue(prefs.matches("(?s).*<list key=\"servers\">\\s*<item>127.0.0.1</item>.*"), prefs);
        assertTrue(new File(home, ".isxc/.nbcache").length() > 0);
    }

    @Test
    void theHeartbeatShowsTheConnectionAndARoleLicenceChangeReloadsTheRoles() throws Exception {
        assertEquals(java.util.ResourceBundle.getBundle("com.calvator.gui.gui").getString("nbc.server.hostlabel") + " 127.0.0.1",
                     report.getProperty("heartbeat"));
        assertEquals("true", report.getProperty("userLicensedBefore"));
        assertEquals("false", report.getProperty("userLicensedAfter"));

        // the server's own checks follow a withdrawn licence: the administrator's page is refused
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", model.findUser("admin").getPassword());
        HttpHints licence = new HttpHints(new URL("http://127.0.0.1:" + server.getPort() + "/standin/licence"));
        licence.addParameter("role", "nbc.admin");
        Http.execute(licence).close();
        HttpResult logs = Http.execute(new HttpHints(new URL("http://127.0.0.1:" + server.getPort() + "/nbc/Logs")));
        logs.close();
        assertEquals(403, logs.getURLReturnCode());
    }

    @Test
    void selectingAGroupShowsItsAppliances() {
        assertEquals("[Oslo wiring closet]", report.getProperty("groupOslo"));
    }

    @Test
    void aNewFilterIsOfferedInTheDeviceViewAndFiltersIt() {
        assertEquals("true", report.getProperty("filterListed"));
        assertEquals("[Oslo wiring closet]", report.getProperty("filtered"));
    }

    @Test
    void findDeviceSelectsTheMatchingAppliance() {
        assertEquals("[Oslo wiring closet]", report.getProperty("found"));
    }

    @Test
    void findOwnerSelectsTheApplianceOfTheRemotePod() {
        assertEquals("[Berlin server room]", report.getProperty("owner"));
    }

    @Test
    void anApplianceAddedByItsAddressJoinsTheInventory() {
        assertEquals("true", report.getProperty("applianceAdded"));
        boolean known = model.devices.stream().anyMatch(d -> d instanceof Bot && ((Bot) d).getHost() != null
            && ((Bot) d).getHost().getPort() == appliance.getPort());
        assertTrue(known);
    }

    @Test
    void deviceActionsScanDeleteAPodAndDeleteAnAppliance() {
        assertTrue(logged("/nbc/compress/bot/scanNow"));
        assertEquals("true", report.getProperty("scanInfo"));
        assertNull(device("nbSNMPEnc_1@00C0B7A10001"));
        assertNull(device("00C0B7A10002"));
        assertNull(device("nbBaseEnclosure@00C0B7A10002"));
        TreeSet<String> berlin = new TreeSet<String>();
        for (Device d : model.devices)
            if (d.getId().equals("00C0B7A10001") || (!(d instanceof Bot) && "00C0B7A10001".equals(d.getBotId())))
                berlin.add(d.getLabel());
        assertEquals(berlin.toString(), report.getProperty("afterDeletes"));
    }

    @Test
    void viewSensorsShowsTheReadingsAndTheCameraPictures() {
        assertTrue(report.getProperty("readings", "").contains("Camera Motion"), report.getProperty("readings"));
        assertEquals("true", report.getProperty("picture"));
    }

    @Test
    void theWebPageOfAnIpAppliancePodOpensAtItsAddress() throws Exception {
        assertEquals("127.0.0.1", Files.readString(new File(home, "browser.sh.url").toPath()).trim());
    }

    @Test
    void osControlRestartsTheServerAndEndsTheConsole() {
        assertEquals(0, rc);
        assertTrue(logged("/nbc/compress/serveradmin/reboot"));
    }

    @Test
    void theServerLogViewerStreamsTheServerLog() {
        assertTrue(report.getProperty("serverLog", "").contains("POST /nbc/compress/"), report.getProperty("serverLog"));
    }

    @Test
    void theAdministrationWindowListsGroupsCreatesAUserAndShowsTheServer() {
        assertEquals("[Facilities, Operators]", report.getProperty("groups"));
        User tech = model.findUser("tech");
        assertEquals("tech1", tech.getPassword());
        assertEquals("[Operators]", tech.getGroups().toString());
        TreeSet<String> roles = new TreeSet<String>();
        for (Role r : tech.getRoles())
            roles.add(r.getName());
        assertEquals("[nbc.user]", roles.toString());
        assertEquals("central", report.getProperty("serverHostname"));
        assertEquals(Integer.toString(server.getPort()), report.getProperty("serverHttpPort"));
        assertEquals("1", report.getProperty("adminWindows"));
        assertEquals("true", report.getProperty("askedAgain"));
    }

    @Test
    void aboutShowsTheServerVersion() {
        assertTrue(report.getProperty("about", "").contains("6.0.0"), report.getProperty("about"));
        assertTrue(report.getProperty("about", "").contains("00:C0:B7:00:00:01"), report.getProperty("about"));
    }

    @Test
    void theTutorialShowsTheServersPageUntilTurnedOff() throws Exception {
        assertTrue(report.getProperty("tutorial", "").contains("Help"), report.getProperty("tutorial"));
        assertTrue(Files.readString(new File(home, ".isxc/.nbc.xml").toPath()).contains("<entry key=\"tutorial.show\">false</entry>"));
    }

    @Test
    void anAdministratorsLoginAsksForTheRestoreCheck() {
        assertTrue(logged("/nbc/compress/restore/verify"));
    }

    @Test
    void theDefaultColoursAreStoredOnTheServer() {
        Properties props = model.clientProps.get("admin");
        for (String key : new String[] { "motionColor", "selectColor", "errorFgColor", "errorBgColor", "goodFgColor", "goodBgColor" })
            assertTrue(props.containsKey(key), key);
    }

    @Test
    void theUserTabChangesTheOwnPasswordAndTheSessionGoesOn() {
        assertEquals("admin2", model.findUser("admin").getPassword());
        // About was read after the change
        assertFalse(report.getProperty("about", "").isEmpty());
    }

    /** The console's version check against the server's bcinfo.txt. */
    @Test
    void anOlderConsoleIsAskedToInstallTheServersAndLeavesWhenItDeclines() throws Exception {
        CentralModel newer = CentralServer.load();
        newer.minClientVersion = "2.0.0";
        CentralServer other = new CentralServer(newer, 0);
        other.start();
        try {
            BCApp app = new BCApp(".", null, false) {
                protected void splashMessage(String msg) { }
                public void exit(int code) { throw new IllegalStateException("exit " + code); }
            };
            Field instance = NBApp.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, app);
            Field current = BCApp.class.getDeclaredField("currentServer");
            current.setAccessible(true);
            current.set(app, new HostImpl("127.0.0.1", "", other.getPort(), false, false));
            Http.addAuthentication("127.0.0.1", other.getPort(), "central", "admin", "admin");
            Method check = BCApp.class.getDeclaredMethod("checkServerVersionCompat");
            check.setAccessible(true);

            // the question is answered with No
            StringBuilder asked = new StringBuilder();
            Thread answer = new Thread(() -> {
                try {
                    JDialog question = Driver.waitFor(AlertDialog.class);
                    Driver.edt(() -> { Driver.texts(question, asked); return null; });
                    Driver.press(question, NLS.tr("nbDialog.no"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            answer.start();
            InvocationTargetException left = null;
            try {
                check.invoke(app);
            } catch (InvocationTargetException e) {
                left = e;
            }
            answer.join();
            assertEquals("exit 0", left.getCause().getMessage());
            assertTrue(asked.toString().contains(NLS.tr("nbc.newclientinstallneeded.msg")), asked.toString());

            // a console the server accepts is not asked
            newer.minClientVersion = "1.0.0";
            check.invoke(app);
        } finally {
            other.stop();
        }
    }

    /** Runs in the console's JVM. */
    public static class Driver {
        static final Properties OUT = new Properties();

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

        static Object field(Object o, String name) throws Exception {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new NoSuchFieldException(name);
        }

        /** Waits until the condition holds (up to 30 s). */
        static void until(Callable<Boolean> condition) throws Exception {
            for (int i = 0; i < 300 && !edt(condition); i++)
                Thread.sleep(100);
        }

        static <T extends Window> T waitFor(Class<T> c) throws Exception {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows())
                    if (c.isInstance(w) && w.isVisible())
                        return c.cast(w);
                Thread.sleep(100);
            }
            throw new IllegalStateException("no window " + c);
        }

        static Window waitForName(String simpleName) throws Exception {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows())
                    if (w.getClass().getSimpleName().equals(simpleName) && w.isVisible())
                        return w;
                Thread.sleep(100);
            }
            throw new IllegalStateException("no window " + simpleName);
        }

        static <T extends Component> List<T> find(Component c, Class<T> type, List<T> into) {
            if (type.isInstance(c))
                into.add(type.cast(c));
            if (c instanceof JMenu)
                for (Component child : ((JMenu) c).getMenuComponents())
                    find(child, type, into);
            else if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    find(child, type, into);
            return into;
        }

        static void texts(Component c, StringBuilder into) {
            if (c instanceof javax.swing.JLabel)
                into.append(((javax.swing.JLabel) c).getText()).append('\n');
            if (c instanceof JTextComponent)
                into.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof JTable)
                for (int r = 0; r < ((JTable) c).getRowCount(); r++)
                    for (int col = 0; col < ((JTable) c).getColumnCount(); col++)
                        into.append(((JTable) c).getValueAt(r, col)).append(col + 1 < ((JTable) c).getColumnCount() ? '|' : '\n');
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    texts(child, into);
        }

        /** Clicks (later, as a user does) the button of that text in the window. */
        static void press(Container in, String text) throws Exception {
            AbstractButton button = edt(() -> {
                for (AbstractButton b : find(in, AbstractButton.class, new ArrayList<AbstractButton>()))
                    if (text.equals(b.getText()) && b.isEnabled())
                        return b;
                StringBuilder shown = new StringBuilder();
                texts(in, shown);
                throw new IllegalStateException("no button " + text + " in " + shown);
            });
            SwingUtilities.invokeLater(button::doClick);
        }

        /** Clicks the menu item of the action class (and text, if given), in menus and submenus. */
        static void click(BCAppFrame frame, Class<?> action, String text) throws Exception {
            JMenuItem item = edt(() -> {
                for (JMenuItem i : find(frame.getJMenuBar(), JMenuItem.class, new ArrayList<JMenuItem>()))
                    if (action.isInstance(i.getAction()) && (text == null || text.equals(i.getText())))
                        return i;
                throw new IllegalStateException("no menu item " + action + " " + text);
            });
            SwingUtilities.invokeLater(item::doClick);
        }

        /** Right-clicks the device of that label in the device tree and clicks the popup's item. */
        static void popup(BCAppFrame frame, String label, String item) throws Exception {
            NBTree tree = (NBTree) field(frame.getBotView(), "_tree");
            edt(() -> {
                for (int row = 0; row < tree.getRowCount(); row++)
                    tree.expandRow(row);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    Object node = ((javax.swing.tree.DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
                    if (node instanceof Device && label.equals(((Device) node).getLabel())) {
                        Rectangle r = tree.getRowBounds(row);
                        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                            InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
                        return null;
                    }
                }
                throw new IllegalStateException("no device " + label);
            });
            JMenuItem menuItem = edt(() -> {
                JPopupMenu menu = (JPopupMenu) field(tree, "_popup");
                for (JMenuItem i : find(menu, JMenuItem.class, new ArrayList<JMenuItem>()))
                    if (item.equals(i.getText()) && i.isEnabled()) {
                        menu.setVisible(false);
                        return i;
                    }
                throw new IllegalStateException("no popup item " + item + " for " + label);
            });
            SwingUtilities.invokeLater(menuItem::doClick);
        }

        static String labels(java.util.Collection<Device> devices) {
            TreeSet<String> labels = new TreeSet<String>();
            for (Device d : devices)
                labels.add(d.getLabel());
            return labels.toString();
        }

        static String bots(BCAppFrame frame) throws Exception {
            return edt(() -> {
                List<Device> bots = new ArrayList<Device>();
                for (Device d : frame.getBotView().getFilteredDevices())
                    if (d instanceof Bot)
                        bots.add(d);
                return labels(bots);
            });
        }

        static boolean userLicensed() {
            return Role.ROLE_NBC_USER.isLicensed();
        }

        static void closeAlert() throws Exception {
            JDialog alert = waitFor(AlertDialog.class);
            press(alert, NLS.tr("nbDialog.ok"));
            until(() -> !alert.isVisible());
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
            File home = new File(System.getProperty("user.home"));
            new Thread(() -> NBApp.main(new String[] { "-t", "nbc", "-p", args[2] })).start();

            // the server and the user in the server dialog
            Window choose = waitForName("ChooseServerDialog");
            edt(() -> {
                ((JTextComponent) field(choose, "_hostname")).setText("127.0.0.1");
                ((JTextComponent) field(choose, "_port")).setText(Integer.toString(port));
                ((JTextComponent) field(choose, "_user")).setText("admin");
                ((JTextComponent) field(choose, "_password")).setText("admin");
                ((AbstractButton) field(choose, "_savePassword")).setSelected(true);
                return null;
            });
            SwingUtilities.invokeLater(() -> ((com.calvator.widgets.NBDialog) choose).ok());

            // the tutorial at the first start, turned off for the next
            TutorialWizard tutorial = waitFor(TutorialWizard.class);
            until(() -> ((JTextComponent) field(tutorial, "_htmlPane")).getText().contains("<p>"));
            edt(() -> {
                OUT.setProperty("tutorial", ((JTextComponent) field(tutorial, "_htmlPane")).getText());
                ((AbstractButton) field(tutorial, "_startup")).setSelected(false);
                tutorial.dispose();
                return null;
            });
            BCAppFrame frame = waitFor(BCAppFrame.class);
            until(() -> !frame.getBotView().getDevices().isEmpty());
            Method hostLabel = NBAppFrame.class.getDeclaredMethod("getStatusBarHostLabel");
            hostLabel.setAccessible(true);
            OUT.setProperty("statusHost", edt(() -> ((javax.swing.JLabel) hostLabel.invoke(frame)).getText()));

            // the heartbeat, and a licence change the server announces
            javax.swing.JLabel heartbeat = (javax.swing.JLabel) field(frame, "heartbeatIndicator");
            until(() -> heartbeat.getText().length() > 0);
            OUT.setProperty("heartbeat", edt(heartbeat::getText));

            // a group's appliances
            edt(() -> { frame.getNavigationView().getDeviceGroupView().selectDeviceGroup("nbDeviceGroup_2"); return null; });
            until(() -> bots(frame).equals("[Oslo wiring closet]"));
            OUT.setProperty("groupOslo", bots(frame));
            edt(() -> { frame.getNavigationView().getDeviceGroupView().selectDeviceGroup("nbRootDeviceGroup"); return null; });
            until(() -> frame.getBotView().getDevices().size() > 3);

            // find device
            SwingUtilities.invokeLater(() -> new FindDeviceAction().actionPerformed(
                new ActionEvent(frame.getBotView().getControl(), ActionEvent.ACTION_PERFORMED, "")));
            JDialog prompt = waitFor(JDialog.class);
            edt(() -> { find(prompt, JTextComponent.class, new ArrayList<JTextComponent>()).get(0).setText("Oslo"); return null; });
            press(prompt, javax.swing.UIManager.getString("OptionPane.okButtonText"));
            until(() -> !frame.getBotView().getSelectedDevices().isEmpty());
            OUT.setProperty("found", edt(() -> labels(frame.getBotView().getSelectedDevices())));

            // the owner of a remote pod
            popup(frame, "Lab Pod", NLS.tr("nbc.action.findOwner.name"));
            until(() -> labels(frame.getBotView().getSelectedDevices()).equals("[Berlin server room]"));
            OUT.setProperty("owner", edt(() -> labels(frame.getBotView().getSelectedDevices())));

            // a new filter, offered in the device view
            popup(frame, "Oslo wiring closet", NLS.tr("nbc.action.filters"));
            FilterDialog filters = waitFor(FilterDialog.class);
            press(filters, NLS.tr("nbc.action.filter.new"));
            FilterCreateDialog create = waitFor(FilterCreateDialog.class);
            edt(() -> {
                Object panel = field(create, "_panel");
                ((JTextComponent) field(panel, "_nameField")).setText("Oslo only");
                ExpressionSelector expr = ((DeviceExpressionSelector) ((List<?>) field(panel, "_expressionSelectors")).get(0)).getExprSelector();
                expr.getAttributeBox().setSelectedItem(NLS.tr("nbc.inventory.location"));
                expr.getLocationBox().setSelectedItem(NLS.tr("location.CITY"));
                expr.getValueField().setText("Oslo");
                return null;
            });
            press(create, NLS.tr("nbDialog.ok"));
            JList<?> filterList = (JList<?>) field(filters, "_filterList");
            until(() -> filterList.getModel().getSize() == 1);
            edt(() -> { filters.dispose(); return null; });
            JComboBox<?> filterBox = (JComboBox<?>) field(frame.getBotView(), "_filterBox");
            until(() -> {
                for (int i = 0; i < filterBox.getItemCount(); i++)
                    if ("Oslo only".equals(filterBox.getItemAt(i).toString()))
                        return true;
                return false;
            });
            OUT.setProperty("filterListed", "true");
            edt(() -> { filterBox.setSelectedItem("Oslo only"); return null; });
            OUT.setProperty("filtered", bots(frame));
            edt(() -> { filterBox.setSelectedItem(NLS.tr("nbc.views.all")); return null; });

            // readings and pictures of an appliance's camera pod
            popup(frame, "Door Camera", NLS.tr("plugin.map.menu.viewSensors"));
            ViewReadingsDialog readings = waitFor(ViewReadingsDialog.class);
            // all the pod's sensors, not only those of the appliance's first sensor set
            JComboBox<?> sets = (JComboBox<?>) field(field(readings, "_sensorPanel"), "_sets");
            until(() -> sets.getItemCount() > 1);
            edt(() -> { sets.setSelectedIndex(0); return null; });
            StringBuilder text = new StringBuilder();
            until(() -> { text.setLength(0); texts(readings, text); return text.toString().contains("Camera Motion"); });
            OUT.setProperty("readings", text.toString());
            JTextComponent imageTime = (JTextComponent) field(field(readings, "_picsPanel"), "_imageTimeLabel");
            String noPicture = NLS.tr("plugin.viewPics.imageTime", "").substring(0, 4);
            until(() -> imageTime.getText() != null && imageTime.getText().startsWith(noPicture));
            OUT.setProperty("picture", String.valueOf(edt(imageTime::getText).startsWith(noPicture)));
            edt(() -> { readings.dispose(); return null; });

            // the web page of an IP appliance pod
            NBApp.getPreferences().put("browser", new File(home, "browser.sh").getPath());
            popup(frame, "UPS 1", NLS.tr("plugin.launchDeviceBrowser"));
            File url = new File(home, "browser.sh.url");
            for (int i = 0; i < 100 && !url.exists(); i++)
                Thread.sleep(100);

            // scan the IP appliance pod, delete it, delete the Oslo appliance
            popup(frame, "UPS 1", NLS.tr("plugin.scanDevice"));
            closeAlert();
            OUT.setProperty("scanInfo", "true");
            popup(frame, "UPS 1", NLS.tr("plugin.map.del_pod"));
            press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
            until(() -> frame.getBotView().findDeviceById("nbSNMPEnc_1@00C0B7A10001") == null);
            popup(frame, "Oslo wiring closet", NLS.tr("plugin.map.del_bot.noAccel"));
            press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
            until(() -> frame.getBotView().findDeviceById("00C0B7A10002") == null);
            OUT.setProperty("afterDeletes", edt(() -> labels(frame.getBotView().getDevices())));

            // add the appliance stand-in by its address
            popup(frame, "Berlin server room", NLS.tr("plugin.map.add_bot.bot"));
            RequestDialog add = waitFor(RequestDialog.class);
            edt(() -> {
                List<JTextComponent> fields = find(add, JTextComponent.class, new ArrayList<JTextComponent>());
                fields.get(0).setText("127.0.0.1");
                fields.get(1).setText(args[1]);
                return null;
            });
            SwingUtilities.invokeLater(add::ok);
            until(() -> frame.getBotView().getDevices().stream().anyMatch(d -> d instanceof Bot
                && ((Bot) d).getHost().getPort() == Integer.parseInt(args[1])));
            OUT.setProperty("applianceAdded", "true");

            // the server's log
            click(frame, ViewServerMessagesFrameAction.class, null);
            ServerMessageFrame log = waitFor(ServerMessageFrame.class);
            JTable logTable = (JTable) field(log, "_table");
            until(() -> logTable.getRowCount() > 0);
            StringBuilder logText = new StringBuilder();
            edt(() -> { texts(logTable, logText); log.dispose(); return null; });
            OUT.setProperty("serverLog", logText.toString());

            // users and groups; a new user with a group, and no other role as none is licensed
            click(frame, ViewAdminFrameAction.class, NLS.tr("nbc.useradmin.title"));
            AdminFrame admin = waitFor(AdminFrame.class);
            JTable groups = edt(() -> find(admin, JTable.class, new ArrayList<JTable>()).get(0));
            until(() -> groups.getRowCount() == 2);
            OUT.setProperty("groups", edt(() -> {
                TreeSet<String> names = new TreeSet<String>();
                for (int r = 0; r < groups.getRowCount(); r++)
                    names.add(groups.getValueAt(r, 0).toString());
                return names.toString();
            }));
            press(admin, NLS.tr("nbc.useradmin.button.newuser"));
            UserEditDialog user = waitFor(UserEditDialog.class);
            edt(() -> {
                Object info = field(user, "userInfoPanel");
                ((JTextComponent) field(info, "username")).setText("tech");
                ((JTextComponent) field(info, "password")).setText("tech1");
                ((JTextComponent) field(info, "password2")).setText("tech1");
                Object roles = field(user, "userRolePanel");
                ((JList<?>) field(roles, "availRoles")).setSelectedIndex(0);
                ((AbstractButton) field(roles, "_leftToRightButton")).doClick();
                return null;
            });
            press(user, NLS.tr("nbc.useradmin.button.addgroup"));
            GroupChooserDialog chooser = waitFor(GroupChooserDialog.class);
            JTable choices = (JTable) field(chooser, "groupsTable");
            until(() -> choices.getRowCount() == 2);
            edt(() -> {
                for (int r = 0; r < choices.getRowCount(); r++)
                    if (choices.getValueAt(r, 0).toString().equals("Operators"))
                        choices.setRowSelectionInterval(r, r);
                return null;
            });
            SwingUtilities.invokeLater(chooser::ok);
            until(() -> !chooser.isVisible());
            SwingUtilities.invokeLater(user::ok);
            until(() -> !user.isVisible());
            // the server administration category
            edt(() -> { admin.setSelectedCategory(NLS.tr("nbc.serveradmin.title")); return null; });
            Object serverPanel = edt(() -> ((com.calvator.widgets.CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory().getComponent());
            until(() -> ((JTextComponent) field(serverPanel, "_httpPort")).getText().length() > 0
                && ((JTextComponent) field(serverPanel, "_hostname")).getText().length() > 0);
            OUT.setProperty("serverHostname", edt(() -> ((JTextComponent) field(serverPanel, "_hostname")).getText()));
            OUT.setProperty("serverHttpPort", edt(() -> ((JTextComponent) field(serverPanel, "_httpPort")).getText()));
            // a close the device groups refuse (Yes, but Apply refuses the empty name); Tools › Admin shows the
            // same window, and the next close asks again
            edt(() -> { admin.setSelectedCategory(NLS.tr("nbc.inventory.devicegroup.admin.title")); return null; });
            Object groupPanel = edt(() -> ((com.calvator.widgets.CategoryPanel) field(admin, "_adminPanel")).getSelectedCategory().getComponent());
            until(() -> ((NBTree) field(groupPanel, "_tree")).getRowCount() > 0);
            edt(() -> { ((JTextComponent) field(groupPanel, "_label")).setText(""); return null; });
            SwingUtilities.invokeLater(((JMenuItem) field(admin, "_closeMenuItem"))::doClick);
            JDialog ask = waitFor(AlertDialog.class);
            press(ask, NLS.tr("nbDialog.yes"));
            until(() -> !ask.isVisible());
            closeAlert();
            click(frame, ViewAdminFrameAction.class, NLS.tr("nbc.inventory.devicegroup.admin.title"));
            OUT.setProperty("adminWindows", edt(() -> Long.toString(java.util.Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof AdminFrame && w.isVisible()).count())));
            SwingUtilities.invokeLater(((JMenuItem) field(admin, "_closeMenuItem"))::doClick);
            until(() -> !admin.isVisible() || java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AlertDialog && w.isVisible()));
            OUT.setProperty("askedAgain", Boolean.toString(admin.isVisible()));
            if (admin.isVisible())
                press(waitFor(AlertDialog.class), NLS.tr("nbDialog.no"));
            until(() -> !admin.isVisible());

            // the server announces a licence withdrawn; the console reloads the roles
            OUT.setProperty("userLicensedBefore", String.valueOf(userLicensed()));
            HttpHints licence = new HttpHints(new URL("http://127.0.0.1:" + port + "/standin/licence"));
            licence.addParameter("role", "nbc.user");
            Http.execute(licence).close();
            for (int i = 0; i < 100 && userLicensed(); i++)
                Thread.sleep(100);
            OUT.setProperty("userLicensedAfter", String.valueOf(userLicensed()));

            // the user tab changes the own password
            click(frame, ViewPreferencesAction.class, null);
            BCPreferencesFrame prefs = waitFor(BCPreferencesFrame.class);
            edt(() -> {
                ((JTextComponent) field(prefs, "userPassOld")).setText("admin");
                ((JTextComponent) field(prefs, "userPassNew")).setText("admin2");
                ((JTextComponent) field(prefs, "userPassConfirm")).setText("admin2");
                ((AbstractButton) field(prefs, "_okButton")).doClick();
                return null;
            });

            // about, read after the password change
            Thread.sleep(1000);
            click(frame, Class.forName("com.calvator.gui.nbc.AboutAction"), null);
            AboutDialog about = waitFor(AboutDialog.class);
            StringBuilder aboutText = new StringBuilder();
            until(() -> { aboutText.setLength(0); texts(about, aboutText); return aboutText.toString().contains("00:C0"); });
            OUT.setProperty("about", aboutText.toString());
            edt(() -> { about.dispose(); return null; });

            OUT.store(new FileOutputStream(new File(home, "report.properties")), null);
            // restart the server; the console ends
            click(frame, RebootAction.class, NLS.tr("nbc.menu.osControl.restartNBC"));
            press(waitFor(AlertDialog.class), NLS.tr("nbDialog.yes"));
            Thread.sleep(20000);
            System.exit(3);
        }
    }
}
