/*
 * Requests the rack-access settings and options classes and the nbRackAccessCards variable with
 * meta, ignoring bad-class and bad-variable errors; it adds no accessors of its own.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class RackAccessSettingsRequester extends VariableSetRequester {

	public RackAccessSettingsRequester(Host host){

		super(host);
		setIgnoreBadClassError(true);
		setIgnoreBadVariableError(true);
	}
	
	protected String getXMLQuery() {
		return
		"<variable-query>" +
			"<result-filter><incmeta/></result-filter>" + 
			"<type-class-query class=\"nbRackAccessSettings\"/>"+
			"<type-class-query class=\"nbRackAccessOptions\"/>"+
			"<id-query varid=\"nbRackAccessCards\"/>"+
		"</variable-query>";
	}
	
	
}
