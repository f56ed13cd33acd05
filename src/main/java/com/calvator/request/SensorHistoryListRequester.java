/*
 * Builds one variable query covering each collected enclosure ID. For every enclosure it asks for
 * numeric and state sensors with history-related metadata, and then for sensor sets. After a
 * successful run it sets display labels on the returned sensors. Enclosure IDs come in through the
 * constructors and addEnclosure, and all of them must be added before run, because getXMLQuery
 * reads the list when the query is built. Bad-class errors in the response are ignored.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorHistoryListRequester extends VariableSetRequester {

    /**
     * Enclosure ID strings. Duplicates are not filtered, so an ID added twice has its queries
     * written twice.
     */
    private  List    _encs;

    public SensorHistoryListRequester(Host host, String[] encIds) {
        // Delegates to the host-only constructor first, so the list exists before the IDs are
        // added.
        this(host);
        _encs.addAll(Arrays.asList(encIds));
    }

    public SensorHistoryListRequester(Host host, String encId) {
        this(host);
        _encs.add(encId);
    }

    public SensorHistoryListRequester(Host host) {
        super(host);
        // Set here because every other constructor delegates to this one, so all of them get it.
        setIgnoreBadClassError(true);
        _encs = new ArrayList();
    }

    public void addEnclosure (String encId) {
        _encs.add(encId);
    }

    /**
     * Labels are assigned only after a successful fetch; a failed run leaves the set untouched.
     */
    public void run() {
        super.run();
        if (isSuccess()) {
            NbSensor.setDisplayLabel(getVariableSet());
        }
    }

    protected String getXMLQuery() {
        StringBuffer buf = new StringBuffer(256);

        // Two result filters are written, each followed by its own group of type-class queries:
        // first sensors with history and status metadata, then sensor sets with label and sort
        // priority.
        buf.append("<variable-query>");
        buf.append("<result-filter incvalue=\"yes\">");
        buf.append("<incmeta slotid=\"nbHistoryTime\"/>");
        buf.append("<incmeta slotid=\"nbMaxHistoryTime\"/>");
        buf.append("<incmeta slotid=\"nbLabel\"/>");
        buf.append("<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/>");
        buf.append("<incmeta slotid=\"nbEncMenuIcons\"/>");
        buf.append("<incmeta slotid=\"nbErrorStatus\"/>");
        buf.append("<incmeta slotid=\"nbSensorIsUnplugged\"/>");
        buf.append("</result-filter>");

        // With enclosures "e1" and "e2", this loop writes four queries: nbNumSensor and
        // nbStateSensor for "e1", then the same two for "e2".
        for (int i = 0; i < _encs.size(); i++) {
            String encId = _encs.get(i).toString();

            buf.append("<type-class-query class=\"nbNumSensor\">");
            buf.append("<metadata slotid=\"nbEncID\">");
            buf.append("<varid-val>");
            buf.append(encId);
            buf.append("</varid-val>");
            buf.append("</metadata>");
            buf.append("</type-class-query>");

            buf.append("<type-class-query class=\"nbStateSensor\">");
            buf.append("<metadata slotid=\"nbEncID\">");
            buf.append("<varid-val>");
            buf.append(encId);
            buf.append("</varid-val>");
            buf.append("</metadata>");
            buf.append("</type-class-query>");
        }

        buf.append("<result-filter>");
        buf.append("<incmeta slotid=\"nbLabel\"/>");
        buf.append("<incmeta slotid=\"nbSortPrio\"/>");
        buf.append("</result-filter>");

        // An empty list yields a query that has both result filters but no type-class queries at
        // all.
        for (int i = 0; i < _encs.size(); i++) {
            String encId = (String ) _encs.get(i);

            buf.append("<type-class-query class=\"nbSensorSet\">");
            buf.append("<metadata slotid=\"nbEncID\">");
            buf.append("<varid-val>");
            buf.append(encId);
            buf.append("</varid-val>");
            buf.append("</metadata>");
            buf.append("</type-class-query>");
        }

        buf.append("</variable-query>");
        return buf.toString();
    }

}
