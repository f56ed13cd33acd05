package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * The Request class for getting the license key
 * @see com.calvator.request.Requester
 */

public class LicenseKeyRequester extends VariableSetRequester
{
	private String _id;

	/**
	 * Constructor
	 * @param host the host object
	 * @param id the variable id to query
	 */
	public LicenseKeyRequester(Host host, String id)
	{
		super(host);
		_id = id;
	}

	protected String getXMLQuery()
	{
		// _id is inserted into the XML without escaping; a null id yields the literal "null".
		return "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter><id-query varid=\""+_id+"\"/></variable-query>";
	}
}
