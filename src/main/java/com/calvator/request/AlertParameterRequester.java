/*
 * Looks up the variables that alert action parameters can select from, so they can be shown with
 * readable labels. The constructors read each parameter's subtype, and for selection subtypes keep
 * the variable class named after the colon. getXMLQuery asks the host for enclosures plus those
 * classes, returning label, enclosure id and port id metadata. After a successful run, each
 * returned variable whose enclosure or port id resolves to a label gets a display label built from
 * those labels.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class AlertParameterRequester extends MassConfigSetRequester {

    private static final String SLOT_ENC_ID    = "nbEncID";
    private static final String SLOT_PORT_ID   = "nbPortID";

    /**
     * Distinct variable classes to query, in first-seen order. A class named by several parameters
     * or action classes is queried once.
     */
    private ArrayList<String> _varClasses = new ArrayList<String>();

    public AlertParameterRequester(Host host, NbAlertActionClass actionClass) {
        super(host);

        String subtype = null;
        String varClass = null;

        for(int i = 0; i < actionClass.getParameterSize(); i++) {
            subtype = actionClass.getParameter(i).getSubType();
            varClass = getVariableClass(subtype);

            if(varClass != null) {
                if(!_varClasses.contains(varClass)) {
                    _varClasses.add(varClass);
                }
            }
        }
    }

    /**
     * Same collection as the single-class constructor, but over a list whose elements are cast to
     * NbAlertActionClass. An empty list leaves only the enclosure query.
     */
    public AlertParameterRequester(Host host, List classes) {
        super(host);

        NbAlertActionClass alert = null;
        String subtype = null;
        String varClass = null;

        for(int i = 0; i < classes.size(); i++) {
            alert = (NbAlertActionClass) classes.get(i);

            for(int j = 0; j < alert.getParameterSize(); j++) {
                subtype = alert.getParameter(j).getSubType();
                varClass = getVariableClass(subtype);

                if(varClass != null) {
                    if(!_varClasses.contains(varClass)) {
                        _varClasses.add(varClass);
                    }
                }
            }
        }
    }

    public void run() {
        super.run();

        if(isSuccess()) {
            VariableSet set = getVariableSet();

            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < set.getVariableSize(); i++) {
                Variable var = set.getVariable(i);
                String encId = var.getStringValue(SLOT_ENC_ID);
                String portId = var.getStringValue(SLOT_PORT_ID);

                // The buffer is reused across variables, so it is emptied each time.
                sb.setLength(0);
                // For example, enclosure label "Rack A" and port label "Port 2" give "Rack A -
                // Port 2"; with no port id the label is just "Rack A".
                if(encId != null) {
                    sb.append(getLabel(encId));
                }

                // The separator and port label are added only when the port id resolves within the
                // result, so an unresolved port leaves no trailing dash.
                if(portId != null) {
                    String temp = getLabel(portId);
                    if(temp != null) {
                        sb.append(" - ");
                        sb.append(temp);
                    }
                }

                // Variables with neither id keep their existing display label.
                if(sb.length() > 0) {
                    var.setDisplayLabel(sb.toString());
                }
            }
        }

    }

    protected String getXMLQuery() {
        StringBuffer buf = new StringBuffer(128);

        // Values are left out, and only the label, enclosure id and port id metadata slots are
        // requested.
        buf.append("<variable-query><result-filter incvalue=\"no\">");
        buf.append("<incmeta slotid=\"nbLabel\"/>");
        buf.append("<incmeta slotid=\"" + SLOT_ENC_ID + "\"/>");
        buf.append("<incmeta slotid=\"" + SLOT_PORT_ID
                   + "\" follow-slot=\"yes\"/>");
        buf.append("</result-filter>");
        // Enclosures are always queried, so enclosure ids can be resolved to labels even when no
        // parameter named a class.
        buf.append("<type-class-query class=\"nbEnclosure\"/>");

        for(int i = 0; i < _varClasses.size(); i++) {
            buf.append("<type-class-query class=\"");
            buf.append(_varClasses.get(i));
            buf.append("\"/>");
        }

        buf.append("</variable-query>");

        return buf.toString();
    }

    /**
     * Returns the text after the first colon for subtypes starting with singlesel or multisel, so
     * "singlesel:nbEnclosure" gives "nbEnclosure". Null, other subtypes, no colon or a colon at
     * the end all give null.
     */
    private String getVariableClass(String subtype) {
        if(subtype != null &&
           (subtype.startsWith("singlesel") || subtype.startsWith("multisel"))) {
            int colon = subtype.indexOf(':');

            if(colon != -1 && colon < subtype.length() - 1) {
                return subtype.substring(colon + 1);
            }
        }

        return null;
    }

    /**
     * Linear search of the fetched set by exact id, returning the first match's label, or null
     * when the id is absent. It runs once per id slot per variable, so label building grows with
     * the square of the result size.
     */
    private String getLabel(String varId) {
        VariableSet set = getVariableSet();
        for(int i = 0; i < set.getVariableSize(); i++) {
            Variable var = set.getVariable(i);
            if(var.getId().equals(varId))
                return var.getLabel();
        }

        return null;
    }

    public Class getColumnClass(int column) {
        return null;
    }

    public Object getColumnValue(int column, boolean success) {
        return null;
    }

    public String[] getMassConfigColumnNames() {
        return null;
    }

    public int getVisibleColumnCount() {
        return 0;
    }
}
