/*
 * Reads a host's capture-store configuration and state and renders them as one centered status
 * column for mass configuration. The same status text is reused as the reason given when a row
 * cannot be selected.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCaptureStoreConfig;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbLicensableFunc;

public class DriveRequester extends MassConfigSetRequester {
	
	public DriveRequester(Host host) {
		super(host);
		setIgnoreBadVariableError(true);
		setIgnoreBadClassError(true);
	}
	
	public NbCaptureStoreConfig getConfig() {
		return getVariable(NbCaptureStoreConfig.class);
	}

	public NbCaptureStoreState getState() {
		return getVariable(NbCaptureStoreState.class);
	}
	
	public NbLicensableFunc getExtendedStorage() {
		return getVariable(NbLicensableFunc.class);
	}

	protected String getXMLQuery() {
		return	"<variable-query>" +
				"<result-filter inctypeflags=\"yes\">" +
				"<incmeta/>" +
				"</result-filter>" +
				"<type-class-query class=\"nbCaptureStoreConfig\"/>" +
				"<type-class-query class=\"nbCaptureStoreState\"/>" +
				"</variable-query>";
	}
	    
    public Class getColumnClass(int column) {
         return MassConfigSetRequester.CenteredString.class;
    }
	
    /**
     * The status text is chosen in this order: an unplugged message when a drive is configured but
     * not found, a not-configured message when no drive is set but drives exist, and otherwise the
     * state's own message. If either variable is missing, the unsupported message is returned
     * instead.
     */
    public Object getColumnValue(int column, boolean success) {
   	
    	if (!success) {
    		return "";
    	}
    	
        NbCaptureStoreState driveStatus = getVariable(NbCaptureStoreState.class);
        NbCaptureStoreConfig driveConfig = getVariable(NbCaptureStoreConfig.class);
			
		if ((driveStatus != null) && (driveConfig != null)) {
			String drive = driveConfig.getDrive();
			int driveCount = driveStatus.getAvailableDriveCount();
			boolean driveConfigured = drive.length() > 0;
            StringBuffer retval = new StringBuffer();
            
			if (driveConfigured && driveStatus.isDriveNotFound()) {
                retval.append(NLS.getString("config.drive.unplugged"));
            }
            else if (!driveConfigured && driveCount > 0) {
                retval.append(NLS.getString("config.drive.notConfigured"));
            }
            else {
                retval.append(driveStatus.getStatusMessage());
            }

			if (driveCount > 0) {
				try {
					String sizes[] = driveStatus.getAvailableDriveSizes();
					// Only the first reported size is used, and integer division by 1024*1024
					// truncates. For example, "3145728" gives 3 and "1048575" gives 0, and that
					// number is then followed by the gigabytes label.
					int size = Integer.parseInt (sizes[0]) / (1024 * 1024);
					retval.append(" " + size + " " + NLS.getString("config.drive.gigabytes"));
				} catch (NumberFormatException e) {
					// A non-numeric size appends the unknown text directly, with no leading space.
					retval.append(NLS.getString("generic.unknown"));
				}
			}
            
			return retval.toString();
		}
		
		return NLS.getString("massconfig.drive.unsupported");
    }
    
	public int getVisibleColumnCount() {
	    return 1;
	}
	
    /**
     * Returns false for local hosts. A remote host is selectable only when both variables exist
     * and the state reports at least one available drive or NetFS support.
     */
    public boolean isRowSelectable() {
    	boolean rowSelectable = false;

		// Localhosts don't allow drive configuration
		if (!getHost().isLocalHost()) {
		    NbCaptureStoreState driveStatus = getVariable(NbCaptureStoreState.class);
		    NbCaptureStoreConfig driveConfig = getVariable(NbCaptureStoreConfig.class);

		    if ((driveStatus != null) && (driveConfig != null)) {
		        // Must have a local physical drive or support NetFS
		        rowSelectable = (driveStatus.getAvailableDriveCount() != 0 || driveStatus.supportsNetFS());
		    }
		}

		return rowSelectable;
    }
    
    public String getRowUnallowedReason() {
    	// Reuses the text of column 0 and forces success, so the status message is computed from
    	// the current variables.
    	return (String)getColumnValue(0, true);
    }

}
