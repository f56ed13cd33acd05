/*
 * Fetches one sensor by its ID, together with all nbUser variables, and sets the sensor's display
 * label after a successful run.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.sensor.NbSensor;

public class SensorRequester extends VariableSetRequester {

    private String _sensorId;

    public SensorRequester(Host host, String sensorId) {
        super(host);
        _sensorId = sensorId;
    }

    public NbSensor getSensor() {
        return getVariable(NbSensor.class);
    }

    public void run() {
        super.run();
        if (isSuccess()) {
            NbSensor.setDisplayLabel(getVariableSet());
        }
    }

    /**
     * The sensor ID is inserted verbatim into the varid attribute; the result filter asks for
     * nbPortID with follow-slot as well as all metadata.
     */
    protected String getXMLQuery() {
        return "<variable-query><result-filter><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter><id-query varid=\"" + _sensorId + "\"/><type-class-query class=\"nbUser\"/></variable-query>";
    }

}
