package com.calvator.request;

import com.apc.isxc.util.Host;

/**
	The list of maps, together with the map and file object capabilities.
 */
public class MapsRequester extends VariableSetRequester
{
	/**
	 * Bad class errors are ignored, so a host that lacks one of the queried classes still returns
	 * the rest.
	 */
	public MapsRequester(Host host)
	{
		super(host);
		setIgnoreBadClassError(true);
	}

	protected String getXMLQuery()
	{
		return "<variable-query incnewlist=\"yes\">" +
					"<result-filter inctypeflags=\"yes\">" +
						"<incmeta/>" +
				 "</result-filter>" +
				 "<type-class-query class=\"nbMap\"/>" +
				 "<type-class-query class=\"nbMapCapabilities\"/>" +
				 "<type-class-query class=\"nbFileObjCapabilities\"/>" +
				 "</variable-query>";
	}
}
