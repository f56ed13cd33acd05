/*
 * Builds the variable query for reading a unit's whole Modbus slave mapping: enclosures, the
 * device and sensor maps, sensors, ports, the slave device settings and the available units.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class ModbusSlaveMapRequester extends VariableSetRequester
{
    /**
     * ModbusSlaveMapRequester constructor
     * 
     * @param host The Host to query.
     */
    public ModbusSlaveMapRequester( Host host )
    {
        super( host );
    }
    
    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        // Three result-filter elements split the query into groups: enclosures come with values,
        // GUIDs and five named metadata slots; the map, sensor and port classes come with values
        // and full metadata; the settings id and nbUnits come with only the six read, reserved and
        // write min/max slots.
        return
            "<variable-query>" +
            "<result-filter incvalue=\"yes\" incguid=\"yes\">" +
              "<incmeta slotid=\"nbDockedToEncID\"/>" +
              "<incmeta slotid=\"nbIsIntegratedPod\"/>" +
              "<incmeta slotid=\"nbProductData\"/>" +
              "<incmeta slotid=\"nbLocationData\"/>" +
              "<incmeta slotid=\"nbLabel\"/>" +
            "</result-filter>" +
            "<type-class-query class=\"nbEnclosure\"/>" +
            "<result-filter incvalue=\"yes\"><incmeta/></result-filter>" +
            "<type-class-query class=\"nbModbusSlaveDeviceMap\"/>" +
            "<type-class-query class=\"nbModbusSlaveDeviceSensorMap\"/>" +
            "<type-class-query class=\"nbSensor\"/>" +
            "<type-class-query class=\"nbPort\"/>" +
            "<result-filter><incmeta slotid=\"nbReadMax\"/><incmeta slotid=\"nbReadMin\"/><incmeta slotid=\"nbResvMax\"/><incmeta slotid=\"nbResvMin\"/><incmeta slotid=\"nbWriteMax\"/><incmeta slotid=\"nbWriteMin\"/></result-filter>" +            
            "<id-query varid=\"nbModbusSlaveDeviceSettings\"/>" +
            "<type-class-query class=\"nbUnits\"/>" +
            "</variable-query>";
    }
}
