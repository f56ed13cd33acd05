/*
 * Builds one Modbus master device in the unassigned site and one numeric sensor with a set
 * register access and data type. It then checks that the device dialog's register table shows
 * these two values in columns 4 and 5. Three maps link the pieces: device to site id, site id to
 * site, and data point to device id. The table is private, so the test reads it by reflection
 * after getLoadRequester has been called.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.VaridType;
import com.calvator.parser.variable.NbModbusMasterEnclosure;
import com.calvator.parser.variable.NbModbusMasterEnclosureSet;
import com.calvator.parser.variable.sensor.NbModbusMasterDataPointType;
import com.calvator.parser.variable.sensor.NbModbusMasterNumSensor;

import java.lang.reflect.Field;
import java.util.HashMap;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The register table of the Modbus master device dialog. */
class ModbusMasterDeviceEditPanelTest {

    @Test
    void aRegisterRowShowsItsAccessAndDataType() throws Exception {
        NbModbusMasterEnclosure pump = new NbModbusMasterEnclosure();
        // generateVarid gives the device the id that the site contents, both maps and the sensor
        // slot all refer to.
        pump.generateVarid();
        NbModbusMasterEnclosureSet unassigned = new NbModbusMasterEnclosureSet();
        unassigned.setId(NbModbusMasterEnclosureSet.UNASSIGNED_SITE);
        unassigned.getContents().add(new VaridType(pump.getId()));
        HashMap<String, NbModbusMasterEnclosureSet> sites = new HashMap<String, NbModbusMasterEnclosureSet>();
        sites.put(unassigned.getId(), unassigned);
        HashMap<NbModbusMasterEnclosure, String> devices = new HashMap<NbModbusMasterEnclosure, String>();
        devices.put(pump, unassigned.getId());
        NbModbusMasterNumSensor flow = new NbModbusMasterNumSensor();
        // SLOT_ENC_ID links the sensor to the pump by id, the same link the datapoints map
        // records.
        flow.put(NbModbusMasterDataPointType.SLOT_ENC_ID, new StringType(pump.getId()));
        flow.setRegisterAccess("RW");
        flow.setRegisterDataType("INT16");
        HashMap<NbModbusMasterDataPointType, String> datapoints = new HashMap<NbModbusMasterDataPointType, String>();
        datapoints.put(flow, pump.getId());

        ModbusMasterDeviceEditPanel panel = new ModbusMasterDeviceEditPanel(null, pump, devices, sites, datapoints);
        panel.getLoadRequester();

        Field table = ModbusMasterDeviceEditPanel.class.getDeclaredField("_datapointTable");
        table.setAccessible(true);
        JTable registers = (JTable) table.get(panel);
        // The single data point is row 0, and columns 4 and 5 hold its access and data type.
        assertEquals("RW", registers.getValueAt(0, 4));
        assertEquals("INT16", registers.getValueAt(0, 5));
    }
}
