/*
 * Queries nbEnclosure variables. Once a parent id is set, it also queries the nbEnclosureSet
 * variables whose nbEnclosureSetID metadata matches that id.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class EnclosureListRequester extends VariableSetRequester {
	
	private String _parentId = null;

	public EnclosureListRequester(Host host) {
		super(host);
	}
	
	/**
	 * Only the last id given is used, and passing null removes the enclosure-set query again.
	 */
	public void addChildEnclosureSets(String parentId) {
		_parentId = parentId;
	}
	
	protected String getXMLQuery() {
		StringBuffer xmlQuery = new StringBuffer("<variable-query>" +
						"<result-filter incguid=\"yes\">" +
						"<incmeta/>" +
						"</result-filter>" +
						"<type-class-query class=\"nbEnclosure\"/>" );

		if(_parentId != null) {
			xmlQuery.append( "<type-class-query class=\"nbEnclosureSet\">"+
			"<metadata slotid=\"nbEnclosureSetID\">"+
			"<varid-val>"+_parentId+"</varid-val>"+
			"</metadata>"+	
			"</type-class-query>" );
		}
		xmlQuery.append("</variable-query>");

		return xmlQuery.toString();
	}

}
