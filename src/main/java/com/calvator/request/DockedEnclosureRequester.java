package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * This class retrieves the enclosures docked to a given enclosure.
 */
public class DockedEnclosureRequester extends VariableSetRequester
{
	private String _nbEncId;

	/**
	 * Create an instance of the requester for the given host.
	 *
	 * @param host the host and bot from which to retrieve the data
	 * @param nbEncId the id of the bottom enclosure so that the docked enclosures can be found
	 */
	public DockedEnclosureRequester(Host host, String nbEncId)
	{
		super(host);
		_nbEncId = nbEncId;
	}//DockedEnclosureRequester()

	protected String getXMLQuery()
	{
		// Finds enclosures whose nbDockedToEncID is the given id, without values. The id is pasted
		// in unescaped, so it must not contain XML markup.
		return "<variable-query>" +
			"<result-filter incvalue=\"no\"/>" +
			"<type-class-query class=\"nbEnclosure\">"+
			"<metadata slotid=\"nbDockedToEncID\">"+
			"<varid-val>"+
			_nbEncId+
			"</varid-val>"+
			"</metadata>"+
			"</type-class-query>"+
			"</variable-query>";
	}//getXMLQuery()
}//DockedEnclosureRequester
