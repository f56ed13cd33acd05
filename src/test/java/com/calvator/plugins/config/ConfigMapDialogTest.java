/*
 * Two tests on ConfigMapDialog. The first runs a RequesterListWorker whose MapWriteRequester
 * targets a refused port, then expects the dialog not to report OK. The second parses a variable
 * set that gives file and map capabilities, and writes it into the dialog's private fields. It
 * calls the private background handler on the event thread and drives the picture chooser and the
 * alert it opens from the test thread. It then checks that the chosen image was not kept and the
 * image format is still png.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.RequesterListWorker;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.parser.variable.NbMapCapabilities;
import com.calvator.parser.variable.NbStaticMap;
import com.calvator.request.MapWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.PictureChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map editor's OK and background steps. */
class ConfigMapDialogTest {

    @Test
    void aFailedMapWriteOnOkKeepsTheDialogOpen() throws Exception {
        int port;
        // The socket is closed once its free port is known, so the map write cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        HostImpl gone = new HostImpl("127.0.0.1", "", port, false, false);
        ConfigMapDialog dialog = new ConfigMapDialog(null);
        RequesterListWorker worker = new RequesterListWorker(dialog, dialog);
        worker.setUserObject("okpressed");
        worker.add(new MapWriteRequester(gone, new NbStaticMap("Room", null, "png", 640, 480)));
        worker.doJob();
        // Runs whatever the worker queued on the event thread before isOk is read.
        SwingUtilities.invokeAndWait(() -> { });

        assertFalse(dialog.isOk());
    }

    private static Field field(String name) throws Exception {
        Field f = ConfigMapDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Depth-first search for the first component of the given type, or null.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Checks the visible windows every 100 ms, up to 300 times, and returns the first non-null
     * pick; after about 30 seconds it fails.
     */
    private static <T> T shown(Function<Window, T> pick) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) {
                T found = w.isVisible() ? pick.apply(w) : null;
                if (found != null)
                    return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window shown");
    }

    @Test
    void anImageRefusedForFileSpaceIsNotKeptForOk(@TempDir Path dir) throws Exception {
        File gif = dir.resolve("room.gif").toFile();
        // A 20 by 20 RGB image written as GIF is the file the chooser will pick.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "gif", gif);
        // The file capabilities set maxtotalsize to 100 and curtotalsize to 90, values that lead
        // the dialog to refuse the chosen image with an alert.
        VariableSet set = RaptorParser.parseVariableSet("<variable-set timestamp=\"1\">"
            + "<variable varid=\"nbFileObjCapabilities\" classpath=\"/nbFileObjCapabilities\"><struct-val>"
            + "<struct-element fieldid=\"maxtotalsize\"><u32-val>100</u32-val></struct-element>"
            + "<struct-element fieldid=\"curtotalsize\"><u32-val>90</u32-val></struct-element></struct-val></variable>"
            + "<variable varid=\"nbMapCapabilities\" classpath=\"/nbMapCapabilities\"><struct-val>"
            + "<struct-element fieldid=\"max_pixels\"><u32-val>786432</u32-val></struct-element></struct-val></variable>"
            + "</variable-set>");
        ConfigMapDialog dialog = new ConfigMapDialog(null);
        field("_fileCapabilities").set(dialog, set.getVariable(NbFileObjCapabilities.class));
        field("_mapCapabilities").set(dialog, set.getVariable(NbMapCapabilities.class));
        field("_imageFormat").set(dialog, "png");
        Method background = ConfigMapDialog.class.getDeclaredMethod("_background_actionPerformed", ActionEvent.class);
        background.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater, not invokeAndWait: the handler stays inside the modal chooser and alert, so
        // the test thread must remain free to drive them.
        SwingUtilities.invokeLater(() -> {
            try {
                background.invoke(dialog, (ActionEvent) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Counting down in finally releases the wait even if the handler throws.
                done.countDown();
            }
        });

        PictureChooser chooser = shown(w -> find(w, PictureChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(gif);
            // approveSelection acts as if the user pressed the chooser's approve button.
            chooser.approveSelection();
        });
        AlertDialog tooBig = shown(w -> w instanceof AlertDialog ? (AlertDialog) w : null);
        SwingUtilities.invokeAndWait(tooBig::dispose);
        // Waits up to 30 seconds for the handler to return before its fields are read.
        done.await(30, TimeUnit.SECONDS);

        assertNull(field("_rawImageData").get(dialog));
        // The format stays the png written earlier, even though a GIF was chosen.
        assertEquals("png", field("_imageFormat").get(dialog));
    }
}
