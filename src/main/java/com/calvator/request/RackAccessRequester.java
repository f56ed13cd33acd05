/*
 * Fetches the base enclosure, nbAlinkRADoorSensor and nbAlinkRALockSensor variables, and the
 * rack-access settings, group, cards and card-map variables in one query; getRackAccessSettings
 * returns the settings variable from the result.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbRackAccessSettings;

public class RackAccessRequester extends VariableSetRequester {

	public RackAccessRequester(Host host){

		super(host);
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}
	
	/**
	 * The first filter, with values, GUIDs, five slots' meta and nbEncID following, precedes the
	 * enclosure and sensor queries; a meta-only filter precedes the rest.
	 */
	protected String getXMLQuery() {
		return
		"<variable-query>" +
			"<result-filter incvalue=\"yes\" incguid=\"yes\">" + 
				"<incmeta slotid=\"nbEncMenuIcons\"/>" + 
				"<incmeta slotid=\"nbLabel\"/>" + 
				"<incmeta slotid=\"nbDuration\"/>"+ 
				"<incmeta slotid=\"nbCardNumber\"/>"+
				"<incmeta slotid=\"nbEncID\" follow-slot=\"yes\"/>"+
			"</result-filter>" + 
			"<id-query varid=\"nbBaseEnclosure\"/>"+
			"<type-class-query class=\"nbAlinkRADoorSensor\"/>"+
			"<type-class-query class=\"nbAlinkRALockSensor\"/>"+
			"<result-filter><incmeta/></result-filter>"+
			"<id-query varid=\"nbRackAccessSettings\"/>"+
			"<id-query varid=\"nbRackAccessGroup\"/>"+
			"<id-query varid=\"nbRackAccessCards\"/>"+
			"<type-class-query class=\"nbRackAccessCardMap\"/>"+

		"</variable-query>";
	}
	
	public NbRackAccessSettings getRackAccessSettings() {
		return getVariable(NbRackAccessSettings.class);
	}
}
