/*
 * Builds an AlertDetailsDialog for an alert that has a start time but no end time. Through the
 * dialog's private history callback it feeds three readings taken 50, 40 and 30 minutes before the
 * start. It then reads the private chart pane and checks that the plot holds all three points and
 * that the time axis begins near the first reading. Before the dialog is built, reflection
 * installs a BCApp as NBApp's _instance and gives it a current server.
 */
package com.calvator.plugins.nbc.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apc.varlib.VarUtils;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.sensors.NumberSensor;
import com.apc.varlib.model.sensors.NumberSensorHistory;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.request.nbc.sensor.GetHistoryRequester;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;

/**
 * The graph of an alert's details: the readings before the alert are drawn (in green), even while
 * none came after it.
 */
class AlertGraphTest {

    @Test
    void theReadingsBeforeAnActiveAlertAreDrawn() throws Exception {
        // _instance is a private static field, which is why set is called with null as the target.
        Field instance = com.calvator.gui.NBApp.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        com.calvator.gui.nbc.BCApp app = new com.calvator.gui.nbc.BCApp(".", null, false);
        instance.set(null, app);
        Field server = com.calvator.gui.nbc.BCApp.class.getDeclaredField("currentServer");
        server.setAccessible(true);
        server.set(app, new com.apc.isxc.util.HostImpl("127.0.0.1", "", 1, false, false));
        long start = 1765540800000L;
        NumberSensor sensor = new NumberSensor();
        sensor.setId("TEMP@B");
        Alert alert = new Alert();
        alert.putString(Alert.SLOT_SENSOR_GUID, sensor.getId());
        alert.putString(Alert.SLOT_SENSOR_LABEL, "Temperature");
        alert.put(Alert.SLOT_START_TIME, VarUtils.makeInt64(start));
        // Offsets in milliseconds: 3000000, 2400000 and 1800000 are 50, 40 and 30 minutes before
        // start.
        long[] times = { start - 3000000, start - 2400000, start - 1800000 };
        NumberSensorHistory history = new NumberSensorHistory("POD@B", sensor.getId(), times, new double[] { 24.0, 25.5, 27.0 });

        // A one-element array lets the lambda hand the chart back, because locals captured by a
        // lambda must be effectively final.
        ChartPanel[] chart = new ChartPanel[1];
        // The dialog is built and read on the event dispatch thread, and invokeAndWait blocks
        // until that is done. A wrapped exception makes invokeAndWait throw, which fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try {
                AlertDetailsDialog dialog = new AlertDetailsDialog(null, new BotImpl(), new PodImpl(), alert);
                // The request window runs from one hour before start to one hour after it, 3600000
                // ms each way, so it covers all three readings.
                GetHistoryRequester req = new GetHistoryRequester(new ArrayList<Device>(), new ArrayList<Sensor>(Arrays.asList(sensor)),
                    start - 3600000, start + 3600000, null, dialog, true);
                // The private callback is invoked with the request and the history, as if the
                // request had finished.
                Method callback = AlertDetailsDialog.class.getDeclaredMethod("handleXmlRequestCallback", GetHistoryRequester.class,
                    com.apc.varlib.model.sensors.SensorHistory.class);
                callback.setAccessible(true);
                callback.invoke(dialog, req, history);
                Field pane = AlertDetailsDialog.class.getDeclaredField("_chartPane");
                pane.setAccessible(true);
                chart[0] = (ChartPanel)pane.get(dialog);
                // The dialog is disposed once the chart panel is captured, and the plot is read
                // afterwards.
                dialog.dispose();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        XYPlot plot = chart[0].getChart().getXYPlot();
        // Series 0 must hold all three readings.
        assertEquals(3, plot.getDataset().getItemCount(0));
        // the time axis spans the readings, which it does only if the chart finds the series
        assertEquals(times[0], plot.getDomainAxis().getRange().getLowerBound(), 60000);
    }
}
