/*
 * Checks that an external port list panel fills its write requester with port information when the
 * enclosure's port list holds one Alink input port. The requester is an anonymous subclass whose
 * instance initializer sets the variable set, so the panel gets a filled list from a single
 * handleSetRequest call.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.UInt32Type;
import com.calvator.parser.variable.NbAlinkInputPort;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.PortListRequester;

import org.junit.jupiter.api.Test;

/** The port list of an enclosure. */
class ExternalPortListEditPanelTest {

    @Test
    void anEnclosureWithOnlyAlinkPortsListsThemForWriting() {
        NbEnclosure enc = new NbEnclosure("Pod A");
        final NbAlinkInputPort port = new NbAlinkInputPort();
        port.setId("nbAlinkInputPort_1");
        port.setValue(new UInt32Type(2));
        // The port is tied to the enclosure only by this id, the same id the requester is built
        // with.
        port.setEnclosureId(enc.getId());
        port.setDefaultLabel("Alink 1");
        PortListRequester req = new PortListRequester(null, enc.getId()) {
            {
                VariableSet set = new VariableSet();
                set.add(port);
                setVariableSet(set);
            }
        };
        ExternalPortListEditPanel panel = new ExternalPortListEditPanel(null, enc, false);

        panel.handleSetRequest(req);

        // hasPortInfo reports whether the port from the request reached the enclosure write
        // requester.
        assertTrue(((EnclosureWriteRequester) panel.getWriteRequester()).hasPortInfo());
    }
}
