package standin.appliance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.camera.CameraBlockOutSettings;
import com.calvator.device.model.snmp.PowerControlDeviceAddModel;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.CameraCaptureSettings;
import com.calvator.parser.variable.DryContactParms;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPowerCtlEnclosure;
import com.calvator.parser.variable.NbPowerCtlProductConfig;
import com.calvator.parser.variable.NbRmtLinkCfg;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.NbSMSSettings;
import com.calvator.parser.variable.NbSensorSet_Group;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.ConfigModbusSlaveDialog;
import com.calvator.plugins.config.GroupEditPanel;
import com.calvator.request.AboutRequester;
import com.calvator.request.CameraImageRequester;
import com.calvator.request.CameraRequester;
import com.calvator.request.CameraWriteRequester;
import com.calvator.request.EnclosureRequester;
import com.calvator.request.OwlWriteRequester;
import com.calvator.request.PeriodicReportListRequester;
import com.calvator.request.PortListRequester;
import com.calvator.request.PowerControlRequester;
import com.calvator.request.PowerControlWriteRequester;
import com.calvator.request.RemoteLinkRequester;
import com.calvator.request.RemoteLinkWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SMSRequester;
import com.calvator.request.SMSWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.upgrades.BWGenericVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.RelayOutputSchedulePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer's jobs that the appliance stand-in's state and seed carry: each as the
 * viewer's own requesters and panels run it, then read back from the appliance and its store.
 */
class ApplianceStandInJobsTest {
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

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * A link whose port Modify changed connects to the new address; a link added again takes
     * the seeded pod it shares, so that the pod's "Connect to" finds the link's status.
     */
    @Test
    void linkedPodFollowsItsLink() {
        String url = "http://127.0.0.1:" + _server.getPort() + "/";
        NbRmtLinkCfg link = (NbRmtLinkCfg) run(new RemoteLinkRequester(_host)).getVariableSet().getVariable("nbRmtLinkCfg_1");
        link.removePassword();
        link.setURL(url);
        RemoteLinkWriteRequester modify = new RemoteLinkWriteRequester(_host);
        modify.getVariableWrite().update(link);
        run(modify);
        assertEquals(url, ((NbRmtLinkStatus) run(new RemoteLinkRequester(_host)).getVariableSet().getVariable("nbRmtLinkCfg_1_STATUS")).getURL());

        RemoteLinkWriteRequester remove = new RemoteLinkWriteRequester(_host);
        remove.deleteRemoteLink("nbRmtLinkCfg_1");
        run(remove);
        NbRmtLinkCfg again = new NbRmtLinkCfg();
        again.setURL(url);
        again.setUserId("admin");
        again.setPassword("admin".toCharArray());
        again.addLinkedEnclosure("nbHawkEnc_1");
        String id = run(new RemoteLinkWriteRequester(_host, again)).getVariableId();
        NbEnclosure pod = run(new EnclosureRequester(_host, "nbHawkEnc_R1")).getEnclosure();
        assertEquals(id, pod.getRmtLinkCfgId());
        assertEquals(url, ((NbRmtLinkStatus) run(new RemoteLinkRequester(_host)).getVariableSet().getVariable(id + "_STATUS")).getURL());
    }

    /** Runs ConfigureGroupAction's query and builds the panel it opens on the output group. */
    private GroupEditPanel openGroup() throws Exception {
        Constructor<?> c = Class.forName("com.calvator.plugins.av.ConfigureGroupAction$GroupRequester").getDeclaredConstructor(Host.class, String.class);
        c.setAccessible(true);
        VariableSetRequester req = run((VariableSetRequester) c.newInstance(_host, "nbSensorSet_Group_1"));
        return new GroupEditPanel(_host, "menu_link_group.gif", req.getVariable(NbSensorSet_Group.class), (NbSensor[]) req.getVariableArray(NbSensor.class));
    }

    /** The group's schedule goes to its own switches only and is there when it is opened again. */
    @Test
    void outputGroupScheduleIsKeptForItsSwitches() throws Exception {
        GroupEditPanel panel = openGroup();
        assertTrue(panel.getSensor().isRelayOutSwitch());
        byte[] on = new byte[84];
        on[0] = 0x0f;
        ((RelayOutputSchedulePanel) field(panel, "_relaySchedule")).setSchedule(on, true);
        run(panel.getWriteRequester());
        assertNull(_server.getStore().get("nbRelay_pod1").get("nbSwitchOnSched"));
        assertTrue(_server.getStore().get("nbRelay_pod1_3").get("nbSwitchOnSched") != null);

        GroupEditPanel again = openGroup();
        again.handleSetRequest(again.getSensor(), null);
        assertArrayEquals(on, ((RelayOutputSchedulePanel) field(again, "_relaySchedule")).getSchedule(true));
    }

    /** The SMS PIN the settings panel writes is kept by the appliance. */
    @Test
    void smsPinIsStored() {
        NbSMSSettings sms = run(new SMSRequester(_host)).getSMS();
        sms.setPin("4321".toCharArray());
        run(new SMSWriteRequester(_host, sms));
        assertEquals("4321", ((StructType) _server.getStore().get(sms.getId()).getValue()).getStringValue("pin"));
    }

    /**
     * The stand-in release of stubs/ is known for the appliance's model; its images, uploaded
     * as the upgrade dialog sends them, make the appliance report the new version after its reboot.
     */
    @Test
    void standInReleaseUpgradesTheAppliance() throws Exception {
        String model = run(new AboutRequester(_host)).getModel();
        File dir = new File(getClass().getResource("/standin/firmware/master.release.av").toURI()).getParentFile();
        List releases = UpgradeSystem.getKnownReleasesForThisModel("file://" + dir, model, "master.release.av");
        Release release = (Release) releases.get(0);
        BWGenericVersion version = UpgradeSystem.getInstance().getLatestGenericBotzware("file://" + dir, model.toLowerCase(), true, release);

        FileUploadJob upload = new FileUploadJob(_host.createURL("/cgi-bin/nbUpgradeCGI"));
        upload.add("upgrade_0", new File(dir, release.getSubDir() + "/" + version.getRootImgFile()));
        upload.add("upgrade_1", new File(dir, release.getSubDir() + "/" + version.getBootImgFile()));
        upload.run();
        assertTrue(upload.getHttpResultString().contains("rebooting"));
        AboutRequester about = new AboutRequester(_host);
        for (int i = 0; i < 300 && !about.isSuccess(); i++) {
            Thread.sleep(100);
            about = new AboutRequester(_host);
            about.run();
        }
        assertEquals(version.getRootImgVersion(), ((NbEnclosure) about.getVariableSet().getVariable("nbBaseEnclosure")).getProductString("appversion"));
    }

    /** The Modbus slave's TCP port must be a port number. */
    @Test
    void slaveTcpPortOutOfRangeIsRefused() throws Exception {
        Object[] verified = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                ConfigModbusSlaveDialog dialog = new ConfigModbusSlaveDialog(null);
                Object tcp = field(dialog, "_tcpIpPanel");
                ((JTextComponent) field(tcp, "_portField")).setText("70000");
                Method verify = tcp.getClass().getDeclaredMethod("verify");
                verify.setAccessible(true);
                verified[0] = verify.invoke(tcp);
                dialog.dispose();
            } catch (Exception e) {
                verified[0] = e;
            }
        });
        assertEquals(Boolean.FALSE, verified[0]);
    }

    /** Modify on the seeded controller keeps its new name; Add makes a controller with its outlets. */
    @Test
    void controllersAreModifiedAndAdded() {
        PowerControlRequester read = run(new PowerControlRequester(_host));
        NbPowerCtlEnclosure pdu = read.getEnclosures()[0];
        NbPowerCtlProductConfig config = pdu.getConfig();
        config.setTargetName("pdu4b.example.com");
        pdu.setConfig(config);
        run(new PowerControlWriteRequester(_host, pdu, pdu.getConfig(), false));
        assertEquals("pdu4b.example.com", run(new PowerControlRequester(_host)).getEnclosures()[0].getTargetName());

        PowerControlDeviceAddModel form = read.getDefaultController().toSnmpDeviceAddModel();
        form.setTargetIP("192.0.2.41");
        run(new PowerControlWriteRequester(_host, null, new NbPowerCtlProductConfig(form), true));
        read = run(new PowerControlRequester(_host));
        NbPowerCtlEnclosure added = read.getEnclosures()[1];
        assertEquals("192.0.2.41", added.getTargetIP());
        assertEquals("nbRelayOutType_outlet_nc", added.getTypeId());
        assertEquals(8, Arrays.stream(read.getSensors()).filter(s -> added.getId().equals(s.getEnclosureId())).count());
    }

    /** A password mismatch of either FTP server is told in the message for that server. */
    @Test
    void ftpPasswordMismatchNamesItsServer() throws Exception {
        NLS.addBundle("com.calvator.plugins.common.common");
        Constructor<?> c = Class.forName("com.calvator.plugins.config.ReportFtpEditDialog$ServerPanel")
            .getDeclaredConstructor(boolean.class, NbPeriodicReportFTP.class, com.calvator.widgets.NBComboBox.class, boolean.class);
        c.setAccessible(true);
        NbPeriodicReportFTP report = (NbPeriodicReportFTP) run(new PeriodicReportListRequester(_host)).getVariableSet().getVariable("nbPeriodicReportFTP_1");
        for (int server = 1; server <= 2; server++) {
            FormPanel panel = (FormPanel) c.newInstance(server == 1, report, null, false);
            ((JTextComponent) field(panel, "_password")).setText("one");
            ((JTextComponent) field(panel, "_confirm")).setText("two");
            Method verify = panel.getClass().getDeclaredMethod("verify");
            verify.setAccessible(true);
            SwingUtilities.invokeLater(() -> {
                try {
                    verify.invoke(panel);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Window alert = null;
            for (int i = 0; i < 300 && alert == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows())
                    if (w instanceof AlertDialog && w.isVisible())
                        alert = w;
            }
            StringBuilder text = new StringBuilder();
            texts(alert, text);
            Window shown = alert;
            SwingUtilities.invokeAndWait(shown::dispose);
            assertTrue(text.indexOf("FTP server " + server + " do not match") >= 0, text.toString());
        }
    }

    private static void texts(Component c, StringBuilder into) {
        if (c instanceof JLabel)
            into.append(((JLabel) c).getText()).append('\n');
        if (c instanceof JTextComponent)
            into.append(((JTextComponent) c).getText()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                texts(child, into);
    }

    /** The camera's schedule, block-out mask, pan and tilt and view as its dialogs write them are kept. */
    @Test
    void cameraScheduleBlockOutAndViewAreKept() {
        NbCamera camera = run(new CameraRequester(_host, "nbOwlEnc_1")).getCamera();
        assertTrue(camera.isScheduleSupported() && camera.isFullViewSupported() && camera.isBlockoutEnabled() && camera.isBlockoutCapable());
        // the full-size picture that the Pan and Tilt arrows scroll over is larger than their 640x480 view
        ImageIcon full = run(new CameraImageRequester(_host, camera, 1)).getImageIcon();
        assertTrue(full.getIconWidth() > 640 && full.getIconHeight() > 480, full.getIconWidth() + "x" + full.getIconHeight());
        NbEnclosure owl = run(new EnclosureRequester(_host, "nbOwlEnc_1")).getEnclosure();
        OwlWriteRequester settings = new OwlWriteRequester(_host, owl, camera);
        settings.setSchedule("0 0 0 0 0 FFFFFFFFFFFFFFFFFFFFFFFF 0");
        run(settings);
        CameraBlockOutSettings blockOut = camera.getBlockOutSettings();
        blockOut.setEnabled(true);
        blockOut.getMask()[0] = 3;
        camera.setBlockOutSettings(blockOut);
        camera.setFullView(false);
        CameraCaptureSettings capture = camera.getCaptureSettings();
        capture.setPanX(-20);
        capture.setPanY(15);
        camera.setCaptureSettings(capture);
        CameraWriteRequester write = new CameraWriteRequester(_host);
        write.add(camera, NbCamera.SLOT_BLOCKOUT_CFG);
        write.add(camera, NbCamera.SLOT_FULL_VIEW);
        write.add(camera, NbCamera.SLOT_CAPTURE_DEF);
        run(write);

        camera = run(new CameraRequester(_host, "nbOwlEnc_1")).getCamera();
        assertEquals("0 0 0 0 0 FFFFFFFFFFFFFFFFFFFFFFFF 0", camera.getSchedule());
        assertTrue(camera.getBlockOutSettings().isEnabled() && camera.getBlockOutSettings().getMask()[0] == 3);
        assertFalse(camera.isFullView());
        assertEquals(-20, camera.getCaptureSettings().getPanX());
        assertEquals(15, camera.getCaptureSettings().getPanY());
    }

    /** The door contact's type, as Modify Type shows it, has its delays. */
    @Test
    void doorContactTypeShowsItsDelays() {
        DryContactParms parms = run(new PortListRequester(_host, "nbHawkEnc_1")).getVariable(NbDINSensorType.class).getDryContactParms();
        assertEquals(100, parms.getOpenCloseTime());
        assertEquals(100, parms.getCloseOpenTime());
    }
}
