/*
 * Reads locale, software-upgrade and language settings in one query and shows a two-column
 * mass-configuration row: a yes/no cell and the time zone. Bad-variable and bad-class errors are
 * set to be ignored, so the upgrade and language getters may find nothing.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbLanguageSettings;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;

public class LocaleRequester extends MassConfigSetRequester {

    public LocaleRequester(Host host) {
        super(host);
        setIgnoreBadVariableError(true);
        setIgnoreBadClassError(true);
    }

    protected String getXMLQuery() {
        return "<variable-query>" +
        "<result-filter>" +
        "<incmeta/>" + 
        "</result-filter>" +
        "<type-class-query class=\"nbLocaleSettings\"/>" +
        "<type-class-query class=\"nbSoftUpgradeCls\"/>" +
        "<type-class-query class=\"nbLanguageSettings\"/>" +
        "</variable-query>";
    }

    public Class getColumnClass(int column) {
	return CenteredString.class;
    }

    /**
     * Every column is blank after a failed read.
     */
    public Object getColumnValue(int column, boolean success) {
	if (!success) {
            switch (column) {
                case 0:
                    return "";
                case 1:
                    return "";
                default:
                    return "";
	    }
	}
	
        VariableSet vars = getVariableSet();
        // Starts from a new NbLocaleSettings so the columns still have an object to read when the
        // set has no locale entry. If there are several locale entries, the last one is used.
        NbLocaleSettings locale = new NbLocaleSettings();
        for (int i = 0; i < vars.getVariableSize(); ++i) {
            Variable var = vars.getVariable(i);
            if (var instanceof NbLocaleSettings) {
                locale = (NbLocaleSettings)var;
            }
        }
        switch (column) {
            case 0:
		// Column 0 shows yes when the device is not in 12-hour mode, and no when it is.
		if (!locale.is12HourMode())
		    return NLS.getString("generic.yes");
		else
		    return NLS.getString("generic.no");
            case 1:
                return locale.getTimeZone();
            default:
	        return null;
	}
    }

    public int getVisibleColumnCount() {
        return 2;
    }

    public NbSoftUpgradeCls getSoftUpgrade() {
        return getVariable(NbSoftUpgradeCls.class);
    }

    public NbLanguageSettings getLanguageSettings() {
        return getVariable(NbLanguageSettings.class);
    }
}
