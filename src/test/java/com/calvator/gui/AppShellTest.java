/*
 * Prepares a temporary home with an earlier log, a log4j.properties, saved preferences, a shell
 * script used as the browser and a plug-in jar, then runs Driver in a child JVM that starts the
 * viewer, works it and stores what it saw in report.properties before leaving through File > Exit.
 * runTheViewer runs once before all tests and waits for that process. Each test then only reads
 * the shared report, the exit code and the preferences file the child left behind, so the tests
 * rest on that one run and not on each other. Driver's steps run in a fixed order because later
 * steps read state the earlier ones leave, such as the About view chosen before the Window menu's
 * titles are read.
 */
package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.util.NBConstants;
import com.calvator.widgets.FrameManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the application shell, run once in the appliance viewer as a user would: started by
 * NBApp.main in a separate JVM (its exit ends the process) with a home holding a log of an earlier
 * run, a log4j.properties and saved preferences; then the driver below works the menus and the
 * tool bar, writes what it saw to report.properties and exits through File > Exit.
 */
class AppShellTest {

    /**
     * Static, so one directory, created by JUnit before runTheViewer, serves as the child's
     * user.home and is shared by every test.
     */
    @TempDir
    static File home;
    /**
     * Filled only if the child got as far as storing report.properties; otherwise getProperty
     * returns null and the tests fail on it.
     */
    static Properties report = new Properties();
    /**
     * Exit value of the child: 0 when Exit ends the viewer's JVM, 2 when drive threw, 3 when Exit
     * had not ended it after ten seconds, or whatever a forced kill yields.
     */
    static int rc;

    @BeforeAll
    static void runTheViewer() throws Exception {
        // The tests look for the viewer's logs, log4j settings and .av.xml preferences under .isxc
        // in the home, so the seeded files are placed there.
        File isxc = new File(home, ".isxc");
        new File(isxc, "logs").mkdirs();
        Files.writeString(new File(isxc, "logs/av.txt").toPath(), "earlier run\n");
        Files.writeString(new File(isxc, "log4j.properties").toPath(), "log4j.logger.shelltest=ERROR\n");
        // connTimeout is given as 45 and the start-up test expects Http's default timeout to be
        // 45000, so the saved value counts seconds and the timeout milliseconds.
        Files.writeString(new File(isxc, ".av.xml").toPath(), "<preferences>"
            + "<entry key=\"connTimeout\">45</entry>"
            + "<entry key=\"lookAndFeel\">javax.swing.plaf.metal.MetalLookAndFeel</entry></preferences>");
        File browser = new File(home, "browser.sh");
        // a browser that writes more to its error output than a pipe holds before it takes the url
        Files.writeString(browser.toPath(), "#!/bin/sh\nhead -c 100000 /dev/zero >&2\necho \"$1\" > \"$0.url\"\n");
        // The viewer runs the script directly, so it must be executable; the script writes its
        // first argument to browser.sh.url beside itself, which the driver polls for.
        browser.setExecutable(true);

        // the viewer's plug-in module, jarred from its folder as the build does
        File plugins = new File(home, "plugins");
        plugins.mkdirs();
        // The folder is looked up relative to the working directory, first as the project root and
        // then one level up, so the test runs from either place.
        File src = new File("src/main/plugins/av");
        if (!src.isDirectory())
            src = new File("../src/main/plugins/av");
        // Entries are named relative to the folder with backslashes turned into forward slashes,
        // the separator jar paths use, so the layout inside av.jar is the same on every platform.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "av.jar")))) {
            for (Path f : Files.walk(src.toPath()).filter(Files::isRegularFile).toList()) {
                jar.putNextEntry(new JarEntry(src.toPath().relativize(f).toString().replace('\\', '/')));
                jar.write(Files.readAllBytes(f));
            }
        }

        // The child gets this JVM's class path plus the URLs of a URLClassLoader that loaded the
        // test, so Driver, the application and its libraries are all found there.
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (AppShellTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) AppShellTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        // user.home points the viewer at the seeded home and user.language=en fixes the English
        // texts the tests compare, such as window titles and the Window menu's name; -s names an
        // appliance on loopback port 1 and -p the folder holding av.jar.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Duser.language=en", "-cp", cp.toString(), Driver.class.getName(),
                "-t", "av", "-s", "http://127.0.0.1:1/", "-p", plugins.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        // Two minutes bound the whole run; on timeout the child is killed and waited for, so
        // exitValue below has a value to return.
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        rc = p.exitValue();
        File file = new File(home, "report.properties");
        if (file.exists())
            report.load(new FileInputStream(file));
        // On a failing run the child's console and the viewer's current log are printed into the
        // test output, showing where the run stopped.
        if (rc != 0)
            System.err.println(Files.readString(new File(home, "out.txt").toPath())
                + Files.readString(new File(isxc, "logs/av.txt").toPath()));
    }

    /**
     * Read after the child has exited, so it holds what the viewer last wrote, after Preferences
     * OK and after Exit.
     */
    private static String prefsSaved() throws Exception {
        return Files.readString(new File(home, ".isxc/.av.xml").toPath());
    }

    @Test
    void startUpRotatesTheLogAndAppliesTheSavedSettings() throws Exception {
        assertEquals("earlier run\n", Files.readString(new File(home, ".isxc/logs/av.previous.txt").toPath()));
        assertFalse(Files.readString(new File(home, ".isxc/logs/av.txt").toPath()).contains("earlier run"));
        // ERROR can only come from the shelltest line seeded in log4j.properties, which shows the
        // file in the home was read at start.
        assertEquals("ERROR", report.getProperty("customLogLevel"));
        assertEquals("45000", report.getProperty("timeout"));
        assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", report.getProperty("lookAndFeel"));
        // an exception the event thread does not catch reaches the application's handler
        assertTrue(report.getProperty("uncaughtHandler").startsWith(AWTExceptionHandler.class.getName()));
    }

    @Test
    void toolBarHasAButtonPerPluginThatShowsItsView() {
        // The names come in the tool bar's order, with About first, which is why the driver clicks
        // the first toggle button it finds.
        assertEquals("About,Cameras,Graphs,History,Alerts,Maps,Configuration", report.getProperty("buttons"));
        assertEquals("Appliance Viewer - About", report.getProperty("titleAfterAbout"));
        assertEquals("plugin.about", report.getProperty("pluginView"));
    }

    @Test
    void preferencesOkAppliesAndKeepsTheChanges() throws Exception {
        // Each expected value is an effect of the driver's clicks in the preferences window: text
        // off, 60 seconds turned into 60000 ms, and the 24-hour choice.
        assertEquals("false", report.getProperty("toolBarShowsText"));
        assertEquals("60000", report.getProperty("timeoutAfterPrefs"));
        // A 12-hour SimpleDateFormat pattern holds the am/pm letter a, so its absence shows the
        // 24-hour choice reached NBConstants.TIME_FORMAT.
        assertFalse(report.getProperty("timePattern").contains("a"), report.getProperty("timePattern"));
        String saved = prefsSaved();
        assertTrue(saved.contains("<entry key=\"toolBar.text\">false</entry>"), saved);
        assertTrue(saved.contains("<entry key=\"hourDisplayOverride\">24</entry>"), saved);
        assertTrue(saved.contains("<entry key=\"lookAndFeel\">javax.swing.plaf.metal.MetalLookAndFeel</entry>"), saved);
    }

    @Test
    void messageLogListsLoggedMessagesWithDetails() {
        assertTrue(report.getProperty("messageRows").contains("shell test warning"), report.getProperty("messageRows"));
        // Whitespace is collapsed to single spaces so the checks do not depend on how the details
        // pane breaks or indents its text.
        String details = report.getProperty("details shell test warning").replaceAll("\\s+", " ");
        assertTrue(details.contains("Warning") && details.contains("com.calvator.shelltest"), details);
        details = report.getProperty("details shell test failure").replaceAll("\\s+", " ");
        assertTrue(details.contains("shell test failure") && details.contains("IllegalStateException: shell test cause"), details);
        // reopened after closing, the window is a new one and is listed again
        assertEquals("true", report.getProperty("reopenedListed"));
    }

    @Test
    void helpOpensTheBundledPageInTheConfiguredBrowser() {
        assertTrue(report.getProperty("helpUrl").endsWith("/help/index.html"), report.getProperty("helpUrl"));
        String error = report.getProperty("browserError");
        // The message must name the browser path and hold no left brace, so no placeholder of a
        // message template is left unfilled.
        assertTrue(error.contains("/no/such/browser") && !error.contains("{"), error);
    }

    @Test
    void newWindowOpensASecondMainWindowListedInTheWindowMenu() {
        assertEquals("2", report.getProperty("mainWindows"));
        // Entries are numbered from 0; the first window keeps the About title the driver chose,
        // while the new one shows the bare title.
        assertEquals("0 - Appliance Viewer - About|1 - Appliance Viewer", report.getProperty("windowMenu"));
    }

    @Test
    void exitClosesTheWindowsAndSavesPreferencesAndAppliances() throws Exception {
        // 0 means Exit ended the JVM itself; the driver's own exits use 2 and 3.
        assertEquals(0, rc);
        String saved = prefsSaved();
        assertTrue(saved.contains("<entry key=\"pluginView\">plugin.about</entry>"), saved);
        // (?s) lets .* run across the file's lines; the bots list must start with the appliance
        // given by -s.
        assertTrue(saved.matches("(?s).*<list key=\"bots\">\\s*<item>127.0.0.1</item>.*"), saved);
    }

    /** Runs in the viewer's JVM. */
    public static class Driver {
        /**
         * Filled from the driver and event threads and written once to report.properties just
         * before Exit.
         */
        static final Properties OUT = new Properties();

        /**
         * Runs the callable on the event thread and waits, passing its result out through a
         * one-element array since a lambda cannot assign a local; an exception is wrapped, so
         * invokeAndWait rethrows it as an InvocationTargetException here.
         */
        static <T> T edt(Callable<T> c) throws Exception {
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

        /**
         * Reads a private field declared on exactly class c, which lets the driver reach
         * PreferencesFrame's and MessageFrame's controls; a renamed field fails with
         * NoSuchFieldException and ends the run with exit 2.
         */
        static Object field(Object o, Class<?> c, String name) throws Exception {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }

        /** Clicks the menu item whose action (or listener) is of the given class. */
        static void click(Frame frame, Class<?> action) throws Exception {
            // Only top-level components of each menu are searched, matching the item's Action or
            // any of its listeners; the first match is clicked, and when none matches the
            // exception reaches main and the run exits with 2.
            edt(() -> {
                for (int m = 0; m < ((javax.swing.JFrame) frame).getJMenuBar().getMenuCount(); m++) {
                    JMenu menu = ((javax.swing.JFrame) frame).getJMenuBar().getMenu(m);
                    for (Component c : menu.getMenuComponents()) {
                        if (c instanceof JMenuItem) {
                            JMenuItem item = (JMenuItem) c;
                            boolean match = action.isInstance(item.getAction());
                            for (ActionListener l : item.getActionListeners())
                                match |= action.isInstance(l);
                            if (match) {
                                item.doClick();
                                return null;
                            }
                        }
                    }
                }
                throw new IllegalStateException("no menu item for " + action);
            });
        }

        /**
         * Polls all windows up to 200 times 50 ms apart, about ten seconds, and returns the first
         * visible one of the class.
         */
        static <T extends Window> T waitFor(Class<T> c) throws Exception {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows())
                    if (c.isInstance(w) && w.isVisible())
                        return c.cast(w);
                Thread.sleep(50);
            }
            throw new IllegalStateException("no window " + c);
        }

        /**
         * Disposes the first visible JDialog, waiting up to about five seconds; if none shows, it
         * returns quietly and the run goes on.
         */
        static void closeDialog() throws Exception {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isVisible()) {
                        SwingUtilities.invokeAndWait(w::dispose);
                        return;
                    }
                }
                Thread.sleep(50);
            }
        }

        /**
         * Collects the texts of labels and text components depth first, one per line, so the
         * browser error can be checked whatever the dialog's layout.
         */
        static void texts(Component c, StringBuilder into) {
            if (c instanceof javax.swing.JLabel)
                into.append(((javax.swing.JLabel) c).getText()).append('\n');
            if (c instanceof JTextComponent)
                into.append(((JTextComponent) c).getText()).append('\n');
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    texts(child, into);
        }

        /**
         * Any failure prints its trace into the output the test saves as out.txt and exits with 2,
         * so the test sees a nonzero code.
         */
        public static void main(String[] args) {
            try {
                drive(args);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        static void drive(String[] args) throws Exception {
            File home = new File(System.getProperty("user.home"));
            // The driver goes on once NBApp.main returns and then waits for the main window to
            // become visible.
            NBApp.main(args);
            NBAppFrame frame = waitFor(NBAppFrame.class);
            // the appliance given with -s cannot be reached: close the error shown for it
            closeDialog();

            // Read right after start and before any preference change, these show what start-up
            // applied.
            OUT.setProperty("customLogLevel", String.valueOf(Logger.getLogger("shelltest").getLevel()));
            OUT.setProperty("timeout", String.valueOf(Http.getDefaultTimeout()));
            OUT.setProperty("lookAndFeel", UIManager.getLookAndFeel().getClass().getName());
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            OUT.setProperty("uncaughtHandler", handler == null ? "none" : handler.getClass().getName());

            // Clicking About switches the view; the title and the pluginView preference are read
            // in the same event-thread call, after the click has run.
            edt(() -> {
                List<String> names = new ArrayList<String>();
                JToggleButton about = null;
                for (Component c : frame.getToolBar().getComponents()) {
                    if (c instanceof JToggleButton) {
                        names.add(((JToggleButton) c).getText());
                        if (about == null)
                            about = (JToggleButton) c;
                    }
                }
                OUT.setProperty("buttons", String.join(",", names));
                about.doClick();
                OUT.setProperty("titleAfterAbout", frame.getTitle());
                OUT.setProperty("pluginView", NBApp.getPreferences().get("pluginView", ""));
                return null;
            });

            click(frame, ViewPreferencesAction.class);
            PreferencesFrame prefs = waitFor(PreferencesFrame.class);
            // OK comes last so the tool-bar text toggle, the 60-second timeout and the hour
            // setting, first enabled through _hourCb and then set to 24 hours, are applied and
            // saved together.
            edt(() -> {
                ((JCheckBox) field(prefs, PreferencesFrame.class, "_toolBarText")).doClick();
                ((JSpinner) field(prefs, PreferencesFrame.class, "_connTimeout")).setValue(60);
                ((AbstractButton) field(prefs, PreferencesFrame.class, "_hourCb")).doClick();
                ((AbstractButton) field(prefs, PreferencesFrame.class, "_hour24button")).doClick();
                ((AbstractButton) field(prefs, PreferencesFrame.class, "_okButton")).doClick();
                OUT.setProperty("toolBarShowsText", String.valueOf(frame.getToolBar().isShowText()));
                OUT.setProperty("timeoutAfterPrefs", String.valueOf(Http.getDefaultTimeout()));
                OUT.setProperty("timePattern", ((SimpleDateFormat) NBConstants.TIME_FORMAT).toPattern());
                return null;
            });

            // Logged before the message window opens, so both entries are already in its table;
            // the second carries a cause for the details check.
            Logger.getLogger("com.calvator.shelltest").warn("shell test warning");
            Logger.getLogger("com.calvator.shelltest").warn("shell test failure", new IllegalStateException("shell test cause"));
            click(frame, ViewMessagesAction.class);
            MessageFrame messages = waitFor(MessageFrame.class);
            edt(() -> {
                // Column 2 holds the message text; selecting each row fills the details pane,
                // which is read right after within the same event-thread call.
                JTable table = (JTable) field(messages, MessageFrame.class, "_table");
                JEditorPane details = (JEditorPane) field(messages, MessageFrame.class, "_details");
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < table.getRowCount(); i++) {
                    rows.append(table.getValueAt(i, 2)).append('|');
                    table.setRowSelectionInterval(i, i);
                    // Keyed by the message text, e.g. "details shell test warning", as the tests
                    // look it up.
                    OUT.setProperty("details " + table.getValueAt(i, 2), details.getText());
                }
                OUT.setProperty("messageRows", rows.toString());
                messages.dispose();
                return null;
            });
            click(frame, ViewMessagesAction.class);
            MessageFrame reopened = waitFor(MessageFrame.class);
            edt(() -> {
                boolean listed = false;
                for (Frame f : FrameManager.getFrames())
                    listed |= f == reopened;
                // Listed and not the same object as the disposed window shows the action built a
                // fresh frame and registered it with FrameManager.
                OUT.setProperty("reopenedListed", String.valueOf(listed && reopened != messages));
                reopened.dispose();
                return null;
            });

            // The browser preference is set directly, so the next Help click runs the script
            // written in runTheViewer.
            NBApp.getPreferences().put("browser", new File(home, "browser.sh").getPath());
            click(frame, HelpContentsAction.class);
            File url = new File(home, "browser.sh.url");
            // Waits up to about ten seconds for the script's file; the extra 200 ms lets the echo
            // finish writing before it is read.
            for (int i = 0; i < 200 && !url.exists(); i++)
                Thread.sleep(50);
            Thread.sleep(200);
            OUT.setProperty("helpUrl", Files.readString(url.toPath()).trim());
            // A path that does not exist makes the viewer show an error dialog, whose texts are
            // collected next.
            NBApp.getPreferences().put("browser", "/no/such/browser");
            click(frame, HelpContentsAction.class);
            // The start-up error dialog was already closed, so the visible JDialog found here is
            // the browser error.
            JDialog error = waitFor(JDialog.class);
            StringBuilder text = new StringBuilder();
            edt(() -> {
                texts(error, text);
                error.dispose();
                return null;
            });
            OUT.setProperty("browserError", text.toString());

            click(frame, NewWindowAction.class);
            // Polls up to about five seconds until two visible main windows exist.
            for (int i = 0; i < 100 && count() < 2; i++)
                Thread.sleep(50);
            OUT.setProperty("mainWindows", String.valueOf(count()));
            edt(() -> {
                JMenu window = null;
                // The resource text is compared with every ~ removed, as the menu's shown text
                // lacks it.
                for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
                    if (frame.getJMenuBar().getMenu(m).getText().equals(NLS.tr("menu.window").replace("~", "")))
                        window = frame.getJMenuBar().getMenu(m);
                window.setPopupMenuVisible(true);
                List<String> items = new ArrayList<String>();
                for (Component c : window.getMenuComponents())
                    if (c instanceof JMenuItem && ((JMenuItem) c).getText().matches("\\d+ - .*"))
                        items.add(((JMenuItem) c).getText());
                window.setPopupMenuVisible(false);
                OUT.setProperty("windowMenu", String.join("|", items));
                return null;
            });
            // the second window's own error for the unreachable appliance
            closeDialog();

            // Stored before Exit because Exit ends this JVM.
            OUT.store(new FileOutputStream(new File(home, "report.properties")), null);
            click(frame, ExitAction.class);
            // If Exit has not ended the process within ten seconds, exit code 3 tells the test it
            // did not.
            Thread.sleep(10000);
            System.exit(3);
        }

        /**
         * Counts visible main windows among FrameManager's frames on the event thread, so disposed
         * or hidden ones are left out.
         */
        static int count() throws Exception {
            return edt(() -> {
                int n = 0;
                for (Frame f : FrameManager.getFrames())
                    if (f instanceof NBAppFrame && f.isVisible())
                        n++;
                return n;
            });
        }
    }
}
