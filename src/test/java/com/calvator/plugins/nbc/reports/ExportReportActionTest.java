/*
 * Checks two ways a sensor report export ends early. In the first, the target file lies in a
 * directory that does not exist. The private history callback is invoked twice, matching a total
 * of 2, and the request must then be closed. In the second, the current server is a local port
 * with nothing listening and a real request job runs. The file must then hold only what was
 * written before, and the progress dialog must be cancelled. Both tests install a BCApp with a
 * chosen current server by reflection.
 */
package com.calvator.plugins.nbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.NumberSensorHistory;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.gui.RequestJob;
import com.calvator.request.nbc.sensor.GetHistoryRequester;
import com.calvator.widgets.ExportChooser;
import com.calvator.widgets.ProgressDialog;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/**
 * A report export to a file that cannot be written, and one whose history request fails.
 */
class ExportReportActionTest {

    /**
     * Sets a private field declared on the given class. A null object sets a static field.
     */
    private static void set(Class<?> c, Object o, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Makes the console's current server the local one at that port. */
    private static void setServer(int port) throws Exception {
        Field instance = com.calvator.gui.NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        com.calvator.gui.nbc.BCApp app = new com.calvator.gui.nbc.BCApp(".", null, false);
        instance.set(null, app);
        set(com.calvator.gui.nbc.BCApp.class, app, "currentServer", new com.apc.isxc.util.HostImpl("127.0.0.1", "", port, false, false));
    }

    @Test
    void theExportStopsAtAFileThatCannotBeWritten() throws Exception {
        setServer(1);
        ExportReportAction action = new ExportReportAction(null);
        // The "missing" subdirectory is never created, so the report file cannot be opened for
        // writing.
        File dir = Files.createTempDirectory("export").toFile();
        set(ExportReportAction.class, action, "_file", new File(dir, "missing/report.csv"));
        set(ExportReportAction.class, action, "_chooser", new ExportChooser());
        set(ExportReportAction.class, action, "_progress", new ProgressDialog((Frame) null, "export"));
        set(ExportReportAction.class, action, "_devices", new HashMap<String, Device>());
        set(ExportReportAction.class, action, "_sensors", new ArrayList<Sensor>());
        set(ExportReportAction.class, action, "_log", Logger.getLogger(ExportReportAction.class));
        set(ExportReportAction.class, action, "_total", 2);
        set(ExportReportAction.class, action, "_isRunning", true);
        // The requester has no devices or sensors. The callback is private, so it is looked up and
        // invoked by reflection.
        GetHistoryRequester req = new GetHistoryRequester(new ArrayList<Device>(), new ArrayList<Sensor>(), 0, 1, null, action, false);
        Method callback = ExportReportAction.class.getDeclaredMethod("handleXmlRequestCallback",
            GetHistoryRequester.class, com.apc.varlib.model.sensors.SensorHistory.class);
        callback.setAccessible(true);

        // Two callbacks with empty histories match the injected total of 2; after them the request
        // must report closed.
        for (int i = 0; i < 2; i++)
            callback.invoke(action, req, new NumberSensorHistory("dev", "TEMP", new long[0], new double[0]));

        assertTrue(req.isClosed());
    }

    @Test
    void aFailedHistoryRequestClosesTheFileAndTheProgress() throws Exception {
        int port;
        // Binding port 0 and closing the socket right away yields a local port with no listener,
        // so the history request's connection fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        setServer(port);
        ExportReportAction action = new ExportReportAction(null);
        File file = File.createTempFile("report", ".csv");
        // "header" is far below BufferedWriter's buffer size, so it reaches the file only when the
        // action flushes or closes the writer. A non-empty file therefore shows the writer was
        // closed, not just dropped.
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        out.write("header");
        ProgressDialog progress = new ProgressDialog((Frame) null, "export");
        set(ExportReportAction.class, action, "_out", out);
        set(ExportReportAction.class, action, "_progress", progress);
        GetHistoryRequester req = new GetHistoryRequester(new ArrayList<Device>(), new ArrayList<Sensor>(), 0, 1, null, action, false);

        try {
            // The job is created and started on the Swing event thread, with the action as its
            // callback.
            SwingUtilities.invokeAndWait(() -> new RequestJob(req, null, action).start());
            // Waits up to about 30 seconds for the file to grow past zero bytes.
            for (int i = 0; i < 300 && file.length() == 0; i++)
                Thread.sleep(100);
            assertEquals("header", new String(Files.readAllBytes(file.toPath())));
            assertTrue(progress.isCancelled());
        } finally {
            // Disposes every window, including the progress dialog, even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    w.dispose();
            });
        }
    }
}
