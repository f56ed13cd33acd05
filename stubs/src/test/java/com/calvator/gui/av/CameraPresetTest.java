package com.calvator.gui.av;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.calvator.gui.LoginDialog;
import com.calvator.gui.NBApp;
import com.calvator.gui.PluginView;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbPTZControl;
import com.calvator.plugins.av.CameraPluginView;
import com.calvator.plugins.av.SavePresetDialog;
import com.calvator.widgets.UpdatePresetDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.appliance.ApplianceServer;
import standin.appliance.ApplianceStore;
import standin.camera.CameraStandIn;

/**
 * The presets, run as a user would: the viewer, in its own JVM, shows the appliance's network
 * PTZ camera, whose remote link points at the camera stand-in run here; the camera is turned
 * left, the first preset is saved and saved again over itself, the camera is turned right and the
 * preset is picked again; then it is removed, and each time the view is reloaded from the appliance.
 */
class CameraPresetTest {

    @TempDir
    static File home;
    static CameraStandIn camera;
    static ApplianceServer appliance;
    static Properties report = new Properties();
    static int rc;

    @BeforeAll
    static void runTheViewer() throws Exception {
        camera = new CameraStandIn();
        camera.start(0);
        appliance = new ApplianceServer(new ApplianceStore(), 0);
        synchronized (appliance.getStore()) {
            StructType link = (StructType) appliance.getStore().get("nbRmtLinkCfg_2").getValue();
            link.setString("url", "http://127.0.0.1:" + camera.getPort() + "/");
            link.setUInt32("config_port", camera.getPort());
        }
        File plugins = new File("src/main/plugins/av");
        if (!plugins.isDirectory())
            plugins = new File("../src/main/plugins/av");
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        if (CameraPresetTest.class.getClassLoader() instanceof URLClassLoader)
            for (URL url : ((URLClassLoader) CameraPresetTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(url.toURI()));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Duser.language=en", "-cp", cp.toString(), Driver.class.getName(),
                "-t", "av", "-s", "http://127.0.0.1:" + appliance.getPort() + "/", "-p", plugins.getPath())
            .redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        if (!p.waitFor(180, TimeUnit.SECONDS))
            p.destroyForcibly().waitFor();
        rc = p.exitValue();
        File file = new File(home, "report.properties");
        if (file.exists())
            report.load(new FileInputStream(file));
        if (rc != 0)
            System.err.println(Files.readString(new File(home, "out.txt").toPath()));
    }

    @AfterAll
    static void stop() {
        appliance.stop();
        camera.stop();
    }

    @Test
    void savesTheFirstPresetRecallsItOnTheCameraAndRemovesIt() {
        assertEquals(0, rc);
        assertEquals("Front door", report.getProperty("presets.preset"));
        assertEquals("1", report.getProperty("presets.overwritten"));
        assertEquals("Front door", report.getProperty("presets.reloaded"));
        assertEquals("null", report.getProperty("presets.removed"));
        int saved = Integer.parseInt(report.getProperty("presets.saved"));
        assertNotEquals(saved, Integer.parseInt(report.getProperty("presets.moved")));
        assertEquals(saved, camera.getPosition()[0]);
    }

    /** Runs in the viewer's JVM. */
    public static class Driver {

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

        static Object field(Object o, String name) throws Exception {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // in the superclass
                }
            throw new NoSuchFieldException(name);
        }

        static <T extends Window> T window(Class<T> type) throws Exception {
            return until(() -> {
                for (Window w : Window.getWindows())
                    if (type.isInstance(w) && w.isShowing())
                        return type.cast(w);
                return null;
            });
        }

        /** A mouse press or release on the button, later, as a user does. */
        static void mouse(Component c, int id) {
            SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        }

        /** Holds the arrow button down until the camera has turned a little. */
        static void turn(PluginView view, String arrow, Object control) throws Exception {
            Component button = (Component) field(view, arrow);
            int start = pan(control);
            mouse(button, MouseEvent.MOUSE_PRESSED);
            for (int i = 0; i < 300 && Math.abs(pan(control) - start) < 1000; i++)
                Thread.sleep(20);
            mouse(button, MouseEvent.MOUSE_RELEASED);
            Thread.sleep(300);
        }

        /** The camera's pan, as the view's camera control reads it. */
        static int pan(Object cameraControl) throws Exception {
            Object client = field(cameraControl, "positioningControlClient1");
            Object position = client.getClass().getMethod("getPosition").invoke(client);
            Object rotation = position.getClass().getMethod("getRotation").invoke(position);
            return (Integer) rotation.getClass().getMethod("getX").invoke(rotation);
        }

        /** Picks the PTZ camera in the view's camera list. */
        static void lobby(JComboBox<?> cameras) throws Exception {
            until(() -> {
                for (int i = 0; i < cameras.getItemCount(); i++)
                    if (String.valueOf(cameras.getItemAt(i)).startsWith("Lobby Camera")) {
                        cameras.setSelectedIndex(i);
                        return true;
                    }
                return false;
            });
        }

        /** Reloads the view, as a change of view does, and gives the first preset's label it read from the appliance. */
        static String reload(PluginView view) throws Exception {
            Object loaded = edt(() -> field(view, "_controls"));
            edt(() -> { ((CameraPluginView) view).reloadView(); return null; });
            List<?> controls = until(() -> field(view, "_controls") != loaded ? (List<?>) field(view, "_controls") : null);
            return String.valueOf(((NbPTZControl) controls.get(0)).getPresetLabel("PRESET1"));
        }

        public static void main(String[] args) {
            try {
                Properties out = drive(args);
                out.store(new FileOutputStream(new File(System.getProperty("user.home"), "report.properties")), null);
                System.exit(0);
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(2);
            }
        }

        static Properties drive(String[] args) throws Exception {
            Properties out = new Properties();
            NBApp.main(args);
            AVAppFrame frame = until(() -> ((AVApp) NBApp.getInstance()).getAppFrame());
            until(() -> frame.getSelectedBotz() != null && frame.getSelectedBotz().getUser() != null);
            AbstractButton logOn = (AbstractButton) until(() -> field(frame.getAddressBar(), "_logonButton"));
            SwingUtilities.invokeLater(logOn::doClick);
            LoginDialog login = window(LoginDialog.class);
            edt(() -> {
                ((JTextComponent) field(login, "userField")).setText("admin");
                ((JTextComponent) field(login, "passField")).setText("admin");
                login.ok();
                return null;
            });
            until(() -> frame.getSelectedBotz().getUser().isAdmin());

            edt(() -> { frame.setSelectedPluginView("plugin.camera"); return null; });
            PluginView view = until(() -> frame.getSelectedPluginView() != null
                && "plugin.camera".equals(frame.getSelectedPluginView().getPlugin().getName()) ? frame.getSelectedPluginView() : null);
            JComboBox<?> cameras = (JComboBox<?>) until(() -> field(view, "_camerasComboBox"));
            lobby(cameras);
            Component set = until(() -> {
                Component b = (Component) field(view, "_presetSet");
                return b != null && b.isShowing() && b.isEnabled() && field(view, "_cameraControl") != null ? b : null;
            });
            Object control = edt(() -> field(view, "_cameraControl"));

            // turned left, saved as the first preset
            turn(view, "_left", control);
            mouse(set, MouseEvent.MOUSE_PRESSED);
            SavePresetDialog save = window(SavePresetDialog.class);
            edt(() -> {
                ((JTextComponent) field(save, "_preset")).setText("Front door");
                save.ok();
                return null;
            });
            JComboBox<?> presets = (JComboBox<?>) field(view, "_preset");
            out.setProperty("presets.preset", until(() -> presets.getItemCount() == 1 ? String.valueOf(presets.getItemAt(0)) : null));
            out.setProperty("presets.saved", String.valueOf(pan(control)));

            // saved again over it: the name typed first stays in the field when the existing preset is chosen
            mouse(set, MouseEvent.MOUSE_PRESSED);
            SavePresetDialog again = window(SavePresetDialog.class);
            edt(() -> {
                ((JTextComponent) field(again, "_preset")).setText("Front door");
                ((AbstractButton) field(again, "_existingButton")).setSelected(true);
                return null;
            });
            SwingUtilities.invokeLater(again::ok);
            until(() -> !again.isShowing());
            Thread.sleep(500);
            out.setProperty("presets.overwritten", edt(() -> String.valueOf(((StructType) field(view, "_presetMap")).size())));

            // turned right, then the preset picked again
            turn(view, "_right", control);
            out.setProperty("presets.moved", String.valueOf(pan(control)));
            edt(() -> {
                presets.setSelectedIndex(-1);
                presets.setSelectedIndex(0);
                return null;
            });

            // reloaded, the preset is read back; removed (Edit...) and reloaded, it stays removed
            out.setProperty("presets.reloaded", reload(view));
            lobby(cameras);
            until(() -> presets.getItemCount() == 1 && field(view, "_cameraControl") != null);
            mouse((Component) field(view, "_presetEdit"), MouseEvent.MOUSE_PRESSED);
            UpdatePresetDialog edit = window(UpdatePresetDialog.class);
            mouse((Component) field(edit, "_removeButton"), MouseEvent.MOUSE_PRESSED);
            until(() -> edit.getPresetMap().isEmpty());
            edt(() -> { edit.ok(); return null; });
            until(() -> presets.getItemCount() == 0);
            out.setProperty("presets.removed", reload(view));
            return out;
        }
    }
}
