/*
 * Checks three parts of the device group code. The first test encodes groups and devices with
 * Encoder, serves that text at the device group path, and loads a view from it on the event
 * dispatch thread. It then polls until the groups arrive and reads each group's alerting flag. The
 * second test gives the tree model a group whose parent id is not among the groups. The third
 * compares two server appliances by host address with IpSorter.
 */
package com.calvator.gui.nbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.apc.varlib.model.devices.impl.DeviceImpl;
import com.apc.varlib.model.devices.impl.PodImpl;
import com.calvator.widgets.BusyIndicator;
import com.calvator.xfer.Encoder;
import com.sun.net.httpserver.HttpServer;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The device group view loads the groups and devices from the server and marks each group that
 * holds an alerting device, an appliance's enclosures counting through their appliance.
 */
class DeviceGroupViewTest {

    /** Stands for the frame the view sits in, which shows when the view is busy. */
    private static class Window extends JPanel implements BusyIndicator {
        /**
         * The busy state set through setBusy, returned unchanged by isBusy.
         */
        private boolean _busy;
        public boolean isBusy() { return _busy; }
        public void setBusy(boolean busy) { _busy = busy; }
    }

    /**
     * Gives the device a location struct whose CITY entry holds the city, which the child groups'
     * bot expressions compare against.
     */
    private static void setCity(DeviceImpl device, String city) {
        nbVarStruct location = VarUtils.makeStruct(null);
        location.put("CITY", VarUtils.makeString(city));
        device.put(DeviceImpl.SLOT_LOCATION, location);
    }

    /**
     * Only a group with a parent gets a parent id and a bot expression, so the root group built
     * with null has neither.
     */
    private static DeviceGroup group(String id, String parentId, String botExpression) {
        DeviceGroup group = new DeviceGroup();
        group.setId(id);
        group.setLabel(id);
        if (parentId != null) {
            group.putVarId(DeviceGroup.SLOT_PARENT_ID, parentId);
            group.putString(DeviceGroup.SLOT_BOT_EXPRESSION, botExpression);
        }
        return group;
    }

    private static BotImpl bot(String id, String city) {
        BotImpl bot = new BotImpl();
        bot.setId(id);
        setCity(bot, city);
        return bot;
    }

    @Test
    void aGroupAlertsWhenAnEnclosureOfOneOfItsAppliancesAlerts() throws Exception {
        // The root group comes first, then one child group per city, Berlin matching b1 and Oslo
        // matching b2.
        List<DeviceGroup> groups = Arrays.asList(group("nbRootDeviceGroup", null, null),
                                                 group("berlin", "nbRootDeviceGroup", "location['city'] = 'Berlin'"),
                                                 group("oslo", "nbRootDeviceGroup", "location['city'] = 'Oslo'"));
        // The enclosure has no city of its own. It is tied to appliance b1 only through
        // SLOT_BOT_ID, and it is the only device given a severity.
        PodImpl pod = new PodImpl();
        pod.setId("nbEnc_1@b1");
        pod.putString(PodImpl.SLOT_BOT_ID, "b1");
        pod.putInt32(DeviceImpl.SLOT_SEVERITY, 3);
        List<Device> devices = new ArrayList<Device>(Arrays.asList(bot("b1", "Berlin"), pod, bot("b2", "Oslo")));

        StringWriter reply = new StringWriter();
        // The encoder writes text into a StringWriter, groups first and devices second. That text
        // is turned into UTF-8 bytes so its length is known for the response header.
        ObjectOutputStream out = new Encoder().createObjectOutputStream(reply);
        out.writeObject(new ArrayList<DeviceGroup>(groups));
        out.writeObject(devices);
        out.close();
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nbc/compress/devicegroup/get", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            DeviceGroupView[] views = new DeviceGroupView[1];
            SwingUtilities.invokeAndWait(() -> {
                views[0] = new DeviceGroupView();
                // The view's control is placed inside a Window, which implements BusyIndicator,
                // before load starts.
                new Window().add(views[0].getControl());
                views[0].load(new HostImpl("127.0.0.1", "localhost", server.getAddress().getPort(), false, false));
            });
            DeviceGroupView view = views[0];
            // Polls up to 200 times at 50 ms, about ten seconds, until the groups are set.
            for (int i = 0; i < 200 && view.getDeviceGroups() == null; i++) {
                Thread.sleep(50);
            }
            // An empty task on the event dispatch thread returns only after the tasks queued
            // before it have run, so updates posted when the groups arrived are done before the
            // flags are read.
            SwingUtilities.invokeAndWait(() -> { });

            List<Boolean> alerting = new ArrayList<Boolean>();
            for (DeviceGroup g : view.getDeviceGroups()) {
                alerting.add(g.isAlerting());
            }
            // The expected order is root, Berlin, Oslo. Root and Berlin alert through b1's
            // enclosure, and Oslo's appliance b2 has nothing alerting.
            assertEquals(Arrays.asList(true, true, false), alerting);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aGroupWhoseParentIsNotListedIsStillShown() {
        DeviceGroupTreeModel model = new DeviceGroupTreeModel();
        // The oslo group names a parent, gone, that is not in the list; lookup by id must still
        // return it.
        model.setDeviceGroups(null, Arrays.asList(group("nbRootDeviceGroup", null, null),
                                                  group("oslo", "gone", "location['city'] = 'Oslo'")));
        assertEquals("oslo", model.getDeviceGroupById("oslo").getId());
    }

    /** Two server appliances in the navigation tree's IP order: the lower address comes first. */
    @Test
    void twoServerAppliancesSortByAddress() {
        // Both appliances are in Oslo and differ only in host address, .1 against .2, so the
        // address alone decides the order.
        BotImpl low = bot("s1", "Oslo"), high = bot("s2", "Oslo");
        low.putBool(BotImpl.SLOT_IS_SERVER, true);
        high.putBool(BotImpl.SLOT_IS_SERVER, true);
        low.setHost(new HostImpl("10.0.0.1", "s1", 80, false, false));
        high.setHost(new HostImpl("10.0.0.2", "s2", 80, false, false));
        IpSorter sorter = new IpSorter();
        // Both directions are checked, so the comparison is shown to give opposite signs for
        // swapped arguments.
        assertTrue(sorter.compare(low, high) < 0);
        assertTrue(sorter.compare(high, low) > 0);
    }
}
