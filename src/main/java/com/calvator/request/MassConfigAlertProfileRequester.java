/*
 * Reads alert profiles together with alert actions, under the key the superclass set prefixed by
 * aplist.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class MassConfigAlertProfileRequester extends AlertProfileRequester
{
	public MassConfigAlertProfileRequester(Host host)
	{
		super(host);

		// Gives this requester a request key of its own.
		setRequestKey("aplist" + getRequestKey());
	}
	
	protected String getXMLQuery()
	{
		return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbAlertProfile\"/>"+
			"<type-class-query class=\"nbAlertAction\"/></variable-query>";
	}
}
