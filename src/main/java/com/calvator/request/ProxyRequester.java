/*
 * Reads the host's proxy settings and shows them in two mass-configuration columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbProxySettings;

public class ProxyRequester extends MassConfigSetRequester {
	
	public ProxyRequester(Host host) {
		super(host);
	}

	public NbProxySettings getProxySettings() {
		return this.getVariable(NbProxySettings.class);
	}

	protected String getXMLQuery() {
        
        return 	"<variable-query>" +
				"<result-filter><incmeta/></result-filter>" + 
				"<type-class-query class=\"nbProxySettings\"/>" +
				"</variable-query>";
		
    }

	public Class getColumnClass(int column) {
		return MassConfigSetRequester.CenteredString.class;
	}

	/**
	 * Column 0 gives the SOCKS host and column 1 the HTTP host; any other index yields null, and a
	 * failed request yields empty text.
	 */
	public Object getColumnValue(int column, boolean success) {
		if(!success)
			return "";
			
			NbProxySettings settings = getProxySettings();
			
			switch(column){	
				case 0 :	return settings.getSocksHost();
				case 1 :	return settings.getHttpHost();
			}
			return null;
			
	}
	
	public int getVisibleColumnCount() {
		return 2;
	}


}
