/*
 * Checks that a raptor chosen on its own in mass configuration lists each enclosure other than its
 * base one, even one not docked to it. The panel's private raptor list, family map and per-raptor
 * container lists are injected the way setupPanels would leave them. feedbackReceived is then
 * given a container whose port requester reports one enclosure. The test reads the injected list
 * afterwards to see what the panel appended to it.
 */
package com.calvator.plugins.nbc.massconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.impl.BotImpl;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.PortListRequester;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The external ports of a raptor selected directly: each enclosure that is not the base one is
 * listed, also one that is not docked to the raptor.
 */
class MassConfigExternalPortsPanelTest {

    /**
     * Sets a private field declared on MassConfigExternalPortsPanel itself.
     */
    private static void set(Object o, String field, Object value) throws Exception {
        Field f = MassConfigExternalPortsPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    void aRaptorSelectedDirectlyListsItsEnclosureThatIsNotDocked() throws Exception {
        // The same host object goes to the raptor and to the port requester below, so both name
        // one appliance.
        Host host = new HostImpl("127.0.0.1", "raptor", 80, false, false);
        BotImpl raptor = new BotImpl();
        raptor.setId("raptor@00C0B7A10001");
        raptor.setHost(host);
        // what setupPanels keeps for a raptor selected without any of its pods
        MassConfigExternalPortsPanel panel = new MassConfigExternalPortsPanel(null);
        ArrayList<Object> raptors = new ArrayList<Object>();
        raptors.add(raptor);
        Map<String, BotFamily> families = new HashMap<String, BotFamily>();
        families.put(raptor.getId(), new BotFamily(raptor));
        List<List<MassConfigDataContainer>> lists = new ArrayList<List<MassConfigDataContainer>>();
        // One empty list for the single raptor at index 0; the panel appends its entries here.
        lists.add(new ArrayList<MassConfigDataContainer>());
        set(panel, "_raptors", raptors);
        set(panel, "_families", families);
        set(panel, "_raptorsLists", lists);

        // The container added for this enclosure is expected to carry its id, "nbHawkEnc_2", as
        // its attribute.
        final NbEnclosure pod = new NbEnclosure("nbHawkEnc_2", "/nbEnclosure/nbHawkEnc");
        PortListRequester ports = new PortListRequester(host, null) {
            public NbEnclosure[] getEnclosures() {
                return new NbEnclosure[] { pod };
            }
        };
        // The port requester is cast to MassConfigSetRequester to fit the container constructor.
        // The panel's own key marks the feedback as meant for this panel.
        panel.feedbackReceived(new MassConfigRequester(null, null, "getMassConfigSettings", panel),
            new MassConfigDataContainer(host, (MassConfigSetRequester)ports, null, panel.getPanelKey(), 0, -1));

        // Exactly one container shows the enclosure was listed once for raptor index 0.
        assertEquals(1, lists.get(0).size());
        assertEquals("nbHawkEnc_2", lists.get(0).get(0).getAttribute());
    }
}
