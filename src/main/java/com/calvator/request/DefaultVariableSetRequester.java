/*
 * Runs a variable-set request whose XML query is passed in verbatim by the caller at construction.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class DefaultVariableSetRequester extends VariableSetRequester {

	private String _xmlQuery;

	public DefaultVariableSetRequester(Host host, String xmlQuery) {
		super(host);
		_xmlQuery = xmlQuery;
	}

	protected String getXMLQuery() {
		return _xmlQuery;
	}
	
}
