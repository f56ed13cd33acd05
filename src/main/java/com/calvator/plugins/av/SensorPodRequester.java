package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.VariableSetRequester;

/**
 * The SensorPodRequester is designed to retrieve enclosure
 * and sensor information to be used to find the sensor pod.
 */
class SensorPodRequester extends VariableSetRequester {
    /**
     * Constructor.
     * 
     * @param host
     *            the host to retrieve information from
     */
    public SensorPodRequester(Host host) {
        super(host);

        // Lets the query succeed when the host does not know one of the requested classes.
        setIgnoreBadClassError(true);
    }

    /**
     * Returns whether or not the base enclosure contains any sensors.
     * 
     * @return <code>true</code> if there are sensors on the base enclosure;
     *         <code>false</code> otherwise
     * @see com.calvator.parser.variable.sensor.NbSensor
     */
    public boolean baseEnclosureContainsSensors() {
        // Only sensors whose nbEncID matches nbBaseEnclosure are queried, so any returned NbSensor
        // means the base enclosure has at least one sensor; null means none came back.
        NbSensor sensor = getVariable(NbSensor.class);
        return (sensor != null);
    }

    /**
     * Enclosures, link status and the port classes are requested alongside the sensors; the sensor
     * part carries no values, since only the presence of a sensor matters here.
     */
    protected String getXMLQuery() {
        return new StringBuffer()
                .append("<variable-query>")
                    .append("<result-filter incguid=\"yes\">")
                        .append("<incmeta/>")
                    .append("</result-filter>")
                    .append("<type-class-query class=\"nbEnclosure\"/>")
                    .append("<type-class-query class=\"nbRmtLinkStatus\"/>")
                    .append("<result-filter incvalue=\"no\">")
                        .append("<incmeta slotid=\"nbEncID\"/>")
                    .append("</result-filter>")
                    .append("<type-class-query class=\"nbDINPort\"/>")
                    .append("<type-class-query class=\"nbRelayOutPort\"/>")
                    .append("<type-class-query class=\"nbAlinkInputPort\"/>")
                    .append("<type-class-query class=\"nbAlinkOutputPort\"/>")
                    .append("<result-filter incvalue=\"no\"/>")
                    .append("<type-class-query class=\"nbSensor\">")
                        .append("<metadata slotid=\"nbEncID\">")
                            .append("<varid-val>")
                                .append("nbBaseEnclosure")
                            .append("</varid-val>")
                        .append("</metadata>")
                    .append("</type-class-query>")
                .append("</variable-query>")
            .toString();
    }
}
