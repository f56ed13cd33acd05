/*
 * Requests logged history from a given start time for a set of sensor IDs, together with all unit
 * definitions, and keeps the raw HTTP result for the caller to parse. run sends the query and
 * stores the result. isSuccess looks only at the return code.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;

import java.net.HttpURLConnection;

public class SensorHistoryRequester extends Requester {

    /**
     * Public, and also returned by getHttpResult; it stays null until run completes.
     */
    public HttpResult result = null;
    private String[]  _sensorIds = null;
    private long      _start;

    public SensorHistoryRequester(Host host, String[] sensorIds, long start) {
        super(host);
        _sensorIds = sensorIds;
        _start = start;
    }

    public void run() {
        result = doXmlQuery(getXMLQuery());
    }

    public HttpResult getHttpResult() {
        return result;
    }

    /**
     * Only HTTP 200 counts as success; the body of the result is not checked.
     */
    public boolean isSuccess() {
        if (getURLReturnCode()==HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }

    protected String getXMLQuery() {
        StringBuffer buf = new StringBuffer();

        // The start value is written into the inchist attribute, so a start of 1000 gives
        // inchist="1000".
        buf.append("<variable-query><result-filter incguid=\"yes\" inchist=\"" + _start + "\">"
                +  "<incmeta slotid=\"nbLabel\"/>"
                +  "<incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/>"
                +  "<incmeta slotid=\"nbDockedToEncID\"/>"
                +  "<incmeta slotid=\"nbIsIntegratedPod\"/>"
                +  "<incmeta slotid=\"nbUnitsID\"/>"
                +  "<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"
                +  "</result-filter>");

        // One id-query is written per sensor. An empty array leaves only the units query.
        for (int i = 0; i < _sensorIds.length; i++) {
            buf.append("<id-query varid=\"" + _sensorIds[i] +"\"/>");
        }

        buf.append("<result-filter><incmeta/></result-filter>");
        // all unit definitions
        buf.append("<type-class-query class=\"nbUnits\"/>");
        buf.append("</variable-query>");

        return buf.toString();
    }

}
