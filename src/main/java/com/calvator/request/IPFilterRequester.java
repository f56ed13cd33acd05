/*
 * Reads IP filter settings, IP filter options and DNS settings status in one variable query, and
 * presents them as a single-column mass-configuration row whose cell lists the allowed addresses.
 * Bad-class errors are set to be ignored, and each getter may return null when its variable is
 * absent.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbDNSSettingsStatus;
import com.calvator.parser.variable.NbIPFilterOptions;
import com.calvator.parser.variable.NbIPFilterSettings;

public class IPFilterRequester extends MassConfigSetRequester {
    public IPFilterRequester(Host host) {
        super(host);
        setIgnoreBadClassError(true);
    }

    public NbIPFilterSettings getIPFilter() {
        return getVariable(NbIPFilterSettings.class);
    }

    public NbIPFilterOptions getIPFilterOptions() {
        return getVariable(NbIPFilterOptions.class);
    }

    public NbDNSSettingsStatus getDNS() {
        return getVariable(NbDNSSettingsStatus.class);
    }

    public Class getColumnClass(int column) {
        return CenteredString.class;
    }

    /**
     * A failed read gives an empty cell. Otherwise the allowed list is joined with a comma and a
     * space, so two entries "a" and "b" become "a, b". A missing filter or a missing list also
     * gives an empty string.
     */
    public Object getColumnValue(int column, boolean success) {
        if (!success)
            return "";

        StringBuffer sb = new StringBuffer();
        NbIPFilterSettings ipFilter = getIPFilter();
        if (ipFilter != null) {
            String[] allowed = ipFilter.getAllowedList();
            if (allowed != null) {
                for (int i=0; i<allowed.length; i++) {
                    sb.append(allowed[i]);
                    if ((i + 1) < allowed.length) {
                        sb.append(", ");
                    }
                }
            }
        }

        return sb.toString();
    }

    public int getVisibleColumnCount() {
        return 1;
    }

    /**
     * A row can be selected only when the read succeeded and actually returned filter settings.
     * doesRowExist() needs only the success.
     */
    public boolean isRowSelectable() {
        return isSuccess() && getVariable(NbIPFilterSettings.class) != null;
    }

    public boolean doesRowExist() {
        return isSuccess();
    }

    protected String getXMLQuery() {
        return "<variable-query>" +
        "<result-filter>" +
        "<incmeta/>" + 
        "</result-filter>" +
        "<type-class-query class=\"nbIPFilterSettings\"/>" +
        "<type-class-query class=\"nbIPFilterOptions\"/>" +
        "<type-class-query class=\"nbDNSSettingsStatus\"/>" +
        "</variable-query>";
    }



}
