package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.central.ConsoleShellTest.Driver.edt;
import static standin.central.ConsoleShellTest.Driver.field;

import com.calvator.gui.NBApp;
import com.calvator.gui.ViewPreferencesAction;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPreferencesFrame;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's certificate import and preferences, run as a user would: NBApp -t nbc in its own
 * JVM against the central-server stand-in run here. In the server dialog the SSL certificates
 * button opens the keystore window, where a certificate made with keytool is pasted in and listed;
 * after logging in, the User tab of the preferences is given a wrong current password, then the
 * right one.
 */
class ConsoleCertificatesAndPreferencesTest {

    @TempDir
    static File home;
    static CentralServer server;
    static CentralModel model;
    static Properties report = new Properties();
    static Process console;

    @BeforeAll
    static void runTheConsole() throws Exception {
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        File keys = new File(home, "keys.p12"), cert = new File(home, "cert.pem");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "t", "-dname",
            "CN=console-test.example,O=Test Org", "-validity", "2", "-keystore", keys.getPath(), "-storepass", "changeit")
            .inheritIO().start().waitFor());
        assertEquals(0, new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "t", "-keystore", keys.getPath(),
            "-storepass", "changeit", "-file", cert.getPath()).inheritIO().start().waitFor());
        // the plug-in module's folder, which NBApp takes as a module since it holds META-INF
        File plugins = new File("src/main/plugins/nbc");
        if (!plugins.isDirectory())
            plugins = new File("../src/main/plugins/nbc");
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (ConsoleCertificatesAndPreferencesTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) ConsoleCertificatesAndPreferencesTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        console = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-opens", "java.base/java.util=ALL-UNNAMED", "-Duser.home=" + home, "-Duser.language=en",
                "-cp", cp.toString(), Driver.class.getName(), Integer.toString(server.getPort()),
                plugins.getPath(), cert.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        // the console stays up once it has reported, so that its last request can end
        File file = new File(home, "report.properties");
        for (int i = 0; i < 1800 && console.isAlive() && !file.exists(); i++)
            Thread.sleep(100);
        if (file.exists())
            report.load(new FileInputStream(file));
        else
            System.err.println(Files.readString(new File(home, "out.txt").toPath()));
    }

    @AfterAll
    static void stop() throws Exception {
        console.destroyForcibly().waitFor();
        server.stop();
    }

    @Test
    void importsACertificateThroughTheServerDialog() {
        assertTrue(report.getProperty("certificates.added").contains("console-test.example|Test Org"), report.getProperty("certificates.added"));
        assertTrue(report.getProperty("certificates.reopened").contains("console-test.example|Test Org"), report.getProperty("certificates.reopened"));
    }

    @Test
    void keepsThePreferencesOpenAfterAWrongPasswordAndSavesAfterTheRightOne() throws Exception {
        assertTrue(report.getProperty("preferences.message").contains("The current password is not correct."), report.getProperty("preferences.message"));
        assertEquals("true", report.getProperty("preferences.openAfterMistake"));
        for (int i = 0; i < 300 && !"admin2".equals(model.findUser("admin").getPassword()); i++)
            Thread.sleep(100);
        assertEquals("admin2", model.findUser("admin").getPassword());
    }

    /** Runs in the console's JVM. */
    public static class Driver {
        static final Properties OUT = new Properties();

        /** Waits until the condition, checked on the event thread, gives a value. */
        static <T> T until(Callable<T> c) throws Exception {
            for (int i = 0; i < 300; i++) {
                T t = edt(c);
                if (t != null && !Boolean.FALSE.equals(t))
                    return t;
                Thread.sleep(100);
            }
            throw new IllegalStateException("timed out");
        }

        static Window window(String simpleName) throws Exception {
            return until(() -> {
                for (Window w : Window.getWindows())
                    if (w.getClass().getSimpleName().equals(simpleName) && w.isShowing())
                        return w;
                return null;
            });
        }

        static <T> T find(Component c, Class<T> type, String text) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
            for (Component child : children) {
                T t = find(child, type, text);
                if (t != null)
                    return t;
            }
            return null;
        }

        /** Clicks the button later, as a user does, so that a modal window it opens does not block. */
        static void press(Component in, String text) throws Exception {
            AbstractButton b = until(() -> find(in, AbstractButton.class, text));
            SwingUtilities.invokeLater(b::doClick);
        }

        static String texts(Component c) {
            StringBuilder b = new StringBuilder(c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() + "\n" : "");
            if (c instanceof Container)
                for (Component child : ((Container) c).getComponents())
                    b.append(texts(child));
            return b.toString();
        }

        static String rows(Window keyStore) throws Exception {
            JTable t = find(keyStore, JTable.class, null);
            StringBuilder b = new StringBuilder();
            for (int r = 0; r < t.getRowCount(); r++)
                b.append(t.getValueAt(r, 0)).append('|').append(t.getValueAt(r, 1)).append('\n');
            return b.toString();
        }

        public static void main(String[] args) {
            try {
                drive(args);
                File tmp = new File(System.getProperty("user.home"), "report.tmp");
                OUT.store(new FileOutputStream(tmp), null);
                tmp.renameTo(new File(tmp.getParentFile(), "report.properties"));
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        static void drive(String[] args) throws Exception {
            new Thread(() -> NBApp.main(new String[] { "-t", "nbc", "-p", args[1] })).start();

            // the server dialog's certificates button, a pasted certificate, listed again from disk
            Window choose = window("ChooseServerDialog");
            press(choose, NLS.tr("loginDialog.sslCerts"));
            Window keyStore = window("KeyStoreDialog");
            press(keyStore, NLS.tr("nbc.ssl.cert.add"));
            Window add = window("AddCertDialog");
            String pem = Files.readString(new File(args[2]).toPath());
            edt(() -> { ((JTextComponent) field(field(add, "certPage"), "_textArea")).setText(pem); return null; });
            press(add, NLS.tr("nbDialog.ok"));
            press(window("AlertDialog"), NLS.tr("nbDialog.ok"));
            OUT.setProperty("certificates.added", until(() -> rows(keyStore).length() > 0 ? rows(keyStore) : null));
            press(keyStore, NLS.tr("nbDialog.ok"));
            until(() -> !keyStore.isShowing());
            press(choose, NLS.tr("loginDialog.sslCerts"));
            Window reopened = window("KeyStoreDialog");
            OUT.setProperty("certificates.reopened", edt(() -> rows(reopened)));
            press(reopened, NLS.tr("nbDialog.ok"));
            until(() -> !reopened.isShowing());

            edt(() -> {
                ((JTextComponent) field(choose, "_hostname")).setText("127.0.0.1");
                ((JTextComponent) field(choose, "_port")).setText(args[0]);
                ((JTextComponent) field(choose, "_user")).setText("admin");
                ((JTextComponent) field(choose, "_password")).setText("admin");
                return null;
            });
            SwingUtilities.invokeLater(() -> ((NBDialog) choose).ok());
            Window tutorial = window("TutorialWizard");
            edt(() -> { tutorial.dispose(); return null; });
            BCAppFrame frame = (BCAppFrame) window("BCAppFrame");

            // a wrong current password keeps the window open; the right one saves and closes it
            JMenuItem item = until(() -> {
                for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
                    for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
                        if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof ViewPreferencesAction)
                            return (JMenuItem) c;
                return null;
            });
            SwingUtilities.invokeLater(item::doClick);
            BCPreferencesFrame prefs = (BCPreferencesFrame) window("BCPreferencesFrame");
            edt(() -> {
                ((JTextComponent) field(prefs, "userPassOld")).setText("wrong");
                ((JTextComponent) field(prefs, "userPassNew")).setText("admin2");
                ((JTextComponent) field(prefs, "userPassConfirm")).setText("admin2");
                return null;
            });
            press(prefs, NLS.tr("nbDialog.ok"));
            AlertDialog alert = (AlertDialog) window("AlertDialog");
            OUT.setProperty("preferences.message", edt(() -> texts(alert)));
            press(alert, NLS.tr("nbDialog.ok"));
            until(() -> !alert.isShowing());
            OUT.setProperty("preferences.openAfterMistake", String.valueOf(edt(prefs::isShowing)));
            edt(() -> { ((JTextComponent) field(prefs, "userPassOld")).setText("admin"); return null; });
            press(prefs, NLS.tr("nbDialog.ok"));
            until(() -> !prefs.isShowing());
        }
    }
}
