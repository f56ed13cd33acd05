/*
 * Checks that the private copyDevice method adds a second device to the device map. The copy gets
 * a suffixed label and the source's unplug severity, and the source keeps its own label. The test
 * builds the panel with a null argument and then injects the site, device and data point maps by
 * reflection.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.parser.Severity;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbModbusMasterEnclosureSet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Copying a Modbus master device. */
class ModbusMasterEditPanelTest {

    @Test
    void aCopiedDeviceKeepsTheSourceDevicesSettings() throws Exception {
        ModbusMasterEditPanel panel = new ModbusMasterEditPanel(null);
        NbModbusMasterEnclosureSet unassigned = new NbModbusMasterEnclosureSet();
        unassigned.setId(NbModbusMasterEnclosureSet.UNASSIGNED_SITE);
        HashMap<String, NbModbusMasterEnclosureSet> sites = new HashMap<String, NbModbusMasterEnclosureSet>();
        sites.put(unassigned.getId(), unassigned);
        NbModbusMasterEnclosure pump = new NbModbusMasterEnclosure();
        pump.generateVarid();
        pump.setLabel("Pump");
        pump.setUnplugSeverity(Severity.CRITICAL);
        HashMap<NbModbusMasterEnclosure, String> devices = new HashMap<NbModbusMasterEnclosure, String>();
        // The copy is found afterwards as the only other key of this same map.
        devices.put(pump, unassigned.getId());
        set(panel, "_siteHashMap", sites);
        set(panel, "_deviceHashMap", devices);
        set(panel, "_datapointHashMap", new HashMap<Object, String>());

        Method copy = ModbusMasterEditPanel.class.getDeclaredMethod("copyDevice", NbModbusMasterEnclosure.class);
        copy.setAccessible(true);
        copy.invoke(panel, pump);

        // Removing the source leaves only the new device, so iterator().next() picks it. With one
        // earlier device named "Pump", the copy is labelled "Pump(1)".
        devices.remove(pump);
        NbModbusMasterEnclosure copied = devices.keySet().iterator().next();
        assertEquals("Pump(1)", copied.getLabel());
        assertEquals(Severity.CRITICAL, copied.getUnplugSeverity());
        assertEquals("Pump", pump.getLabel());
    }

    /**
     * getDeclaredField finds only fields declared on ModbusMasterEditPanel itself, not on its
     * superclasses.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = ModbusMasterEditPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
