/*
 * Builds the one XML variable query that loads the camera pod panel: all enclosures and remote
 * link status entries with metadata and GUIDs, then cameras with only the listed slot metadata and
 * no values, which CameraPodEditPanel reads per class.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.request.VariableSetRequester;

class CameraPodRequester extends VariableSetRequester{

	public CameraPodRequester(Host host) {
		super(host);
		
		// Don't fail on variable classes that can't be validated.
		setIgnoreBadClassError(true);
	}
	
	// ---------------------------------------------------------------------

	protected String getXMLQuery() {
		// Query for enclosures, remote link status and cameras.
		String query_string =
			"<variable-query>" + 
				"<result-filter incguid=\"yes\">" +  
					"<incmeta/>" + 
				"</result-filter>" + 
				"<type-class-query class=\"nbEnclosure\"/>" + 
				"<type-class-query class=\"nbRmtLinkStatus\"/>" +
				"<result-filter incvalue=\"no\">" +
					"<incmeta slotid=\"nbEncID\"/>" + 
					"<incmeta slotid=\"nbCameraFullView\"/>" +
					"<incmeta slotid=\"nbCameraMotionDisabled\"/>" +
					"<incmeta slotid=\"nbCameraMotionCap\"/>" +
					"<incmeta slotid=\"nbCameraBlockOutCap\"/>" +
					"<incmeta slotid=\"nbRmtLinkObjectID\"/>" +
				"</result-filter>" +
				"<type-class-query class=\"nbCamera\"/>" + 
			"</variable-query>";

		return query_string;
	}
}
