package com.calvator.plugins.nbc.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.alert.Alert;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.Http;
import com.calvator.request.nbc.alert.DetailsRequester;
import com.calvator.util.Preferences;
import com.calvator.widgets.ProgressDialog;
import standin.central.CentralServer;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An alert clip saved as MPEG video through the encoder program in the working directory
 * (the stand-in started by ./nbClientMpegEncode, which runs ffmpeg) has a frame a picture; an
 * AVI export cancelled on its progress dialog leaves no file.
 */
class AlertClipMpegExportTest {

    private static void set(Class<?> c, Object o, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static String frames(File mpeg) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
            "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", mpeg.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    private CentralServer server;

    /** The alert of the stand-in's clip, fetched as the console does. */
    private Alert alert() throws Exception {
        server = new CentralServer(CentralServer.load(), 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, null, "_instance", app);
        set(NBApp.class, app, "_prefs", Preferences.getInstance());
        set(BCApp.class, app, "currentServer", new HostImpl("127.0.0.1", "", server.getPort(), false, false));
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
        DetailsRequester details = new DetailsRequester("nbHawkEnc_1@00C0B7A10001", 1765540800000L, "nbErrorCond_1@00C0B7A10001");
        details.run();
        return details.getAlert();
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null)
            server.stop();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    void theSavedMpegHasAFrameForEachPictureOfTheClip(@TempDir File dir) throws Exception {
        Alert alert = alert();
        File mpeg = new File(dir, "clip.mpg");
        SwingUtilities.invokeAndWait(() -> {
            AlertDetailsDialog dialog = new AlertDetailsDialog(null, null, null, alert);
            dialog.createMPEG(alert.getClips().iterator().next(), mpeg, new ProgressDialog(dialog));
        });
        for (int i = 0; i < 600 && !frames(mpeg).equals("10"); i++)
            Thread.sleep(100);
        assertEquals("10", frames(mpeg));
    }

    /** Cancelling an AVI export on its progress dialog deletes the file begun for it. */
    @Test
    void cancellingAnAviExportDeletesItsFile(@TempDir File dir) throws Exception {
        Alert alert = alert();
        File avi = new File(dir, "clip.avi");
        SwingUtilities.invokeAndWait(() -> {
            AlertDetailsDialog dialog = new AlertDetailsDialog(null, null, null, alert);
            ProgressDialog progress = new ProgressDialog(dialog);
            dialog.createAVI(alert.getClips().iterator().next(), false, avi, progress);
            progress.cancel();
        });
        assertFalse(avi.exists());
    }
}
