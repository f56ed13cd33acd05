package standin.appliance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.util.BotzVerifier;
import com.calvator.net.url.FileUploadJob;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbAudioClipFileObj;
import com.calvator.parser.variable.NbFileObjCapabilities;
import com.calvator.parser.variable.NbCaptureStoreConfig;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLicenseKey;
import com.calvator.parser.variable.NbRmtLinkCfg;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbArgusCommissionList;
import com.calvator.parser.variable.NbArgusCommissionListUpdate;
import com.calvator.parser.variable.NbArgusOpenJoinCls;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.variable.NbMultiRAEConfig;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbRmtRAEConfig;
import com.calvator.parser.datatype.ListType;
import com.calvator.plugins.av.ConfigRequester;
import com.calvator.plugins.config.AlertProfileEditPanel;
import com.calvator.plugins.config.AlertProfileScheduleEditPanel;
import com.calvator.plugins.config.PowerControlPodEditPanel;
import com.calvator.widgets.NBInputDialog;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbModbusSlaveDeviceMap;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;
import com.calvator.parser.variable.NbEventLogExternalWrite;
import com.calvator.parser.variable.NbRackAccessCardMap;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.parser.variable.NbRackAccessSettings;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.parser.Severity;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.request.AlertActionListRequester;
import com.calvator.request.AlertActionWriteRequester;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.request.AlertProfileRequester;
import com.calvator.request.AlertProfileWriteRequester;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.request.AudioClipRequester;
import com.calvator.request.PolicyBlockRequester;
import com.calvator.request.PolicyBlockWriteRequester;
import com.calvator.request.PolicyClassRequester;
import com.calvator.request.PolicyParameterRequester;
import com.calvator.request.SensorListRequester;
import com.calvator.request.EnclosureRequester;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.PortListRequester;
import com.calvator.request.TestAlarmRequester;
import com.calvator.request.CameraRequester;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.TestAlertRequester;
import com.calvator.request.PowerControlRequester;
import com.calvator.request.PowerControlWriteRequester;
import com.calvator.request.RackAccessRequester;
import com.calvator.request.RackAccessSettingsRequester;
import com.calvator.request.ModbusSlaveConfigRequester;
import com.calvator.request.ModbusSlaveMapRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.PeriodicReportListRequester;
import com.calvator.request.PeriodicReportWriteRequester;
import com.calvator.request.TestPeriodicReportRequester;
import com.calvator.request.PostToNBCRequester;
import com.calvator.request.PostToNBCWriteRequester;
import com.calvator.request.MultiRAERequester;
import com.calvator.request.MultiRAEWriteRequester;
import com.calvator.request.WirelessDeviceSettingsRequester;
import com.calvator.request.WirelessOpenJoinRequester;
import com.calvator.request.WirelessOpenJoinWriteRequester;
import com.calvator.request.WirelessWhiteListRequester;
import com.calvator.request.WirelessWhiteListWriteRequester;
import com.calvator.request.RemoteLinkRequester;
import com.calvator.request.RemoteLinkWriteRequester;
import com.calvator.request.LicenseKeyRequester;
import com.calvator.request.LicenseKeyWriteRequester;
import com.calvator.request.LicenseListRequester;
import com.calvator.request.DriveRequester;
import com.calvator.request.DriveWriteRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.FileCreateRequester;
import com.calvator.request.Requester;
import com.calvator.request.IPMIRequester;
import com.calvator.request.IPMIWriteRequester;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.request.CrawlersWriteRequester;
import com.calvator.request.CrawlersDDFListRequester;
import com.calvator.request.CrawlersRequester;
import com.calvator.plugins.crawlers.DDFScannerContentHandler;
import com.calvator.plugins.crawlers.ScanDDF;
import com.calvator.plugins.crawlers.ScanOID;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.apc.isxc.util.XmlUtils;
import com.calvator.request.DefaultVariableSetRequester;
import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.variable.NbCrawledObject;
import com.calvator.parser.variable.NbUnits;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The appliance configuration jobs as the viewer's Config view runs them: each job's write
 * requester against the stand-in appliance, then its read requester showing the change.
 */
class ApplianceConfigJobsTest {
    private ApplianceServer _server;
    private Host _host;

    @BeforeEach
    void start() throws Exception {
        _server = new ApplianceServer(new ApplianceStore(), 0);
        _host = HostUtils.resolve("127.0.0.1", _server.getPort(), false);
    }

    @AfterEach
    void stop() {
        _server.stop();
    }

    private static <R extends Requester> R run(R req) {
        req.run();
        assertTrue(req.isSuccess(), req.getClass().getSimpleName());
        return req;
    }

    /** A clip is created, its data uploaded to /updatefile, listed with its size, then deleted. */
    @Test
    void audioClip() throws Exception {
        NbAudioClipFileObj clip = new NbAudioClipFileObj("wav", 4);
        clip.setLabel("Chime");
        String id = run(new FileCreateRequester(_host, clip)).getVariableId();
        FileUploadJob upload = new FileUploadJob(_host.createURL("/updatefile/" + id));
        upload.add("FILEOBJ", new byte[] { 1, 2, 3, 4 });
        upload.run();
        assertTrue(upload.isSuccess());

        AudioClipRequester read = run(new AudioClipRequester(_host));
        NbAudioClipFileObj got = (NbAudioClipFileObj) read.getVariableSet().getVariable(id);
        assertEquals("Chime", got.getLabel());
        assertEquals(4, got.getSize());
        assertEquals(2, read.getVariable(NbFileObjCapabilities.class).getCurrentCount());
        assertEquals("1", read.getColumnValue(0, true));

        DeleteRequester delete = new DeleteRequester(_host);
        delete.add(id);
        run(delete);
        assertNull(run(new AudioClipRequester(_host)).getVariableSet().getVariable(id));
    }

    /**
     * The panel's status update answers with the drive plugged in; formatting an NFS share
     * (the wizard's write) configures it and reboots the appliance.
     */
    @Test
    void captureStorage() {
        DriveRequester read = run(new DriveRequester(_host));
        NbCaptureStoreConfig update = new NbCaptureStoreConfig(read.getConfig());
        update.doStatusUpdate();
        run(new DriveWriteRequester(_host, update));
        read = run(new DriveRequester(_host));
        assertTrue(!read.getConfig().isStatusUpdate() && !read.getState().isConfiguredDrive());
        assertEquals("sda1", read.getState().getAvailableDrives()[0]);

        NbCaptureStoreConfig share = new NbCaptureStoreConfig(read.getConfig());
        share.setDrive("nas:/video");
        share.setNetFS("nfs");
        share.doInit();
        run(new DriveWriteRequester(_host, share));
        assertTrue(BotzVerifier.verify(_host, true) != BotzVerifier.SUCCESS);
        StructType state = (StructType) _server.getStore().get("nbCaptureStoreState").getValue();
        assertEquals("nas:/video", state.getStringValue("configured_drive"));
        assertEquals("nfs", state.getStringValue("configured_net_fs"));
    }

    /**
     * Licences stay in force. The edit panel's check refuses a key that is not one for the
     * function, and a key written anyway is not taken by the appliance: the panel's read of it
     * finds it not "ok" and the function still unlicensed.
     */
    @Test
    void licenceKeysAreRefused() {
        LicenseListRequester list = run(new LicenseListRequester(_host));
        NbLicensableFunc func = (NbLicensableFunc) list.getVariableSet().getVariable("nbLicensableFunc_devmon1");
        assertTrue(!func.isLicensed() && func.isLicenseKeySlot());
        NbLicenseKey key = new NbLicenseKey("NOT-A-KEY-XYZ");
        assertFalse(key.isKey(func));

        String id = run(new LicenseKeyWriteRequester(_host, key)).getVariableId();
        assertFalse(run(new LicenseKeyRequester(_host, id)).getVariable(NbLicenseKey.class).isOk());
        assertEquals("", run(new LicenseListRequester(_host)).getColumnValue(0, true));
    }

    /**
     * A link to another appliance lists the remote's pods in its status; sharing one is
     * counted by the next read.
     */
    @Test
    void remoteLink() throws Exception {
        ApplianceServer remote = new ApplianceServer(new ApplianceStore(), 0);
        try {
            NbRmtLinkCfg link = new NbRmtLinkCfg();
            link.setURL("http://127.0.0.1:" + remote.getPort());
            link.setUserId("admin");
            link.setPassword("admin".toCharArray());
            String id = run(new RemoteLinkWriteRequester(_host, link)).getVariableId();

            RemoteLinkRequester read = run(new RemoteLinkRequester(_host));
            NbRmtLinkStatus status = (NbRmtLinkStatus) read.getVariableSet().getVariable(id + "_STATUS");
            assertEquals("connected", status.getLinkStatus());
            assertTrue(status.getAvailableEnclosures().containsVarId("nbHawkEnc_1"));
            assertTrue(status.isCameraEnclosure("nbOwlEnc_1") && !status.isCameraEnclosure("nbHawkEnc_1"));

            int shared = Integer.parseInt((String) read.getColumnValue(0, true));
            NbRmtLinkCfg linked = (NbRmtLinkCfg) read.getVariableSet().getVariable(id);
            linked.removePassword();
            linked.addLinkedEnclosure("nbHawkEnc_1");
            RemoteLinkWriteRequester share = new RemoteLinkWriteRequester(_host);
            share.getVariableWrite().update(linked);
            run(share);
            assertEquals(String.valueOf(shared + 1), run(new RemoteLinkRequester(_host)).getColumnValue(0, true));
        } finally {
            remote.stop();
        }
    }

    /** A serial number added to the white list is read back; open join starts and ends on command. */
    @Test
    void wirelessSensors() {
        NbArgusCommissionList list = run(new WirelessWhiteListRequester(_host)).getVariable(NbArgusCommissionList.class);
        List<StringType> serials = list.getSerialNums();
        StringType added = new StringType("0013A20040A1B2E5");
        serials.add(added);
        list.setSerialNums(serials);
        NbArgusCommissionListUpdate update = new NbArgusCommissionListUpdate();
        update.addNewSerialNums(Collections.singletonList(added));
        run(new WirelessWhiteListWriteRequester(_host, list, update));
        assertEquals(3, run(new WirelessWhiteListRequester(_host)).getVariable(NbArgusCommissionList.class).getSerialNums().size());

        NbArgusWirelessDeviceSettings settings = run(new WirelessDeviceSettingsRequester(_host)).getWirelessSettings();
        settings.setOpenJoinEnable(NbArgusWirelessDeviceSettings.OPEN_JOIN_DURATION.INDEFINITE);
        run(new WirelessOpenJoinWriteRequester(_host, settings));
        NbArgusOpenJoinCls join = run(new WirelessOpenJoinRequester(_host)).getVariable(NbArgusOpenJoinCls.class);
        assertTrue(join.getEnabled() && join.getExpireTime() > join.getEnabledTime());

        // settings made anew reach the coordinator's settings too
        NbArgusWirelessDeviceSettings close = new NbArgusWirelessDeviceSettings();
        close.setOpenJoinDisable();
        run(new WirelessOpenJoinWriteRequester(_host, close));
        assertFalse(run(new WirelessOpenJoinRequester(_host)).getVariable(NbArgusOpenJoinCls.class).getEnabled());
    }

    /** The RAE link's poll interval and the remote server's allowed client are read back. */
    @Test
    void raeSystems() {
        MultiRAERequester read = run(new MultiRAERequester(_host));
        NbMultiRAEConfig link = read.getMultiRAEConfig();
        NbRmtRAEConfig server = read.getRmtRAEConfig();
        link.setInterval(10);
        server.setEnabled(true);
        StringListType clients = new StringListType();
        clients.add((StringType) read.getRmtRAEStatus().getCurrentClientsList().get(0));
        server.setAllowedClientList(clients);
        run(new MultiRAEWriteRequester(_host, link, server));

        read = run(new MultiRAERequester(_host));
        assertEquals(10, read.getMultiRAEConfig().getInterval());
        assertTrue(read.getRmtRAEConfig().isEnabled());
        assertEquals("RAE-0042", read.getRmtRAEConfig().getAllowedClientsList().get(0).toString());
    }

    /** The report posted to the central server is listed, and once removed the Config view drops the item. */
    @Test
    void postsToCentral() {
        assertTrue(run(new ConfigRequester(_host)).isConnectedToNBC());
        PostToNBCRequester read = run(new PostToNBCRequester(_host));
        NbPeriodicReportHTTP nbc = null;
        for (NbPeriodicReportHTTP report : read.getPeriodicReports())
            if (report.isNBC())
                nbc = report;
        assertEquals(8082, nbc.getHost().getPort());

        PostToNBCWriteRequester remove = new PostToNBCWriteRequester(_host);
        remove.delete(nbc);
        run(remove);
        assertFalse(run(new ConfigRequester(_host)).isConnectedToNBC());
    }

    /**
     * The e-mail report's interval as the edit dialog saves it is read back; the test of a
     * report is sent, that of an unknown report fails.
     */
    @Test
    void periodicReports() {
        NbPeriodicReport report = (NbPeriodicReport) run(new PeriodicReportListRequester(_host)).getVariableSet()
            .getVariable("nbPeriodicReportEmail_1");
        report.setInterval(720 * 60);
        run(new PeriodicReportWriteRequester(_host, new NbPeriodicReport[] { report }, new NbPeriodicReport[] { report }));
        report = (NbPeriodicReport) run(new PeriodicReportListRequester(_host)).getVariableSet().getVariable("nbPeriodicReportEmail_1");
        assertEquals(43200, report.getInterval());

        run(new TestPeriodicReportRequester(_host, report.getId()));
        TestPeriodicReportRequester unknown = new TestPeriodicReportRequester(_host, "nbPeriodicReport_none");
        unknown.run();
        assertFalse(unknown.isSuccess());
    }

    /**
     * Modbus TCP is turned on as the slave dialog saves it; a slave address given to the
     * sensor pod in the map is read back and shows in the map text.
     */
    @Test
    void modbusSlave() throws Exception {
        NbModbusSlaveDeviceSettings settings = run(new ModbusSlaveConfigRequester(_host)).getModbusSlaveDeviceSettings();
        NbModbusSlaveDeviceSettings changed = (NbModbusSlaveDeviceSettings) settings.clone();
        changed.setTcpEnabled(true);
        changed.setTcpPort(1502);
        VariableWriteRequester write = new VariableWriteRequester(_host);
        write.getVariableWrite().add(changed);
        run(write);
        settings = run(new ModbusSlaveConfigRequester(_host)).getModbusSlaveDeviceSettings();
        assertTrue(settings.getTcpEnabled());
        assertEquals(1502, settings.getTcpPort());

        NbModbusSlaveDeviceMap map = run(new ModbusSlaveMapRequester(_host)).getVariable(NbModbusSlaveDeviceMap.class);
        map.setSlaveAddrByEnclosureId("00C0B7000002", 7);
        write = new VariableWriteRequester(_host);
        write.getVariableWrite().add(map);
        run(write);
        map = run(new ModbusSlaveMapRequester(_host)).getVariable(NbModbusSlaveDeviceMap.class);
        assertEquals(7, map.getSlaveAddrByEnclosureId("00C0B7000002"));
        String text = new String(_host.createURL("/modbusslavemap.txt").openStream().readAllBytes(), "UTF-8");
        assertTrue(text.contains("Slave 7  Rack 4 Pod"), text);
    }

    /**
     * A card registered with a door, as the rack access dialog writes them, is read back; the
     * settings dialog's auto-lock time too, and its event log line goes to the appliance's log.
     */
    @Test
    void rackAccess() {
        NbRackAccessCards cards = run(new RackAccessRequester(_host)).getVariable(NbRackAccessCards.class);
        assertTrue(cards.addCard("0012AB", "Lee Lab", "", 1000));
        NbRackAccessCardMap map = new NbRackAccessCardMap("0012AB");
        map.addCardMapping("nbRADoor_1", NbRackAccessCardMap.DEFAULT_SCHEDULE);
        VariableWriteRequester write = new VariableWriteRequester(_host);
        write.getVariableWrite().add(cards);
        write.getVariableWrite().add(map);
        run(write);
        RackAccessRequester read = run(new RackAccessRequester(_host));
        assertTrue(read.getVariable(NbRackAccessCards.class).getCardIdList().contains("0012AB"));
        assertTrue(read.getVariableSet().getVariable("nbRackAccessCardMap_0012AB") != null);

        NbRackAccessSettings settings = run(new RackAccessSettingsRequester(_host)).getVariable(NbRackAccessSettings.class);
        settings.setAutoLock(60);
        write = new VariableWriteRequester(_host);
        write.getVariableWrite().add(new NbEventLogExternalWrite("RackAccess", "Info", "auto-lock 60"));
        write.getVariableWrite().add(settings);
        run(write);
        assertEquals(60, run(new RackAccessSettingsRequester(_host)).getVariable(NbRackAccessSettings.class).getAutoLock());
        assertTrue(_server.getStore().getEventLog().stream().anyMatch(line -> line.endsWith("RackAccess Info : auto-lock 60")));
    }

    /** The PDU and its outlets are listed; an outlet group made of one outlet is read back. */
    @Test
    void powerControl() {
        PowerControlRequester read = run(new PowerControlRequester(_host));
        assertEquals("192.0.2.40", read.getEnclosures()[0].getTargetIP());
        NbSensor outlet = (NbSensor) read.getVariableSet().getVariable("nbOutlet_pdu1_1");
        NbSensorSet_Group group = new NbSensorSet_Group();
        group.setLabel("Servers");
        group.generateVarid();
        run(new PowerControlWriteRequester(_host, group,
            Collections.singletonList(new PowerControlPodEditPanel.OutletTableRow(outlet, null, null))));

        read = run(new PowerControlRequester(_host));
        NbSensorSet_Group saved = null;
        for (NbSensorSet_Group g : read.getGroups())
            if ("Servers".equals(g.getLabel()))
                saved = g;
        assertEquals("nbOutlet_pdu1_1", ((ListType) saved.getValue()).getStringValue(0));
        assertEquals(saved.getId(), ((NbSensor) read.getVariableSet().getVariable("nbOutlet_pdu1_1")).getGroup());
    }

    /** A group renamed with Edit, its outlets left as they are, is read back under the new name. */
    @Test
    void groupRenamedAloneIsKept() throws Exception {
        PowerControlPodEditPanel panel = new PowerControlPodEditPanel(null, _host, "", "", null);
        Field first = PowerControlPodEditPanel.class.getDeclaredField("_firstTime");
        first.setAccessible(true);
        first.set(panel, false);
        panel.runRequestHandler(run(new PowerControlRequester(_host)), null);
        SwingUtilities.invokeLater(panel::saveItems);
        Field text = NBInputDialog.class.getDeclaredField("_text");
        text.setAccessible(true);
        String label = null;
        for (int i = 0; i < 300 && !"Locks".equals(label); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof NBInputDialog && w.isVisible())
                    SwingUtilities.invokeAndWait(() -> {
                        ((JTextComponent) get(text, w)).setText("Locks");
                        ((NBInputDialog) w).ok();
                    });
            for (NbSensorSet_Group g : run(new PowerControlRequester(_host)).getGroups())
                if ("nbSensorSet_Group_1".equals(g.getId()))
                    label = g.getLabel();
        }
        assertEquals("Locks", label);
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The e-mail action's address and severities as the edit dialog saves them are read back;
     * the test of an action goes out, that of an unknown action fails.
     */
    @Test
    void alertActions() {
        NbAlertAction action = (NbAlertAction) run(new AlertActionListRequester(_host)).getVariableSet().getVariable("nbAlertAct_email1");
        action.updateParameterSetting("to", new StringType("oncall@example.com"));
        action.setSeverityList(new Severity[] { Severity.ERROR, Severity.CRITICAL });
        run(new AlertActionWriteRequester(_host, action));
        action = (NbAlertAction) run(new AlertActionListRequester(_host)).getVariableSet().getVariable("nbAlertAct_email1");
        assertEquals("oncall@example.com", action.getParameter("to").getSetting().getStringValue());
        assertEquals(2, action.getSeverityList().length);

        run(new TestAlertRequester(_host, action.getId()));
        TestAlertRequester unknown = new TestAlertRequester(_host, "nbAlertAct_none");
        unknown.run();
        assertFalse(unknown.isSuccess());
    }

    /** An escalation schedule added to the default profile is read back with its action. */
    @Test
    void alertProfiles() {
        NbAlertProfile profile = run(new AlertProfileRequester(_host)).getDefaultAlertProfile();
        profile.add(new AlertProfileSchedule("Escalate", 10, 0, 0, Collections.singletonList("nbAlertAct_email1"), "", false));
        run(new AlertProfileWriteRequester(_host, profile));

        profile = run(new AlertProfileRequester(_host)).getDefaultAlertProfile();
        assertEquals(2, profile.getScheduleSize());
        AlertProfileSchedule added = profile.getSchedule(0).getLabel().equals("Escalate") ? profile.getSchedule(0) : profile.getSchedule(1);
        assertEquals(10, added.getStart());
        assertEquals("nbAlertAct_email1", added.getActionIds()[0]);
    }

    /** A profile suppressed into the future and saved with the box unchecked is no longer suppressed. */
    @Test
    void uncheckedSuppressionIsCleared() throws Exception {
        NbAlertProfile profile = run(new AlertProfileRequester(_host)).getDefaultAlertProfile();
        profile.setDisableUntil(System.currentTimeMillis() / 1000 + 3600);
        run(new AlertProfileWriteRequester(_host, profile));
        AlertProfileRequester req = run(new AlertProfileRequester(_host));
        AlertProfileEditPanel panel = new AlertProfileEditPanel(req, req.getDefaultAlertProfile());
        Field box = AlertProfileEditPanel.class.getDeclaredField("_globalDisable");
        box.setAccessible(true);
        ((JCheckBox) box.get(panel)).setSelected(false);
        run(panel.getWriteRequester());
        assertEquals(0, run(new AlertProfileRequester(_host)).getDefaultAlertProfile().getDisableUntil());
    }

    /** A schedule opened while the actions can't be read keeps its actions. */
    @Test
    void scheduleKeepsItsActionsWhenTheyCantBeRead() {
        AlertProfileSchedule sched = run(new AlertProfileRequester(_host)).getDefaultAlertProfile().getSchedule(0);
        AlertProfileScheduleEditPanel panel = new AlertProfileScheduleEditPanel(HostUtils.resolve("127.0.0.1", 1, false), false, false, sched);
        assertEquals(Arrays.asList(sched.getActionIds()), Arrays.asList(panel.getSchedule().getActionIds()));
    }

    /** The camera's brightness as the capture dialog writes it (a metadata add) is read back. */
    @Test
    void cameraPod() {
        NbCamera camera = run(new CameraRequester(_host, "nbOwlEnc_1")).getCamera();
        assertEquals(50, camera.getBrightness());
        camera.setBrightness(60);
        CameraWriteRequester write = new CameraWriteRequester(_host);
        write.add(camera, NbCamera.SLOT_BRIGHTNESS);
        run(write);
        assertEquals(60, run(new CameraRequester(_host, "nbOwlEnc_1")).getCamera().getBrightness());
    }

    /**
     * The pod's unplug severity and alarm sound as the settings panel saves them, and the
     * external port's label as the port panel saves it, are read back; the alarm test is taken.
     */
    @Test
    void sensorPod() {
        NbEnclosure pod = run(new EnclosureRequester(_host, "nbHawkEnc_1")).getEnclosure();
        pod.setUnplugSeverity(Severity.CRITICAL);
        pod.setStatusAlarmIndex(0, 2);
        run(new EnclosureWriteRequester(_host, pod));
        run(new TestAlarmRequester(_host, pod));
        pod = run(new EnclosureRequester(_host, "nbHawkEnc_1")).getEnclosure();
        assertEquals(Severity.CRITICAL, pod.getUnplugSeverity());
        assertEquals(2, pod.getStatusAlarmIndex(0));

        NbDINPort port = run(new PortListRequester(_host, "nbHawkEnc_1")).getDINPorts()[0];
        port.setLabel("Cabinet door");
        EnclosureWriteRequester write = new EnclosureWriteRequester(_host);
        write.updatePortLabel(port);
        run(write);
        assertEquals("Cabinet door", run(new PortListRequester(_host, "nbHawkEnc_1")).getDINPorts()[0].getLabel());
    }

    /**
     * The threshold classes are read with the alert profiles their alert-profile parameter
     * offers; a new "too low" threshold on the exhaust sensor is read back with its setting.
     */
    @Test
    void thresholds() {
        PolicyClassRequester read = run(new PolicyClassRequester(_host));
        List<NbPolicyClass> classes = read.getVariableList(NbPolicyClass.class);
        PolicyParameterRequester parms = run(new PolicyParameterRequester(_host, classes.iterator()));
        assertTrue(parms.getVariableSet().getVariable("nbAlertProfile_default") != null);

        NbPolicyClass tooLow = (NbPolicyClass) read.getVariableSet().getVariable("nbSimpleThreshPolicyClass_TooLow");
        SensorListRequester sensors = new SensorListRequester(_host);
        sensors.addEnclosure("nbHawkEnc_1");
        NbSensor sensor = (NbSensor) run(sensors).getVariableSet().getVariable("nbTemp_pod1");
        assertTrue(tooLow.isInputCompatible(sensor));
        NbPolicyBlock block = new NbPolicyBlock(sensor, tooLow, "Exhaust too cold");
        block.addParameter("threshold", new DoubleType(12.5));
        run(new PolicyBlockWriteRequester(_host, block));

        NbPolicyBlock saved = null;
        for (Object o : run(new PolicyBlockRequester(_host, "nbTemp_pod1")).getPolicyBlocks())
            if ("Exhaust too cold".equals(((NbPolicyBlock) o).getLabel()))
                saved = (NbPolicyBlock) o;
        assertEquals("nbSimpleThreshPolicyClass_TooLow", saved.getPolicyClassId());
        assertEquals(12.5, ((DoubleType) saved.getParameter("threshold").getSetting()).getValue());
    }

    /**
     * A crawled device edited as the SNMP Devices dialog saves it (HTTPS launch, timeout and
     * the device's label) is read back; the parser's shared FALSE stays false.
     */
    @Test
    void crawlers() {
        String query = "<variable-query><result-filter incguid=\"yes\" incvalue=\"yes\"><incmeta/></result-filter>"
            + "<id-query varid=\"nbCrawledObject_1\"/><id-query varid=\"nbSNMPEnc_1\"/></variable-query>";
        DefaultVariableSetRequester read = run(new DefaultVariableSetRequester(_host, query));
        NbCrawledObject crawler = new NbCrawledObject((NbCrawledObject) read.getVariableSet().getVariable("nbCrawledObject_1"));
        crawler.setLaunchHttps(true);
        crawler.setTimeout(9);
        NbEnclosure enc = new NbEnclosure((NbEnclosure) read.getVariableSet().getVariable("nbSNMPEnc_1"));
        enc.setLabel("UPS 1a");
        CrawlersWriteRequester write = new CrawlersWriteRequester(_host, crawler, false);
        write.setEnclosureLabel(enc);
        run(write);
        assertFalse(BoolType.FALSE.getValue());

        read = run(new DefaultVariableSetRequester(_host, query));
        crawler = (NbCrawledObject) read.getVariableSet().getVariable("nbCrawledObject_1");
        assertTrue(crawler.getLaunchHttps());
        assertEquals(9, crawler.getTimeout());
        assertEquals("UPS 1a", ((NbEnclosure) read.getVariableSet().getVariable("nbSNMPEnc_1")).getLabel());
    }

    /** A scanner's user OID saved as its dialog saves it keeps a description with an ampersand. */
    @Test
    void userOidLabel() throws Exception {
        ScanOID oid = new ScanOID();
        oid.setDeviceId("USER_7");
        oid.setType("num/temp");
        oid.setOID(".1.3.6.1.4.1.99999.1.2");
        oid.setLabel("Inlet & outlet");
        ScanDDF ddf = new ScanDDF("user");
        ddf.addScanOID(oid);
        NbSNMPScanDDF user = run(new CrawlersDDFListRequester(_host, true)).getUserScanDDF();
        user.setXML(ddf.toXml());
        CrawlersWriteRequester write = new CrawlersWriteRequester(_host);
        write.getVariableWrite().add(user);
        run(write);

        DDFScannerContentHandler handler = new DDFScannerContentHandler();
        XmlUtils.parse(run(new CrawlersDDFListRequester(_host, true)).getUserScanDDF().getXML(), handler);
        assertEquals("Inlet & outlet", handler.getScanDDF().getScanOIDs().get(0).getLabel());
    }

    /** The unit list of a scanner's OID dialog offers every unit of the appliance, the last one too. */
    @Test
    void oidUnitsKeepTheLast() {
        List<NbUnits> units = run(new CrawlersRequester(_host, true)).getUnits();
        assertEquals("percent", units.get(units.size() - 1).getLabel());
        units = run(new CrawlersDDFListRequester(_host, true)).getUnits();
        assertEquals("percent", units.get(units.size() - 1).getLabel());
    }

    /**
     * An IPMI device edited as the IPMI pod dialog saves it (protocol chosen by its label, the
     * scan interval, a power control, the enclosure's name) is read back; a new device is added.
     */
    @Test
    void ipmiPod() {
        IPMIRequester read = run(new IPMIRequester(_host));
        NbIPMICap cap = read.getIPMICapabilities();
        NbIPMICfg cfg = new NbIPMICfg((NbIPMICfg) read.getVariableSet().getVariable("nbIPMICfg_1"));
        cfg.setProtocol(cap.getProtocol("IPMI 1.5"));
        cfg.setScanInterval(600);
        cfg.setHasPowerCycle(true);
        cfg.removePassword();
        NbEnclosure enc = new NbEnclosure((NbEnclosure) read.getVariableSet().getVariable("nbIPMIEnc_1"));
        enc.setLabel("Web BMC 2");
        IPMIWriteRequester write = new IPMIWriteRequester(_host, cfg, false);
        write.setEnclosureLabel(enc);
        run(write);
        NbIPMICfg added = new NbIPMICfg();
        added.setHostname("10.0.0.51");
        added.setUserId("root");
        added.setPassword("secret".toCharArray());
        run(new IPMIWriteRequester(_host, added, true));

        read = run(new IPMIRequester(_host));
        cfg = (NbIPMICfg) read.getVariableSet().getVariable("nbIPMICfg_1");
        assertEquals("IPMI 1.5", cap.getProtocolLabel(cfg.getProtocol()));
        assertEquals(600, cfg.getScanInterval());
        assertTrue(cfg.hasPowerCycle());
        assertEquals("Web BMC 2", read.getVariableSet().getVariable("nbIPMIEnc_1").getLabel());
        assertEquals(2, read.getVariableArray(NbIPMICfg.class).length);
    }

    /**
     * The rack-access pod renamed and its unplug alert turned off as its settings panel saves
     * them; "none" travels as its own code and is read back as none.
     */
    @Test
    void rackAccessPod() {
        NbEnclosure pod = run(new EnclosureRequester(_host, "nbAlinkSP170ExtEnc_1")).getEnclosure();
        assertTrue(pod.isUnplugSeveritySupported());
        pod.setLabel("Rack 7 Doors");
        pod.setUnplugSeverity(Severity.NONE);
        run(new EnclosureWriteRequester(_host, pod));
        pod = run(new EnclosureRequester(_host, "nbAlinkSP170ExtEnc_1")).getEnclosure();
        assertEquals("Rack 7 Doors", pod.getLabel());
        assertEquals(Severity.NONE, pod.getUnplugSeverity());
    }
}
