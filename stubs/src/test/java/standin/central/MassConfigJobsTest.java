package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.gui.NBApp;
import com.calvator.gui.TutorialWizard;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.Severity;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.NbUserSecurity;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.plugins.nbc.massconfig.MassConfigTarget;
import com.calvator.widgets.ControlPanel;
import com.calvator.widgets.FixedColumnTable;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import standin.appliance.ApplianceStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's mass-configuration jobs on the two appliances of the central-server stand-in, run
 * as a user would: NBApp -t nbc in its own JVM, the Configuration view, an item, both rows, Edit.
 * The driver writes what it saw to report.properties; the stand-in's appliances show what was written.
 */
class MassConfigJobsTest {

    @TempDir
    static File home;
    static CentralServer server;
    static Properties report = new Properties();
    static int rc;

    @BeforeAll
    static void runTheConsole() throws Exception {
        server = new CentralServer(CentralServer.load(), 0);
        server.start();
        File plugins = new File("src/main/plugins/nbc");
        if (!plugins.isDirectory())
            plugins = new File("../src/main/plugins/nbc");
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (MassConfigJobsTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) MassConfigJobsTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-Duser.home=" + home, "-Duser.language=en",
                "-cp", cp.toString(), Driver.class.getName(), Integer.toString(server.getPort()), plugins.getAbsolutePath())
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
    static void stopTheServer() {
        server.stop();
    }

    /** The store of the stand-in's appliance of that id. */
    @SuppressWarnings("unchecked")
    static ApplianceStore store(String botId) throws Exception {
        Field transport = CentralServer.class.getDeclaredField("_appliances");
        transport.setAccessible(true);
        Field stores = ApplianceTransport.class.getDeclaredField("_stores");
        stores.setAccessible(true);
        return ((Map<?, ApplianceStore>) stores.get(transport.get(server))).get(botId);
    }

    @Test
    void theConsoleRunsEveryJobToItsEnd() {
        assertEquals(0, rc);
    }

    @Test
    void aUserAddedInTheUsersEditorReachesBothAppliances() throws Exception {
        for (String bot : Driver.BOTS) {
            List<String> ids = new ArrayList<String>();
            for (Variable user : store(bot).getVariables("nbUser"))
                ids.add(((NbUser) user).getUserId());
            assertTrue(ids.contains("tech"), bot + " " + ids);
            assertEquals(Severity.ERROR, ((NbUserSecurity) store(bot).get("nbUserSecurity")).getLoginFailureSeverity(), bot);
        }
    }

    @Test
    void aThresholdAddedByTheWizardIsEditedOnBothAppliances() throws Exception {
        for (String bot : Driver.BOTS) {
            List<String> thresholds = new ArrayList<String>();
            for (NbPolicyBlock block : RaptorParser.parseVariableSet(store(bot).toXml()).getVariableList(NbPolicyBlock.class))
                thresholds.add(block.getStringValue("nbSensorID") + " " + block.getParameter("threshold").getSetting().getStringValue());
            assertEquals("[nbTemp_base 42, nbTemp_pod1 35]", new TreeSet<String>(thresholds).toString(), bot);
        }
    }

    /** About shows one appliance at a time */
    @Test
    void theAboutViewShowsEachAppliancesProductData() {
        for (String bot : Driver.BOTS)
            assertTrue(report.getProperty("about." + bot, "").contains("SN0000001"), bot + " " + report.getProperty("about." + bot));
    }

    @Test
    void eachAppliancesPortTakesTheLabelGivenForIt() throws Exception {
        for (String bot : Driver.BOTS) {
            assertEquals("Door " + bot, store(bot).get("nbDINPort_pod1_1").getLabel());
            for (String outlet : new String[] { "1", "2" })
                assertEquals("Outlet " + outlet + " " + bot, store(bot).get("nbRelayOutPort_pdu1_" + outlet).getLabel());
        }
    }

    /** The crawlers of the one appliance, the device scanner of the other */
    @Test
    void theModifiedIpDeviceKeepsItsCrawlerAndTakesItsLabel() throws Exception {
        for (String bot : Driver.BOTS) {
            assertEquals("UPS " + bot, store(bot).get("nbSNMPEnc_1").getLabel());
            List<String> hosts = new ArrayList<String>();
            for (Variable crawler : store(bot).getVariables("nbCrawledObject"))
                hosts.add(crawler.getId() + " " + ((NbCrawledObject) crawler).getHost());
            assertEquals("[nbCrawledObject_1 127.0.0.1, nbCrawledObject_Default ]", new TreeSet<String>(hosts).toString());
        }
    }

    @Test
    void eachAppliancesIpmiDeviceTakesTheLabelGivenForIt() throws Exception {
        for (String bot : Driver.BOTS) {
            assertEquals("BMC " + bot, store(bot).get("nbIPMIEnc_1").getLabel());
            assertEquals(600, ((NbIPMICfg) store(bot).get("nbIPMICfg_1")).getScanInterval());
        }
    }

    @Test
    void twoActionsAddedTogetherAreEditedEachOnItsAppliance() throws Exception {
        for (String bot : Driver.BOTS) {
            List<String> actions = new ArrayList<String>();
            for (NbAlertAction action : RaptorParser.parseVariableSet(store(bot).toXml()).getVariableList(NbAlertAction.class))
                actions.add(action.getLabel() + " " + action.getParameter("to").getSetting().getStringValue());
            assertEquals("[Day shift day@example.com, E-mail operators ops@example.com]", new TreeSet<String>(actions).toString(), bot);
        }
    }

    /** Runs in the console's JVM; ConsoleShellTest.Driver's helpers find and work the windows. */
    public static class Driver extends ConsoleShellTest.Driver {
        static final String[] BOTS = { "00C0B7A10001", "00C0B7A10002" };
        static final Properties OUT = new Properties();

        public static void main(String[] args) {
            try {
                drive(Integer.parseInt(args[0]), args[1]);
                OUT.store(new FileOutputStream(new File(System.getProperty("user.home"), "report.properties")), null);
                System.exit(0);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        /** Waits until the condition holds (up to 30 s), or fails. */
        static void until(Callable<Boolean> condition) throws Exception {
            ConsoleShellTest.Driver.until(condition);
            if (!edt(condition))
                throw new IllegalStateException("timed out");
        }

        /** Logs in as admin and opens the Configuration view. */
        static BCAppFrame login(int port, String plugins) throws Exception {
            new Thread(() -> NBApp.main(new String[] { "-t", "nbc", "-p", plugins })).start();
            Window choose = waitForName("ChooseServerDialog");
            edt(() -> {
                ((JTextComponent) field(choose, "_hostname")).setText("127.0.0.1");
                ((JTextComponent) field(choose, "_port")).setText(Integer.toString(port));
                ((JTextComponent) field(choose, "_user")).setText("admin");
                ((JTextComponent) field(choose, "_password")).setText("admin");
                return null;
            });
            SwingUtilities.invokeLater(() -> ((NBDialog) choose).ok());
            Window tutorial = waitFor(TutorialWizard.class);
            edt(() -> { tutorial.dispose(); return null; });
            BCAppFrame frame = waitFor(BCAppFrame.class);
            until(() -> !frame.getBotView().getDevices().isEmpty());
            edt(() -> { frame.setSelectedPluginView("plugin.massconfig"); return null; });
            until(() -> frame.getSelectedPluginView() != null && field(frame.getSelectedPluginView(), "_filteredDevices") != null);
            return frame;
        }

        /** Opens the item of that key in the view's grid and waits for its rows (of all tabs) to be read. */
        static MassConfigDialog open(BCAppFrame frame, String grid, String key, int rows) throws Exception {
            ControlPanel cp = (ControlPanel) field(frame.getSelectedPluginView(), grid);
            edt(() -> {
                JList<?> list = (JList<?>) field(cp, "_list");
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (list.getModel().getElementAt(i).toString().equals(NLS.tr(key)))
                        list.setSelectedIndex(i);
                return null;
            });
            SwingUtilities.invokeLater(((AbstractButton) field(cp, "_openMI"))::doClick);
            MassConfigDialog dialog = waitFor(MassConfigDialog.class);
            until(() -> {
                @SuppressWarnings("unchecked")
                List<List<MassConfigDataContainer>> bots = (List<List<MassConfigDataContainer>>) field(dialog, "_bots");
                return bots != null && bots.stream().mapToInt(List::size).sum() == rows
                    && bots.stream().allMatch(tab -> tab.stream().allMatch(MassConfigDataContainer::hasValidData));
            });
            return dialog;
        }

        /** Selects the rows of the containers that match (on the tab shown) and presses the button of that text. */
        static void pressOn(MassConfigDialog dialog, Predicate<MassConfigDataContainer> rows, String button) throws Exception {
            edt(() -> {
                JComboBox<?> tabs = (JComboBox<?>) field(dialog, "_cardSelector");
                FixedColumnTable table = ((FixedColumnTable[]) field(dialog, "_raptorBotTable"))[tabs == null ? 0 : tabs.getSelectedIndex()];
                table.clearSelection();
                for (int row = 0; row < table.getRowCount(); row++)
                    if (rows.test((MassConfigDataContainer) table.getSortedModel().get(row)))
                        table.getSelectionModel().addSelectionInterval(row, row);
                return null;
            });
            press(dialog, button);
        }

        /** Edits the rows that match: the edit window, once the edit has been made in it. */
        static Window edit(MassConfigDialog dialog, Predicate<MassConfigDataContainer> rows) throws Exception {
            pressOn(dialog, rows, NLS.tr("nbc.admin.edit"));
            return waitForName("ConfigSubDialog");
        }

        /** Presses OK in the edit window and waits until the rows are written and read again. */
        static void written(MassConfigDialog dialog, Window edit) throws Exception {
            press(edit, NLS.tr("nbDialog.ok"));
            until(() -> !edit.isVisible());
            until(() -> !dialog.isBusy());
        }

        static void close(MassConfigDialog dialog) throws Exception {
            press(dialog, NLS.tr("nbc.admin.close"));
            until(() -> !dialog.isVisible());
        }

        static void drive(int port, String plugins) throws Exception {
            BCAppFrame frame = login(port, plugins);
            addThreshold(frame);
            addUser(frame);
            readAbout(frame);
            labelPorts(frame);
            labelIpDevice(frame, "plugin.massconfig.crawlers", BOTS[0]);
            labelIpDevice(frame, "plugin.massconfig.scanner", BOTS[1]);
            labelIpmiDevice(frame);
            addAlertAction(frame);
        }

        /** A user added, and the login-failure severity set, on both appliances at once. */
        static void addUser(BCAppFrame frame) throws Exception {
            MassConfigDialog users = open(frame, "_botPanel", "config.user", 2);
            Window edit = edit(users, c -> true);
            press(edit, NLS.tr("config.user.add"));
            Window user = waitForName("UserEditDialog");
            edt(() -> {
                ((JTextComponent) field(user, "_name")).setText("Technician");
                ((JTextComponent) field(user, "_userId")).setText("tech");
                ((JTextComponent) field(user, "_passwd")).setText("tech1");
                ((JTextComponent) field(user, "_passwdConfirm")).setText("tech1");
                ((JComboBox<?>) field(user, "_privCombo")).setSelectedIndex(1);
                return null;
            });
            press(user, NLS.tr("nbDialog.ok"));
            until(() -> !user.isVisible());
            edt(() -> {
                ((JComboBox<?>) field(field(field(edit, "_configPanel"), "raptorUserConfig"), "_severity")).setSelectedItem(Severity.ERROR);
                return null;
            });
            written(users, edit);
            close(users);
        }

        /** Shows the tab of that title. */
        static void tab(MassConfigDialog dialog, String title) throws Exception {
            edt(() -> {
                JComboBox<?> tabs = (JComboBox<?>) field(dialog, "_cardSelector");
                for (int i = 0; i < tabs.getItemCount(); i++)
                    if (title.equals(tabs.getItemAt(i).toString()))
                        tabs.setSelectedIndex(i);
                return null;
            });
        }

        /** Selects, once listed, the rows of the wizard page that match, and goes on. */
        static void pick(Window wizard, String page, Predicate<MassConfigTarget> rows) throws Exception {
            Object panel = field(wizard, page);
            until(() -> ((JTable) field(panel, "_table")).getRowCount() > 0);
            edt(() -> {
                JTable table = (JTable) field(panel, "_table");
                for (int row = 0; row < table.getRowCount(); row++)
                    if (rows.test((MassConfigTarget) ((NBTableModel) field(panel, "_model")).get(row)))
                        table.addRowSelectionInterval(row, row);
                return null;
            });
            press(wizard, NLS.tr("nbWizard.next"));
        }

        /** Sets the threshold's first number (its maximum). */
        static void maximum(Window in, double value) throws Exception {
            edt(() -> { find(in, NBSpinner.class, new ArrayList<NBSpinner>()).get(0).setValue(value); return null; });
        }

        /** A threshold added by the wizard to both appliances' temperature sensors of the one pod, then both edited. */
        static void addThreshold(BCAppFrame frame) throws Exception {
            MassConfigDialog thresholds = open(frame, "_podPanel", "plugin.massconfig.temp", 2);
            tab(thresholds, "Above Maximum");
            press(thresholds, NLS.tr("plugin.massconfig.add"));
            Window add = waitForName("MassConfigAddThreshDialog");
            pick(add, "_targetsPanel", t -> true);
            pick(add, "_sensorsPanel", t -> ((Variable) t.getAttribute()).getId().equals("nbTemp_base"));
            maximum(add, 40);
            press(add, NLS.tr("nbWizard.finish"));
            until(() -> !add.isVisible());
            until(() -> !thresholds.isBusy());
            close(thresholds);
            MassConfigDialog added = open(frame, "_podPanel", "plugin.massconfig.temp", 4);
            tab(added, "Above Maximum");
            Window edit = edit(added, c -> c.getAttribute().toString().contains("nbTemp_base"));
            maximum(edit, 42);
            written(added, edit);
            close(added);
        }

        /** The about view of each appliance. */
        static void readAbout(BCAppFrame frame) throws Exception {
            MassConfigDialog about = open(frame, "_botPanel", "plugin.massconfig.about", 2);
            for (String bot : BOTS) {
                pressOn(about, c -> c.getBotId().equals(bot), NLS.tr("plugin.massconfig.view"));
                Window view = waitForName("ConfigSubDialog");
                StringBuilder text = new StringBuilder();
                edt(() -> { texts(view, text); return null; });
                OUT.setProperty("about." + bot, text.toString());
                press(view, NLS.tr("nbDialog.close"));
                until(() -> !view.isVisible());
            }
            close(about);
        }

        /** The label of a port of each appliance's sensor pod, and of its PDU's outlets. */
        static void labelPorts(BCAppFrame frame) throws Exception {
            MassConfigDialog ports = open(frame, "_botPanel", "plugin.massconfig.portSettings", 4);
            for (String bot : BOTS) {
                Window edit = edit(ports, c -> c.getBotId().equals(bot) && "nbHawkEnc_1".equals(c.getReadRequester().getRequestKey()));
                edt(() -> {
                    Object row = ((List<?>) field(field(field(edit, "_configPanel"), "_portEditPanel"), "_portRows")).get(0);
                    ((JTextComponent) field(row, "_label")).setText("Door " + bot);
                    return null;
                });
                written(ports, edit);
                Window pdu = edit(ports, c -> c.getBotId().equals(bot) && "nbPowerCtlEnc_1".equals(c.getReadRequester().getRequestKey()));
                edt(() -> {
                    for (Object row : (List<?>) field(field(field(pdu, "_configPanel"), "_portEditPanel"), "_portRows"))
                        ((JTextComponent) field(row, "_label")).setText(((Variable) field(row, "_port")).getStringValue("nbDefLabel") + " " + bot);
                    return null;
                });
                written(ports, pdu);
            }
            close(ports);
        }

        /** The label of the pod of an IP device, modified in the crawlers (or device scanner) of its appliance. */
        static void labelIpDevice(BCAppFrame frame, String item, String bot) throws Exception {
            MassConfigDialog crawlers = open(frame, "_botPanel", item, 1);
            Window edit = edit(crawlers, c -> true);
            edt(() -> {
                ((JTable) field(field(edit, "_configPanel"), "_raptorTable")).setRowSelectionInterval(0, 0);
                return null;
            });
            press(edit, NLS.tr("varTablePanel.edit"));
            VariableEditDialog modify = waitFor(VariableEditDialog.class);
            edt(() -> {
                ((JTextComponent) field(field(modify.getVariableEditPanel(), "ui"), "_label")).setText("UPS " + bot);
                return null;
            });
            press(modify, NLS.tr("nbDialog.ok"));
            until(() -> !modify.isVisible());
            written(crawlers, edit);
            close(crawlers);
        }

        /** Fills in the action's name, address and first severity. */
        static void action(Object alertAction, String name, String to) throws Exception {
            ((JTextComponent) field(alertAction, "_actionName")).setText(name);
            ((AbstractButton[]) field(alertAction, "_severities"))[0].setSelected(true);
            ((JTextComponent) field(((Object[]) field(alertAction, "_elements"))[0], "_field")).setText(to);
        }

        /** An e-mail action added to both appliances, then both edited together. */
        static void addAlertAction(BCAppFrame frame) throws Exception {
            MassConfigDialog actions = open(frame, "_podPanel", "plugin.massconfig.alertAction", 2);
            edt(() -> { ((JComboBox<?>) field(actions, "_cardSelector")).setSelectedIndex(1); return null; });
            press(actions, NLS.tr("plugin.massconfig.add"));
            Window add = waitForName("MassConfigAddActionDialog");
            edt(() -> {
                JTable targets = (JTable) field(field(add, "_targetsPanel"), "_table");
                targets.setRowSelectionInterval(0, targets.getRowCount() - 1);
                return null;
            });
            press(add, NLS.tr("nbWizard.next"));
            until(() -> field(field(add, "_configPanel"), "_action") != null && field(field(field(add, "_configPanel"), "_action"), "_actionName") != null);
            edt(() -> { action(field(field(add, "_configPanel"), "_action"), "Night shift", "night@example.com"); return null; });
            press(add, NLS.tr("nbWizard.finish"));
            until(() -> !add.isVisible());
            until(() -> ((List<?>) ((List<?>) field(actions, "_bots")).get(1)).size() == 4);
            Window edit = edit(actions, c -> !"nbAlertAct_email1".equals(c.getAttribute()));
            edt(() -> { action(field(field(edit, "_configPanel"), "_alertAction"), "Day shift", "day@example.com"); return null; });
            written(actions, edit);
            close(actions);
        }

        /** The label and scan interval of each appliance's IPMI device. */
        static void labelIpmiDevice(BCAppFrame frame) throws Exception {
            MassConfigDialog ipmi = open(frame, "_botPanel", "config.ipmi", 2);
            for (String bot : BOTS) {
                Window edit = edit(ipmi, c -> c.getBotId().equals(bot));
                edt(() -> {
                    ((JTable) field(field(edit, "_configPanel"), "_ipmiDevicesTable")).setRowSelectionInterval(0, 0);
                    return null;
                });
                press(edit, NLS.tr("config.ipmi.edit"));
                VariableEditDialog device = waitFor(VariableEditDialog.class);
                edt(() -> {
                    ((JTextComponent) field(device.getVariableEditPanel(), "_label")).setText("BMC " + bot);
                    ((NBSpinner) field(device.getVariableEditPanel(), "_scanInterval")).setIntValue(10);
                    return null;
                });
                press(device, NLS.tr("nbDialog.ok"));
                until(() -> !device.isVisible());
                written(ipmi, edit);
            }
            close(ipmi);
        }
    }
}
