/*
 * Reads the sensors of one enclosure together with one Modbus slave sensor map and the slave
 * device settings. The enclosure id and map id given to the constructor are stored and inserted as
 * they are into the XML query text, so they must already be valid variable ids. After the request
 * runs, getModbusSlaveDeviceSettings returns the settings variable from the result, or null when
 * it is absent.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;

public class ModbusSlaveSensorMapRequester extends VariableSetRequester
{
    /**
     * Matched against each sensor's nbEncID metadata slot so the nbSensor query returns only this
     * enclosure's sensors.
     */
    private String _encId;

    /**
     * Used as the varid of an id-query, fetching exactly that map variable.
     */
    private String _sensorMapId;

    /**
     * ModbusSlaveSensorMapRequester constructor
     * 
     * @param host The Host to query.
     */
    public ModbusSlaveSensorMapRequester( Host host, String encId,
            String sensorMapId )
    {
        super( host );

        _encId = encId;
        _sensorMapId = sensorMapId;
    }

    /**
     * Gets the NbModbusSlaveDeviceSettings variable from the ID Query set.
     * 
     * @return The NbModbusSlaveDeviceSetting variable from the variable set or
     *         null if not found.
     */
    public NbModbusSlaveDeviceSettings getModbusSlaveDeviceSettings()
    {
        return getVariable( NbModbusSlaveDeviceSettings.class );
    }

    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        // For example encId enc1 produces <varid-val>enc1</varid-val> inside the nbSensor metadata
        // filter; the final result-filter limits the settings and units queries to the six min/max
        // slots.
        return
            "<variable-query>" +
              "<result-filter><incmeta/></result-filter>" +
              "<type-class-query class=\"nbSensor\">" +
                "<metadata slotid=\"nbEncID\"><varid-val>" + _encId + "</varid-val></metadata>" +
              "</type-class-query>" +
              "<id-query varid=\"" + _sensorMapId + "\"/>" +
              "<result-filter><incmeta slotid=\"nbReadMax\"/><incmeta slotid=\"nbReadMin\"/><incmeta slotid=\"nbResvMax\"/><incmeta slotid=\"nbResvMin\"/><incmeta slotid=\"nbWriteMax\"/><incmeta slotid=\"nbWriteMin\"/></result-filter>" +
              "<id-query varid=\"nbModbusSlaveDeviceSettings\"/>" +
              "<type-class-query class=\"nbUnits\"/>" +
            "</variable-query>";
    }    
}
