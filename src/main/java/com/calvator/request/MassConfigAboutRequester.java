/*
 * Shows a one-column mass-configuration row holding the product version built from the host's
 * current application version, or a fixed local-server message for the local host. A failed read
 * gives an empty cell and an unselectable row, which reports a target-unavailable reason.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.util.NBVersion;

public class MassConfigAboutRequester extends AboutRequester {
    public MassConfigAboutRequester(Host host) {
        super(host);
    }
    
    public Class getColumnClass(int column) {
	return CenteredString.class;
    }

    public Object getColumnValue(int column, boolean success) {
	if (!success)
	    return "";
	
	NBVersion productVers = NBVersion.buildNBVersion(getCurrentAppVersion());
        if(getHost().isLocalHost()) {
            return NLS.tr("massconfig.about.isLocalServer");
        }
        
	return productVers.getDisplayName();
    }

    public int getVisibleColumnCount() {
        return 1;
    }

    public String getRowUnallowedReason() {
        return NLS.getString("massconfig.about.targetUnavailable");       
    }
    
    public boolean isRowSelectable() {
        if(isSuccess()) {
            return true;
        }
        return false;        
    }
}
