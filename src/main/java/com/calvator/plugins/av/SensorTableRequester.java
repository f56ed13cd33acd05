package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.VariableSetRequester;

/**
 * The SensorTableRequester is designed to retrieve enclosure
 * sensor information to be displayed by the SensorTablePanel class.
 * 
 * @see com.calvator.plugins.av.SensorTablePanel
 */
class SensorTableRequester extends VariableSetRequester {
    private String _encId;

    /**
     * Constructor.
     * 
     * @param host the host to retrieve information from
     * @param encId the id of the enclosure we are updating
     */
    public SensorTableRequester(Host host, String encId) {
        super(host);

        _encId = encId;

        // Lets the query succeed when the host does not know one of the requested classes.
        setIgnoreBadClassError(true);
    }

    /**
     * Returns an array of sensors.
     * 
     * @return an array of sensors
     * @see com.calvator.parser.variable.sensor.NbSensor
     */
    public NbSensor[] getSensors() {
        // Sensors of the enclosure passed in; display labels are set in run once the request
        // succeeds.
        return (NbSensor[]) getVariableArray(NbSensor.class);
    }

    /**
     * Returns an array of sensor sets.
     * 
     * @return an array of sensor sets
     * @see com.calvator.parser.variable.NbSensorSet
     */
    public NbSensorSet[] getSensorSets() {
        return (NbSensorSet[]) getVariableArray(NbSensorSet.class);
    }

    public void run() {
        super.run();
        if (isSuccess()) {
            // Display labels are computed from the whole variable set, so this runs only after a
            // successful fetch.
            NbSensor.setDisplayLabel(getVariableSet());
        }
    }

    /**
     * Returns the xml query used to retrieve the sensor variables.
     * 
     * @return the xml query
     */
    protected String getXMLQuery() {
        // Sensors come with values and the port they follow through nbPortID; sensor sets come
        // with label and sort priority, both filtered on the enclosure id.
        String NBPORTID = "nbPortID";
        String NBENCID = "nbEncID";
        String NBLABEL = "nbLabel";
        String NBSORTPRIO = "nbSortPrio";
        return new StringBuffer()
                .append("<variable-query>")
                    .append("<result-filter incvalue=\"yes\">")
                        .append("<incmeta slotid=\"")
                            .append(NBPORTID)
                                .append("\" follow-slot=\"yes\"/>")
                        .append("<incmeta/>")
                    .append("</result-filter>")
                    .append("<type-class-query class=\"")
                        .append("nbSensor").append("\">")
                        .append("<metadata slotid=\"")
                            .append(NBENCID).append("\">")
                            .append("<varid-val>")
                            .append(_encId)
                            .append("</varid-val>")
                        .append("</metadata>")
                    .append("</type-class-query>")
                    .append("<result-filter>")
                        .append("<incmeta slotid=\"")
                            .append(NBLABEL).append("\"/>")
                        .append("<incmeta slotid=\"")
                            .append(NBSORTPRIO).append("\"/>")
                        .append("<incmeta/>")
                    .append("</result-filter>")
                    .append("<type-class-query class=\"")
                        .append("nbSensorSet").append("\">")
                        .append("<metadata slotid=\"")
                            .append(NBENCID).append("\">")
                            .append("<varid-val>")
                            .append(_encId)
                            .append("</varid-val>")
                        .append("</metadata>")
                    .append("</type-class-query>")
                .append("</variable-query>")
            .toString();
    }
}
