/*
 * Three tests on HistoryPluginView, each reaching private members by reflection. The first points
 * the view at a loopback port with nothing listening and runs loadHistory on the event thread. It
 * then waits for an AlertDialog and checks that the progress dialog is cleared and the run button
 * is enabled again. The second calls done from the test thread, as the parser thread does, and
 * checks that the table model fires its events on the event thread. The third starts a
 * HistoryParserThread over a body that never arrives, hides the view, and expects the thread to
 * end without an uncaught exception.
 */
package com.calvator.plugins.av;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.calvator.gui.av.AVBotz;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.variable.SensorHistoryValueEntry;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.AlertDialog;

import java.awt.Window;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The sensor history view when the appliance cannot be reached: the error is shown, the progress
 * dialog is gone and the history can be run again.
 */
class HistoryPluginViewTest {

    /**
     * Reads a private field of class c; o is the instance, or null for a static field.
     */
    private static Object get(Class<?> c, Object o, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void aFailedHistoryRequestCanBeRunAgain() throws Exception {
        int port;
        // Binding port 0 finds a free port; once the socket is closed, connections to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        HistoryPluginView view = new HistoryPluginView(null);
        Field botz = HistoryPluginView.class.getDeclaredField("_botz");
        botz.setAccessible(true);
        botz.set(view, new AVBotz(new HostImpl("127.0.0.1", "", port, false, false)));
        Method load = HistoryPluginView.class.getDeclaredMethod("loadHistory", boolean.class, boolean.class);
        load.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            try {
                view.willBecomeVisible();
                load.invoke(view, false, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        AlertDialog error = null;
        // Polls every 100 ms, up to 300 times, for about 30 seconds in all, until a visible
        // AlertDialog appears.
        for (int i = 0; i < 300 && error == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof AlertDialog && w.isVisible())
                    error = (AlertDialog) w;
            Thread.sleep(100);
        }
        try {
            assertTrue(error != null);
            // A null field shows the progress dialog was taken down after the failure.
            assertNull(get(HistoryPluginView.class, view, "_progressDialog"));
            Object panel = get(HistoryPluginView.class, view, "_controlPanel");
            assertTrue(((JButton) get(HistoryControlPanel.class, panel, "_runRequestButton")).isEnabled());
        } finally {
            // Disposes every window, the alert included, so none is left for the later tests.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    w.dispose();
            });
        }
    }

    @Test
    void aParsedHistoryFillsTheTableOnTheSwingThread() throws Exception {
        HistoryPluginView view = new HistoryPluginView(null);
        SwingUtilities.invokeAndWait(view::willBecomeVisible);
        boolean[] onSwingThread = {false};
        ((TableModel) get(HistoryPluginView.class, view, "_historyTableModel")).addTableModelListener(
            e -> onSwingThread[0] = SwingUtilities.isEventDispatchThread());

        // Called here as the parser thread calls it.
        view.done(0, List.of(new SensorHistoryValueEntry(21.5, new NbSensor(), 0)));
        // An empty task on the event thread returns only after the work done queued ahead of it
        // has run.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(onSwingThread[0]);
    }

    @Test
    void hidingTheViewStopsAHistoryParseStillReading() throws Exception {
        HistoryPluginView view = new HistoryPluginView(null);
        // A history response whose body has not arrived yet, so the parse is still reading.
        ServerSocket server = new ServerSocket(0);
        InputStream body = new Socket("127.0.0.1", server.getLocalPort()).getInputStream();
        HttpResult result = (HttpResult) Proxy.newProxyInstance(HttpResult.class.getClassLoader(),
            new Class<?>[] {HttpResult.class}, (p, m, a) -> {
                // Closing the result closes the socket's input stream, which ends a read blocked
                // on it.
                if (m.getName().equals("close")) body.close();
                return m.getName().equals("getInputStream") ? body : null;
            });
        // HistoryParserThread is an inner class, so it is built through the view it belongs to.
        HistoryPluginView.HistoryParserThread parser = view.new HistoryParserThread(result);
        Throwable[] failure = new Throwable[1];
        // Any exception escaping the parser's run is kept here, and the test expects none.
        parser.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        Field thread = HistoryPluginView.class.getDeclaredField("_historyThread");
        thread.setAccessible(true);
        SwingUtilities.invokeAndWait(view::willBecomeVisible);
        // Made the view's current history thread, so hiding the view finds it.
        thread.set(view, parser);
        parser.start();

        SwingUtilities.invokeAndWait(view::willBecomeInvisible);
        parser.join(5000);
        // Lets anything the ending parser queued on the event thread run before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(parser.isAlive());
        assertNull(failure[0]);
        server.close();
    }
}
