/*
 * Builds a lighter sensor list query that asks for no values, only port, units, alternate units,
 * suggested threshold class and enclosure metadata. The shape of the query depends on two
 * inherited fields, the enclosure ID list and the sensor class name, giving three forms.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class SensorListLiteRequester extends SensorListRequester{

     public SensorListLiteRequester(Host host) {
        super(host);
    }

    protected String getXMLQuery() {
        // Without an enclosure list, a single type-class query is returned, for nbSensor or for
        // the chosen class. With a list, one query per enclosure is built further down.
        if (_encIdList==null) {
            if (_sensorClassName==null) {
                return "<variable-query>"
                        + "<result-filter incvalue=\"no\" incguid=\"yes\">"
                        +  "<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"
                        +  "<incmeta slotid=\"nbUnitsID\" follow-slot=\"yes\"/>"
                        +  "<incmeta slotid=\"nbAltUnitsID\" follow-slot=\"yes\"/>"
                        +  "<incmeta slotid=\"nbSugThreshCls\"/>"
                        +  "<incmeta slotid=\"nbEncID\"/>"
                        +  "</result-filter>"
                        +  "<type-class-query class=\"nbSensor\">"
                        +  "</type-class-query></variable-query>";
            } else {
                // In this form incvalue is set on the variable-query element instead of on the
                // result filter.
                return "<variable-query incvalue=\"no\">"
                        +  "<result-filter incguid=\"yes\">"
                        +   "<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>"
                        +   "<incmeta slotid=\"nbUnitsID\" follow-slot=\"yes\"/>"
                        +   "<incmeta slotid=\"nbAltUnitsID\" follow-slot=\"yes\"/>"
                        +   "<incmeta slotid=\"nbSugThreshCls\"/>"
                        +   "<incmeta slotid=\"nbEncID\"/>"
                        + "</result-filter>"
                        + "<type-class-query class=\"" + _sensorClassName + "\"></type-class-query>"
                        + "</variable-query>";
            }
        }

        StringBuffer buf = new StringBuffer(256);

        buf.append("<variable-query>");
        // Unlike the two forms above, this result filter does not ask for incguid.
        buf.append("<result-filter incvalue=\"no\">");
        buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
        buf.append("<incmeta slotid=\"nbUnitsID\" follow-slot=\"yes\"/>");
        buf.append("<incmeta slotid=\"nbAltUnitsID\" follow-slot=\"yes\"/>");
        buf.append("<incmeta slotid=\"nbSugThreshCls\"/>");
        buf.append("<incmeta slotid=\"nbEncID\"/>");
        buf.append("</result-filter>");

        // For example, the list ["e1","e2"] with no class name gives two nbSensor queries, each
        // limited to one enclosure through nbEncID. An empty list gives the filter with no
        // type-class queries.
        for (int i = 0; i < _encIdList.size(); i++) {
            if (_sensorClassName==null) {
                buf.append("<type-class-query class=\"nbSensor\">");
            } else {
                buf.append("<type-class-query class=\"");
                buf.append(_sensorClassName);
                buf.append("\">");
            }

            buf.append("<metadata slotid=\"nbEncID\">");
            buf.append("<varid-val>");
            // The cast requires every entry in the list to be a String.
            buf.append((String)_encIdList.get(i));
            buf.append("</varid-val>");
            buf.append("</metadata>");
            buf.append("</type-class-query>");
        }

        buf.append("</variable-query>");
        return buf.toString();
    }
}
