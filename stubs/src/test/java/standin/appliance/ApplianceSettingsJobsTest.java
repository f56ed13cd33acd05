/*
 * Each test starts an ApplianceServer on its own store at port 0, reads the port it actually bound
 * to build the Host, and stops the server afterwards. Most tests read settings through a
 * requester, write changed settings with the matching write requester, and read again to check the
 * change was kept. The run helper fails the test when a requester reports no success. Some tests
 * change the server's store directly, or drive Swing panels and dialogs on the event thread by
 * finding their tabs, buttons and labels in the component tree.
 */
package standin.appliance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbAPCTrapReceiverSettings;
import com.calvator.parser.variable.NbCertificate;
import com.calvator.parser.variable.NbClock;
import com.calvator.parser.variable.NbDNSSettings;
import com.calvator.parser.variable.NbDebugLevelCls;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbFTPDSettings;
import com.calvator.parser.variable.NbIPFilterSettings;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbNTPSettings;
import com.calvator.parser.variable.NbPPPInterface;
import com.calvator.parser.variable.NbProxySettings;
import com.calvator.parser.variable.NbRemoteConnections;
import com.calvator.parser.variable.NbRemoteLogCls;
import com.calvator.parser.variable.NbSMSSettings;
import com.calvator.parser.variable.NbSMTPSettings;
import com.calvator.parser.variable.NbSNMPSettings;
import com.calvator.parser.variable.NbSerialPort;
import com.calvator.parser.variable.NbSerialPortHandler;
import com.calvator.parser.variable.NbSerialPortHandlerCls;
import com.calvator.parser.variable.NbUser;
import com.calvator.parser.variable.NbWirelessIPInterface;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.config.ConfigRegionDialog;
import com.calvator.plugins.config.SNMPEditPanel;
import com.calvator.request.APCRequester;
import com.calvator.request.APCWriteRequester;
import com.calvator.request.BotzBackupWriteRequester;
import com.calvator.request.BotzRestoreWriteRequester;
import com.calvator.request.ClientAddressRequester;
import com.calvator.request.DNSRequester;
import com.calvator.request.DNSWriteRequester;
import com.calvator.request.GsmSignalRequester;
import com.calvator.request.IPFilterRequester;
import com.calvator.request.IPFilterWriteRequester;
import com.calvator.request.LocaleRequester;
import com.calvator.request.LocaleWriteRequester;
import com.calvator.request.LocationRequester;
import com.calvator.request.LocationWriteRequester;
import com.calvator.request.NetworkRequester;
import com.calvator.request.NetworkWriteRequester;
import com.calvator.request.NtpRequester;
import com.calvator.request.NtpWriteRequester;
import com.calvator.request.PPPDialOutRequester;
import com.calvator.request.PPPRequester;
import com.calvator.request.PPPWriteRequester;
import com.calvator.request.ProxyRequester;
import com.calvator.request.ProxyWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SMSRequester;
import com.calvator.request.SMSWriteRequester;
import com.calvator.request.SMTPRequester;
import com.calvator.request.SMTPWriteRequester;
import com.calvator.request.SNMPRequester;
import com.calvator.request.SNMPWriteRequester;
import com.calvator.request.SSLRequester;
import com.calvator.request.SSLWriteRequester;
import com.calvator.request.SerialPortRequester;
import com.calvator.request.SerialPortWriteRequester;
import com.calvator.request.SyslogRequester;
import com.calvator.request.SyslogWriteRequester;
import com.calvator.request.TestEmailServerRequester;
import com.calvator.request.UserRequester;
import com.calvator.request.UserWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.WebRequester;
import com.calvator.request.WebWriteRequester;
import com.calvator.upgrades.BWGenericVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The appliance configuration jobs of the viewer's Config view: each job's read
 * requester, its write requester as the job's panel builds it, and a later read.
 */
class ApplianceSettingsJobsTest {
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

    private <R extends Requester> R run(R req) {
        req.run();
        assertTrue(req.isSuccess(), req.getClass().getSimpleName());
        return req;
    }

    private <T extends Variable> T read(VariableSetRequester req, Class<T> type) {
        return run(req).getVariable(type);
    }

    @Test
    void networkInterfaceChangeShowsInItsStatus() {
        NetworkRequester req = run(new NetworkRequester(_host));
        NbIPInterface eth = req.getVariable(NbIPInterface.class);
        assertNotNull(req.getDefaultRoute());
        // IPEditDialog writes a copy holding the fields of the panel
        NbIPInterface edited = new NbIPInterface(eth);
        edited.setEnabled(true);
        edited.setIp(eth.getIp());
        edited.setSubnet(eth.getSubnet());
        edited.setGateway(eth.getGateway());
        edited.setHostName("lab-appliance");
        NetworkWriteRequester write = new NetworkWriteRequester(_host);
        write.addNbIPInterface(edited);
        run(write);
        // the panel shows the status of an enabled interface
        NbIPInterfaceStatus status = read(new NetworkRequester(_host, eth.getId() + "_status"), NbIPInterfaceStatus.class);
        assertEquals("lab-appliance", status.getHostName());
    }

    /** Link fields of a wireless interface's status, the quality in percent. */
    private static void wirelessLink(Variable status, int quality) {
        StructType link = (StructType) status.getValue();
        link.putUInt32("link_quality", quality);
        link.putBool("link_stats_percent", true);
        link.put("access_point", new OctetType(new byte[] { 0, 0x11, 0x22, 0x33, 0x44, 0x55 }));
    }

    @Test
    void wirelessStatusTabKeepsShowingTheLinkQuality() throws Exception {
        NbIPInterfaceStatus status = read(new NetworkRequester(_host, "nbIPInterface_eth0_status"), NbIPInterfaceStatus.class);
        wirelessLink(status, 40);
        NetworkSettingsPanel panel = new NetworkSettingsPanel(new NbWirelessIPInterface(), status, null, true);
        // IPEditDialog polls its host; the status tab is opened
        panel.pollHostForStatus(_host);
        SwingUtilities.invokeAndWait(() -> find(panel, JTabbedPane.class).setSelectedIndex(2));
        for (int quality : new int[] { 55, 70 }) {
            wirelessLink(_server.getStore().get("nbIPInterface_eth0_status"), quality);
            String shown = "";
            for (int i = 0; i < 100 && !shown.contains("\n" + quality + "%\n"); i++) {
                Thread.sleep(50);
                StringBuilder texts = new StringBuilder("\n");
                SwingUtilities.invokeAndWait(() -> labels(panel, texts));
                shown = texts.toString();
            }
            assertTrue(shown.contains("\n" + quality + "%\n"), shown);
        }
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container && find((Container) child, type) != null)
                return find((Container) child, type);
        }
        return null;
    }

    @Test
    void networkInterfaceIpv6ChoiceIsSaved() throws Exception {
        // an interface with IPv6 on, set to neither IPv6 DHCP nor router discovery
        for (String id : new String[] { "nbIPInterface_eth0", "nbIPInterface_eth0_status" })
            ((StructType) _server.getStore().get(id).getValue()).putBool("ipv6Enable", true);
        NbIPInterface eth = read(new NetworkRequester(_host), NbIPInterface.class);
        NbIPInterfaceStatus status = read(new NetworkRequester(_host, "nbIPInterface_eth0_status"), NbIPInterfaceStatus.class);
        NetworkSettingsPanel panel = new NetworkSettingsPanel(eth, status, null, true);
        // the user ticks IPv6 DHCP on the IPv6 tab; IPEditDialog writes the panel's settings
        SwingUtilities.invokeAndWait(() -> button(panel, NLS.getString("network.tab.ipv6dhcp")).doClick());
        NetworkWriteRequester write = new NetworkWriteRequester(_host);
        write.addNbIPInterface(panel.createInterface());
        run(write);
        assertTrue(read(new NetworkRequester(_host), NbIPInterface.class).isIpv6Dhcp());
    }

    @Test
    void removedIpv6AddressIsLeftOutOfTheSettings() throws Exception {
        StringListType addrs = new StringListType();
        addrs.add(new StringType("fd00::5"));
        addrs.add(new StringType("fd00::6"));
        StructType fields = (StructType) _server.getStore().get("nbIPInterface_eth0").getValue();
        fields.putBool("ipv6Enable", true);
        fields.put("ipv6Addr", addrs);
        NbIPInterface eth = read(new NetworkRequester(_host), NbIPInterface.class);
        NetworkSettingsPanel panel = new NetworkSettingsPanel(eth, null, null, true);
        // the user removes the selected first address on the IPv6 tab and saves
        SwingUtilities.invokeAndWait(() -> button(panel, NLS.getString("network.tab.remove")).doClick());
        NetworkWriteRequester write = new NetworkWriteRequester(_host);
        write.addNbIPInterface(panel.createInterface());
        run(write);
        StringListType saved = (StringListType) read(new NetworkRequester(_host), NbIPInterface.class).getIpv6Addr();
        assertEquals(1, saved.size());
        assertEquals("fd00::6", saved.get(0).getStringValue());
    }

    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
                return (AbstractButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    private static void labels(Container c, StringBuilder into) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                into.append(((JLabel) child).getText()).append('\n');
            if (child instanceof Container)
                labels((Container) child, into);
        }
    }

    @Test
    void dnsSettingsShowInTheDnsStatus() {
        DNSRequester req = run(new DNSRequester(_host));
        assertTrue(req.supportsDynamicDNS());
        NbDNSSettings settings = new NbDNSSettings();
        settings.setDomain("lab.example.org");
        settings.setDns1("192.0.2.54");
        settings.setDns2("");
        settings.setDns3("");
        run(new DNSWriteRequester(_host, settings));
        DNSRequester later = run(new DNSRequester(_host));
        assertEquals("lab.example.org", later.getStatus().getDomain());
        assertEquals("192.0.2.54", later.getStatus().getDns1());
    }

    @Test
    void clockSetByHandIsTheTimeTheApplianceReports() {
        assertFalse(read(new NtpRequester(_host), NbNTPSettings.class).isEnabled());
        NbNTPSettings settings = new NbNTPSettings();
        settings.setEnabled(false);
        settings.setNtp1("ntp.example.org");
        long set = System.currentTimeMillis() + 10L * 24 * 3600 * 1000;
        run(new NtpWriteRequester(_host, settings, new NbClock(new Date(set))));
        NtpRequester later = run(new NtpRequester(_host));
        assertTrue(Math.abs(later.getVariableSet().getTimeStamp() - set) < 60000);
        assertEquals("ntp.example.org", later.getNbNTPSettings().getNtp1());
    }

    @Test
    void timeFormatChangeIsKept() {
        NbLocaleSettings locale = read(new LocaleRequester(_host), NbLocaleSettings.class);
        assertFalse(locale.is12HourMode());
        locale.set12HourMode(true);
        run(new LocaleWriteRequester(_host, locale));
        assertTrue(read(new LocaleRequester(_host), NbLocaleSettings.class).is12HourMode());
    }

    /** A time zone the appliance does not offer is written back as it is, not another one. */
    @Test
    void timeZoneNotOfferedIsWrittenBackAsItIs() throws Exception {
        ((StructType) _server.getStore().get("nbLocale").getValue()).setString("timezone", "Europe/Paris");
        LocaleRequester req = run(new LocaleRequester(_host));
        String[] zone = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            ConfigRegionDialog dialog = new ConfigRegionDialog(null);
            dialog.requestFinished(req, null, false);
            zone[0] = ((NbLocaleSettings) dialog.getWriteRequester(0, null).getVariableWrite().getAddVariables().next()).getTimeZone();
            dialog.dispose();
        });
        assertEquals("Europe/Paris", zone[0]);
    }

    @Test
    void locationFieldOfTheBaseEnclosureIsKept() {
        NbEnclosure base = (NbEnclosure) run(new LocationRequester(_host)).getVariableSet().getVariable("nbBaseEnclosure");
        LocationData data = base.getLocationData();
        data.setValue("CITY", "Springfield");
        LocationWriteRequester write = new LocationWriteRequester(_host);
        write.add(base);
        run(write);
        NbEnclosure later = (NbEnclosure) run(new LocationRequester(_host)).getVariableSet().getVariable("nbBaseEnclosure");
        assertEquals("Springfield", later.getLocationData().getValue("CITY"));
        assertEquals("Head Office", later.getLocationData().getValue("LOCATION"));
    }

    @Test
    void logLevelsAndRemoteSyslogAreKept() {
        SyslogRequester req = run(new SyslogRequester(_host));
        NbDebugLevelCls global = req.getDebugLevel();
        NbDebugLevelCls[] components = req.getDebugLevels();
        NbRemoteLogCls remote = req.getRemoteLog();
        global.setLevel(6);
        components[0].setLevel(7);
        remote.setHostName("syslog.example.org");
        SyslogWriteRequester write = new SyslogWriteRequester(_host, global, remote);
        for (NbDebugLevelCls component : components)
            write.addComponentLevel(component);
        run(write);
        SyslogRequester later = run(new SyslogRequester(_host));
        assertEquals(6, later.getDebugLevel().getLevel());
        assertEquals(7, ((NbDebugLevelCls) later.getVariableSet().getVariable(components[0].getId())).getLevel());
        assertEquals("syslog.example.org", later.getRemoteLog().getHostName());
    }

    @Test
    void proxyIsKept() {
        NbProxySettings proxy = new NbProxySettings(read(new ProxyRequester(_host), NbProxySettings.class));
        proxy.setHttpHost("proxy.example.org");
        proxy.setHttpPort(3128);
        run(new ProxyWriteRequester(_host, proxy));
        NbProxySettings later = run(new ProxyRequester(_host)).getProxySettings();
        assertEquals("proxy.example.org", later.getHttpHost());
        assertEquals(3128, later.getHttpPort());
    }

    @Test
    void webServerReportsItsPortAndKeepsItsConnectionLimit() {
        WebRequester req = run(new WebRequester(_host));
        assertEquals(_server.getPort(), req.getVariable(com.calvator.parser.variable.NbWebServerSettings.class).getHttpPort());
        NbRemoteConnections limits = req.getVariable(NbRemoteConnections.class);
        limits.setEnabled(true);
        limits.setMaxConnections(50);
        WebWriteRequester write = new WebWriteRequester(_host);
        write.setRemoteConnections(limits);
        run(write);
        NbRemoteConnections later = read(new WebRequester(_host), NbRemoteConnections.class);
        assertTrue(later.isEnabled());
        assertEquals(50, later.getMaxConnections());
    }

    @Test
    void caSignedCertificateIsInstalled() throws Exception {
        NbCertificate cert = read(new SSLRequester(_host), NbCertificate.class);
        assertEquals("", cert.getCertificate());
        NbCertificate write = new NbCertificate(cert);
        write.setCertificate("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n");
        run(new SSLWriteRequester(_host, write));
        assertTrue(read(new SSLRequester(_host), NbCertificate.class).getCertificate().startsWith("-----BEGIN"));
    }

    @Test
    void mailServerIsKeptAndTheTestMailGoesOut() {
        NbSMTPSettings loaded = read(new SMTPRequester(_host), NbSMTPSettings.class);
        NbSMTPSettings settings = new NbSMTPSettings(loaded);
        settings.setFromAddress("monitor@example.org");
        settings.setHostName(1, "backup-mail.example.org");
        settings.setPort(1, 587);
        settings.setUseSSL(1, NbSMTPSettings.USESSL_WHENAVAIL);
        SMTPWriteRequester write = new SMTPWriteRequester(_host);
        write.setNbSMTPSettings(settings);
        run(write);
        NbSMTPSettings later = read(new SMTPRequester(_host), NbSMTPSettings.class);
        assertEquals("backup-mail.example.org", later.getHostName(1));
        assertEquals("mail.example.com", later.getHostName(0));
        TestEmailServerRequester test = run(new TestEmailServerRequester(_host, "ops@example.org"));
        assertTrue(test.isEmailSuccess());
        assertFalse(run(new TestEmailServerRequester(_host, "nobody")).isEmailSuccess());
    }

    @Test
    void smsCentreIsKeptAndTheModemSignalRead() {
        SMSRequester req = run(new SMSRequester(_host));
        NbSMSSettings sms = req.getSMS();
        assertTrue(sms.isSettings(req.getSettings()));
        sms.setSMSC("+15555550199");
        run(new SMSWriteRequester(_host, sms));
        assertEquals("+15555550199", run(new SMSRequester(_host)).getSMS().getSMSC());
        GsmSignalRequester signal = run(new GsmSignalRequester(_host));
        assertEquals("-71dBm", signal.getLevel());
    }

    @Test
    void dialUpSettingsAreKeptAndDialOutConnects() {
        PPPRequester req = run(new PPPRequester(_host));
        NbPPPInterface ppp = req.getPPP();
        assertTrue(req.getPPPStatus().isInactive());
        ppp.setPhoneNumber("5550199");
        run(new PPPWriteRequester(_host, ppp));
        PPPDialOutRequester dial = new PPPDialOutRequester(_host, true);
        dial.run();
        assertTrue(dial.isSuccess());
        PPPRequester later = run(new PPPRequester(_host));
        assertEquals("5550199", later.getPPP().getPhoneNumber());
        assertTrue(later.getPPPStatus().isDialOutConnected());
    }

    @Test
    void snmpV3UsersAreWrittenAndTheApplianceRestarts() {
        SNMPRequester req = run(new SNMPRequester(_host));
        NbSNMPSettings loaded = req.getVariable(NbSNMPSettings.class);
        assertTrue(loaded.supportsV3());
        // SNMPEditPanel writes a fresh settings variable holding what the panel shows
        NbSNMPSettings settings = new NbSNMPSettings();
        settings.setEnabled(true);
        settings.setPort(1161);
        VaridListType users = new VaridListType();
        users.add(new VaridType("nbUser_1"));
        settings.setV3Users(users);
        settings.setV3MessageDigest("SHA");
        settings.setV3Encryption("AES128");
        run(new SNMPWriteRequester(_host, settings));
        // the appliance restarts its agent: it is away for a while, then answers with the settings
        SNMPRequester restarting = new SNMPRequester(_host);
        restarting.run();
        assertFalse(restarting.isSuccess());
        StructType kept = (StructType) _server.getStore().get(loaded.getId()).getValue();
        assertEquals(1161, kept.getInt("port"));
        assertEquals("SHA", kept.getStringValue("snmpv3md"));
    }

    /** The SNMP page as the console's mass configuration runs it: the page loads, and left unchanged writes nothing. */
    @Test
    void snmpMassConfigPageUnchangedWritesNothing() {
        SNMPEditPanel panel = new SNMPEditPanel((Frame) null);
        SNMPRequester req = run(new SNMPRequester(_host));
        panel.requestFinished(req, null, false);
        assertNull(panel.getWriteRequester(0, new MassConfigDataContainer(_host, req, null, "k", 0, 0)));
    }

    @Test
    void managementCardLinkIsKept() {
        APCRequester req = run(new APCRequester(_host));
        NbFTPDSettings ftp = req.getVariable(NbFTPDSettings.class);
        NbAPCTrapReceiverSettings traps = req.getVariable(NbAPCTrapReceiverSettings.class);
        assertEquals("127.0.0.1", traps.getTrapHostname(0));
        ftp.setEnabled(true);
        ftp.setUserId("cardftp");
        APCWriteRequester write = new APCWriteRequester(_host);
        write.setFTPDSettings(ftp);
        write.setAPCTrapReceiverSettings(traps);
        run(write);
        NbFTPDSettings later = read(new APCRequester(_host), NbFTPDSettings.class);
        assertTrue(later.isEnabled());
        assertEquals("cardftp", later.getUserId());
    }

    @Test
    void serialPortGetsAHandlerAndALabel() {
        SerialPortRequester req = run(new SerialPortRequester(_host));
        NbSerialPort port = req.getVariable(NbSerialPort.class);
        NbSerialPortHandlerCls modbus = (NbSerialPortHandlerCls) req.getVariableSet().getVariable("nbSerialPortHandlerCls_modbus");
        SerialPortWriteRequester write = new SerialPortWriteRequester(_host);
        write.setSerialPortLabel(port, "Meter bus");
        write.add(new NbSerialPortHandler(port, modbus));
        run(write);
        SerialPortRequester later = run(new SerialPortRequester(_host));
        assertEquals("Meter bus", later.getVariable(NbSerialPort.class).getLabel());
        NbSerialPortHandler handler = later.getVariable(NbSerialPortHandler.class);
        assertTrue(handler.isSerialPort(port) && handler.isHandlerClass(modbus));
    }

    @Test
    void ipFilterKeepsTheClientAddress() {
        NbIPFilterSettings loaded = read(new IPFilterRequester(_host), NbIPFilterSettings.class);
        String client = run(new ClientAddressRequester(_host)).getIp();
        assertEquals("127.0.0.1", client);
        NbIPFilterSettings settings = new NbIPFilterSettings();
        settings.add(loaded.getAllowedList()[0], false, false, false, "All", false, "", false);
        settings.add("192.168.1.0/24", false, false, false, "All", false, "", false);
        run(new IPFilterWriteRequester(_host, settings));
        assertArrayEquals(new String[] { client, "192.168.1.0/24" },
            run(new IPFilterRequester(_host)).getIPFilter().getAllowedList());
    }

    @Test
    void newUserCanLogOn() {
        NbUser user = new NbUser("tech", "nbPrivSet_application", "tech123".toCharArray());
        user.setLabel("Technician");
        UserWriteRequester write = run(new UserWriteRequester(_host, user));
        String id = write.getUser().getId();
        NbUser later = run(new UserRequester(_host, "tech")).getUser("tech");
        assertEquals(id, later.getId());
        assertEquals("nbPrivSet_application", later.getPrivSetId());
        assertEquals("nbPrivSet_application", _server.getStore().getPrivSetId(_server.getStore().authenticate("tech", "tech123").getUserId()));
    }

    @Test
    void backupRestoresWhatWasSavedOnlyWithItsPassword() {
        BotzBackupWriteRequester backup = new BotzBackupWriteRequester(_host);
        backup.setPassword("secret1");
        run(backup);
        byte[] data = backup.getBackupData();
        NbProxySettings proxy = new NbProxySettings(read(new ProxyRequester(_host), NbProxySettings.class));
        proxy.setHttpHost("changed.example.org");
        run(new ProxyWriteRequester(_host, proxy));

        BotzRestoreWriteRequester wrong = new BotzRestoreWriteRequester(_host);
        wrong.setRestoreData(data);
        wrong.setPassword("other");
        wrong.run();
        assertFalse(wrong.isSuccess());

        BotzRestoreWriteRequester restore = new BotzRestoreWriteRequester(_host);
        restore.setRestoreData(data);
        restore.setPassword("secret1");
        run(restore);
        assertTrue(restore.isRebooting());
        StructType restored = (StructType) _server.getStore().get(proxy.getId()).getValue();
        assertEquals("", restored.getStringValue("httphost"));
    }

    @Test
    void firmwareFromAReleaseFolderIsUploadedAndTheApplianceReboots(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("master.release.av"), "Firmware 4.3:rel43:T:4.3.0:NB500\nOther:relx:T:9.0:XX1\n");
        Files.createDirectory(dir.resolve("rel43"));
        Files.writeString(dir.resolve("rel43/nb500.version"), "rootVersion=V4_3_0_200\nrootFile=rom.bin\n");
        File rom = Files.write(dir.resolve("rel43/rom.bin"), new byte[4096]).toFile();

        // BWNetworkUpgradeDialog: the releases for the appliance's model, then the chosen one's version
        String url = "file://" + dir;
        List releases = UpgradeSystem.getKnownReleasesForThisModel(url, "NB500", "master.release.av");
        assertEquals(1, releases.size());
        BWGenericVersion version = UpgradeSystem.getInstance().getLatestGenericBotzware(url, "nb500", true, (Release) releases.get(0));
        assertEquals("V4_3_0_200", version.getRootImgVersion());
        assertEquals("rom.bin", version.getRootImgFile());

        // ConfigUpgradeDialog uploads the image and waits for the reboot the reply announces
        FileUploadJob upload = new FileUploadJob(_host.createURL("/cgi-bin/nbUpgradeCGI"));
        upload.add("upgrade_0", rom);
        upload.run();
        assertTrue(upload.isSuccess());
        assertTrue(upload.getHttpResultString().contains("rebooting"));
    }
}
