/*
 * Checks that loading an enclosure a second time, as Reset does, sets the UPS shutdown check box
 * back to the loaded value. An edit made after the first load must not survive the reload.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvator.parser.variable.NbEnclosure;
import com.calvator.request.EnclosureRequester;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

/** Loading the settings of one enclosure again, as Reset does. */
class PodLabelEditPanelTest {

    @Test
    void aSecondLoadShowsTheLoadedUpsShutdownSetting() throws Exception {
        final NbEnclosure enc = new NbEnclosure("Pod A");
        enc.setIncludeUPSShutdown(false);
        // The requester hands back the test's own enclosure, whose UPS shutdown setting is off.
        EnclosureRequester req = new EnclosureRequester(null, enc.getId()) {
            public NbEnclosure getEnclosure() {
                return enc;
            }
        };
        PodLabelEditPanel panel = new PodLabelEditPanel(null, enc, null, null);
        panel.handleSetRequest(req);
        Field f = PodLabelEditPanel.class.getDeclaredField("_powerButton");
        f.setAccessible(true);
        JCheckBox power = (JCheckBox) f.get(panel);
        // Stands in for a user edit between the two loads; the second load must undo it.
        power.setSelected(true);

        panel.handleSetRequest(req);

        assertFalse(power.isSelected());
    }
}
