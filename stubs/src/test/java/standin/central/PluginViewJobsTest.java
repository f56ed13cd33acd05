package standin.central;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.gui.NBApp;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.filters.SensorFilter;
import com.calvator.model.map.MapThreshold;
import com.calvator.request.nbc.alert.AlertClipListener;
import com.calvator.request.nbc.alert.AlertClipRequester;
import com.calvator.request.nbc.map.GetMapThresholdRequester;
import com.calvator.request.nbc.map.SetMapThresholdRequester;
import com.calvator.request.nbc.sensor.GetSensorTypesRequester;
import com.calvator.util.Pair;
import com.calvator.model.map.CustomMap;
import com.calvator.model.report.ReportEntry;
import com.calvator.net.url.Http;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbCamera;
import com.calvator.request.AboutRequester;
import com.calvator.request.MassConfigEnclosureLabelRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigViewLogsRequester;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.alert.AlertsByDateRequester;
import com.calvator.request.nbc.alert.DeleteRequester;
import com.calvator.request.nbc.alert.DetailsRequester;
import com.calvator.request.nbc.alert.ResolveAlertRequester;
import com.calvator.request.nbc.alert.TestAlertRequester;
import com.calvator.request.nbc.botservice.GetPolicyClassesRequester;
import com.calvator.request.nbc.image.ImageCallable;
import com.calvator.request.nbc.map.DeviceImageSetRequester;
import com.calvator.request.nbc.map.GetCustomMapRequester;
import com.calvator.request.nbc.map.SetCustomMapRequester;
import com.calvator.request.nbc.map.SetDeviceImageSetRequester;
import com.calvator.request.nbc.report.CreateReportRequester;
import com.calvator.request.nbc.report.DeleteReportRequester;
import com.calvator.request.nbc.report.GetReportsRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.calvator.net.url.FileUploadJob;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The requests of the console's plug-in views (map, table, alerts, reports, mass configuration)
 * against the central server stand-in, each as its view sends it and reads the reply.
 */
class PluginViewJobsTest {

    private static final String BERLIN = "nbDeviceGroup_1";
    private static final String BOT = "00C0B7A10001";
    private static final String POD = "nbHawkEnc_1@00C0B7A10001";

    private static CentralModel model;
    private static CentralServer server;
    private static Host host;

    @BeforeAll
    static void login() throws Exception {
        NLS.addBundle("com.calvator.util.util");
        model = CentralServer.load();
        server = new CentralServer(model, 0);
        server.start();
        BCApp app = new BCApp(".", null, false);
        set(NBApp.class, null, "_instance", app);
        host = new HostImpl("127.0.0.1", "", server.getPort(), false, false);
        set(BCApp.class, app, "currentServer", host);
        Http.addAuthentication("127.0.0.1", server.getPort(), "central", "admin", "admin");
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

    private static <R extends com.calvator.request.Requester> R run(R req) {
        req.run();
        assertTrue(req.isSuccess(), req.getClass().getSimpleName());
        return req;
    }

    private static List<Device> pod() {
        return pod(POD);
    }

    private static List<Device> pod(String id) {
        PodImpl pod = new PodImpl();
        pod.setId(id);
        pod.putString(PodImpl.SLOT_BOT_ID, BOT);
        return Collections.<Device>singletonList(pod);
    }

    @Test
    void groupMapPlacesItsDevicesAndShowsTheirReadings() {
        CustomMap map = run(new GetCustomMapRequester(host, BERLIN)).getCustomMap();
        assertEquals(new Point(120, 80), map.getPoint(BOT));

        Sensor sensor = run(new GetSensorsRequester(pod(), new ArrayList<SensorType>(Arrays.asList(map.getSensorType())), null)).getSensors().iterator().next();
        assertEquals("nbTemp_pod1@00C0B7A10001", sensor.getId());
    }

    @Test
    void savedPointsComeBackAndTheDeletedMapHasNone() {
        CustomMap map = run(new GetCustomMapRequester(host, "nbDeviceGroup_2")).getCustomMap();
        map.add("00C0B7A10002", new Point(40, 50));
        String id = run(new SetCustomMapRequester(host, map)).getCustomMap().getId();
        assertEquals(new Point(40, 50), run(new GetCustomMapRequester(host, "nbDeviceGroup_2")).getCustomMap().getPoint("00C0B7A10002"));

        // DeleteMapAction: a fresh map under the old id
        CustomMap empty = new CustomMap("nbDeviceGroup_2", true);
        empty.setId(id);
        run(new SetCustomMapRequester(host, empty));
        assertFalse(run(new GetCustomMapRequester(host, "nbDeviceGroup_2")).getCustomMap().hasPoints());
    }

    @Test
    void uploadedBackgroundKeepsItsStyleAndBytes() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] png = out.toByteArray();
        FileUploadJob upload = new FileUploadJob(host.createURL("/nbc/image/create"));
        upload.add("bytes", png);
        upload.add("classpath", "/nbImage/nbMapBackgroundImage");
        upload.add("style", "2");
        upload.add("deviceGroupId", BERLIN);
        upload.run();
        assertTrue(upload.isSuccess());

        assertEquals(2, run(new GetCustomMapRequester(host, BERLIN)).getMapBackgroundImage().getStyle());
        assertTrue(Arrays.equals(png, new ImageCallable(host, "nbDeviceGroupID", new VaridType(BERLIN)).call()));
    }

    @Test
    void tableColumnsOfTheDefaultTypesGetTheirReadings() {
        List<String> ids = new ArrayList<String>();
        for (Sensor s : run(new GetSensorsRequester(pod("nbBaseEnclosure@00C0B7A10001"), SensorType.createDefaultTableViewTypes(), null)).getSensors()) {
            ids.add(s.getId());
        }
        Collections.sort(ids);
        assertEquals(Arrays.asList("nbHumi_base@00C0B7A10001", "nbTemp_base@00C0B7A10001"), ids);
    }

    @Test
    void theSensorTypesOfferedAreThoseOfTheGroupsSensors() {
        List<String> labels = new ArrayList<String>();
        for (Pair<SensorFilter, Collection<SensorType>> filter : run(new GetSensorTypesRequester(pod(), false, false)).getSensors()) {
            for (SensorType type : filter.second) {
                labels.add(type.getLabel());
            }
        }
        Collections.sort(labels);
        assertEquals(Arrays.asList("Rack Door", "Rack Exhaust", "Rack Fan"), labels);
    }

    @Test
    void thresholdsAreKeptForTheUser() {
        MapThreshold high = new MapThreshold(SensorType.createTemperatureType());
        high.setHighEnabled(true);
        high.setHighValue(30.0);
        run(new SetMapThresholdRequester(new ArrayList<MapThreshold>(Arrays.asList(high))));
        MapThreshold kept = run(new GetMapThresholdRequester()).getThresholds().get(0);
        assertEquals(Double.valueOf(30.0), kept.getHighValue());
        assertEquals("admin", kept.getUserId());
    }

    @Test
    void theAlertClipHasAPictureEachSecond() {
        List<Long> times = new ArrayList<Long>();
        run(new AlertClipRequester(POD, 1765540800000L, 0, 0, "nbErrorCond_1@00C0B7A10001", "nbCamera_1", new AlertClipListener() {
            public void pictureReceived(long time, byte[] jpeg) { times.add(time); }
            public void signatureReceived(byte[] bytes) { }
            public void audioReceived(long time, byte[] bytes) { }
            public void clipComplete() { }
        }));
        assertEquals(10, times.size());
        assertEquals(1000L, times.get(1) - times.get(0));
    }

    @Test
    void devicesTakeTheIconOfTheChosenSet() throws Exception {
        DeviceImageSet set = run(new DeviceImageSetRequester(host)).getDeviceImageSets().iterator().next();
        PodImpl device = new PodImpl();
        device.setId("00C0B7A10002");
        run(new SetDeviceImageSetRequester(host, Collections.<Device>singletonList(device), set));
        Field model = CentralServer.class.getDeclaredField("_model");
        model.setAccessible(true);
        assertEquals("rack.png", ((CentralModel)model.get(server)).findDevice("00C0B7A10002").getMapIcon());
    }

    @Test
    void alertsOfADayAreResolvedAndDeleted() {
        long day = 1765540800000L;
        Collection<Alert> alerts = run(new AlertsByDateRequester(Arrays.asList(POD), day - 3600000, day + 3600000)).getAlerts();
        assertEquals(1, alerts.size());

        Alert alert = alerts.iterator().next();
        alert.setManualResolveNote("Fan replaced");
        run(new ResolveAlertRequester(alert, host));
        Alert resolved = run(new DetailsRequester(POD, day, alert.getGuid())).getAlert();
        assertTrue(resolved.isResolved());
        assertEquals("Fan replaced", resolved.getManualResolveNote());

        run(new DeleteRequester(Arrays.asList(resolved)));
        assertTrue(run(new AlertsByDateRequester(Arrays.asList(POD), day - 3600000, day + 3600000)).getAlerts().isEmpty());
    }

    @Test
    void aSavedReportIsListedUntilDeleted() {
        ReportEntry entry = new ReportEntry();
        entry.setLabel("Humidity");
        entry.setUserId("admin");
        entry.setDeviceGroupId(BERLIN);
        run(new CreateReportRequester(entry));
        String id = null;
        for (ReportEntry e : run(new GetReportsRequester("admin", BERLIN, false)).getReports()) {
            if ("Humidity".equals(e.getLabel())) {
                id = e.getId();
            }
        }
        assertNotNull(id);

        run(new DeleteReportRequester(new String[] { id }));
        for (ReportEntry e : run(new GetReportsRequester("admin", BERLIN, false)).getReports()) {
            assertFalse(e.getId().equals(id));
        }
    }

    /** Runs the read requesters on their appliances through the server, as the mass-configuration dialog does. */
    private static List<MassConfigDataContainer> massConfigRead(MassConfigSetRequester... reads) {
        List<MassConfigDataContainer> data = new ArrayList<MassConfigDataContainer>();
        for (MassConfigSetRequester r : reads)
            data.add(new MassConfigDataContainer(r.getHost(), r, null, "nbc.config", 0, -1));
        List<MassConfigDataContainer> feedback = new ArrayList<MassConfigDataContainer>();
        MassConfigRequester req = new MassConfigRequester(host, new MassConfigPayload(data), "getMassConfigSettings",
            (who, what) -> { if (what instanceof MassConfigDataContainer) feedback.add((MassConfigDataContainer)what); });
        req.setRunInvokeLater(false);
        run(req);
        for (MassConfigDataContainer read : feedback)
            assertEquals(0, read.getRequestStatus());
        return feedback;
    }

    private static Host berlin() {
        return ((Bot)model.findDevice(BOT)).getHost();
    }

    @Test
    void massConfigReadsTheVersionOfEachAppliance() {
        MassConfigSetRequester read = massConfigRead(new AboutRequester(berlin())).get(0).getReadRequester();
        assertTrue(String.valueOf(read.getColumnValue(0, true)).contains("4.2.0"));
    }

    @Test
    void viewLogsShowsTheLogOfTheApplianceAtItsAddress() {
        MassConfigViewLogsRequester logs = (MassConfigViewLogsRequester)massConfigRead(new MassConfigViewLogsRequester(berlin())).get(0).getReadRequester();
        assertTrue(logs.getMessages().contains("Configuration loaded"), logs.getMessages());
    }

    @Test
    void eachPodsLabelAndCameraAreReadFromItsEnclosure() {
        List<Pod> pods = new ArrayList<Pod>();
        List<MassConfigSetRequester> reads = new ArrayList<MassConfigSetRequester>();
        for (Device d : model.devices) {
            if (d instanceof Pod && BOT.equals(d.getBotId())) {
                pods.add((Pod)d);
                reads.add(new MassConfigEnclosureLabelRequester(berlin(), ((Pod)d).getVarId()));
            }
        }
        List<MassConfigDataContainer> read = massConfigRead(reads.toArray(new MassConfigSetRequester[0]));
        assertEquals(pods.size(), read.size());
        for (int i = 0; i < pods.size(); i++) {
            MassConfigEnclosureLabelRequester enc = (MassConfigEnclosureLabelRequester)read.get(i).getReadRequester();
            assertEquals(pods.get(i).getLabel(), enc.getColumnValue(1, true));
            assertEquals(pods.get(i).hasCamera(), enc.getVariable(NbCamera.class) != null, pods.get(i).getLabel());
        }
    }

    @Test
    void policyClassesAreTheAppliancesOnesForTheSensorType() {
        List<String> labels = new ArrayList<String>();
        for (NbPolicyClass c : run(new GetPolicyClassesRequester(Arrays.asList(BOT), "nbTempSensor")).getPolicyClasses()) {
            labels.add(c.getDisplayLabel());
        }
        assertEquals(Arrays.asList("Too High"), labels);
    }

    @Test
    void anAlertActionIsTestedOnItsAppliance() {
        assertTrue(run(new TestAlertRequester(BOT, "nbAlertAct_email1")).isSuccess());
        TestAlertRequester unknown = new TestAlertRequester(BOT, "nbAlertAct_none");
        unknown.run();
        assertFalse(unknown.isSuccess());
    }
}
