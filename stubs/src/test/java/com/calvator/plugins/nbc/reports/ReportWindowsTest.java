package com.calvator.plugins.nbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.model.report.ReportEntry;
import com.calvator.net.url.Http;
import com.calvator.request.nbc.sensor.GetSensorsRequester;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.central.CentralServer;

/**
 * A report of the Berlin temperature, run as a graph and as a table against the central server
 * stand-in: each window loads the readings of its range from the server's history.
 */
class ReportWindowsTest {

    private static CentralServer server;
    private static Report report;

    @BeforeAll
    static void setUp() throws Exception {
        server = new CentralServer(CentralServer.load(), 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, null, "_instance", app);
        set(BCApp.class, app, "currentServer", new HostImpl("127.0.0.1", "", server.getPort(), false, false));
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");

        BotImpl bot = new BotImpl();
        bot.setId("00C0B7A10001");
        PodImpl pod = new PodImpl();
        pod.setId("nbHawkEnc_1@00C0B7A10001");
        pod.putString(PodImpl.SLOT_BOT_ID, bot.getId());
        List<Device> devices = new ArrayList<Device>(Arrays.asList(bot, pod));
        GetSensorsRequester sensors = new GetSensorsRequester(Arrays.<Device>asList(pod), null, Arrays.asList("nbTemp_pod1@00C0B7A10001"));
        sensors.run();
        // the seeded history: 12 readings from 10:00 to 11:50 UTC on 12 Dec 2025
        report = new Report(new ReportEntry(), devices, sensors.getSensors(),
            new DateRange[] { new DateRange(1765533600000L, 1765540800000L) });
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static void set(Class<?> c, Object o, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits (up to 5 s) until the window has handled the server's reply. */
    private static void settle(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void theGraphWindowShowsOnceItsRangeHasLoaded() throws Exception {
        GraphFrame[] frame = new GraphFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new GraphFrame(null, report));
        try {
            settle(frame[0]::isShowing);
            assertTrue(frame[0].isShowing());
            assertFalse(((GraphPanel)get(frame[0], "_graph")).isEmpty());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }

    @Test
    void theTableWindowListsEachReading() throws Exception {
        ReportFrame[] frame = new ReportFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ReportFrame(null, report));
        try {
            settle(() -> !frame[0].isReportRunning());
            assertFalse(frame[0].isReportRunning());
            assertEquals(12, ((com.calvator.widgets.FixedColumnTable)get(frame[0], "_table")).getSortedModel().size());
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
