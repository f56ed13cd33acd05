/*
 * Fetches a host's DNS settings, DNS status, dynamic DNS capability and configuration, and IP
 * interface status in one variable query. Typed getters expose them, and two table columns show
 * them. getColumnValue prefers the configured value and falls back to the status value when the
 * configured one is empty.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDNSSettings;
import com.calvator.parser.variable.NbDNSSettingsStatus;
import com.calvator.parser.variable.NbDynDNSCap;
import com.calvator.parser.variable.NbDynDNSCnf;
import com.calvator.parser.variable.NbIPInterfaceStatus;

public class DNSRequester extends MassConfigSetRequester {

	public DNSRequester(Host host) {
		super(host);
                setIgnoreBadClassError(true);
	}

	public NbDNSSettings getSettings() {
		return getVariable(NbDNSSettings.class);
	}

	public NbDNSSettingsStatus getStatus() {
		return getVariable(NbDNSSettingsStatus.class);
	}

	/**
	 * Dynamic DNS support is judged only by whether an nbDynDNSCap variable came back.
	 */
	public boolean supportsDynamicDNS() {
		return getVariable(NbDynDNSCap.class) != null;
	}

	public NbDynDNSCap getDynamicDNSCapabilities() {
		return getVariable(NbDynDNSCap.class);
	}

	public NbDynDNSCnf getDynamicDNSSettings() {
		return getVariable(NbDynDNSCnf.class);
	}

    public NbIPInterfaceStatus getIpInterfaceStatus() {
		return getVariable(NbIPInterfaceStatus.class);
	}

	protected String getXMLQuery() {
		return	"<variable-query>" +
				"<result-filter>" +
				"<incmeta/>" +
				"</result-filter>" +
				"<type-class-query class=\"nbDNSSettings\"/>" +
				"<type-class-query class=\"nbDNSSettingsStatus\"/>" +
				"<type-class-query class=\"nbDynDNSCap\"/>" +
				"<type-class-query class=\"nbDynDNSCnf\"/>" +
				"<type-class-query class=\"nbIPInterfaceStatus\"/>" +
				"</variable-query>";

	}

    public Class getColumnClass(int column) {
        return String.class;
    }

	/**
	 * Returns an empty string when the request failed, when there is no settings variable, or for
	 * any column other than 0 (domain) and 1 (DNS server).
	 */
	public Object getColumnValue(int column, boolean success) {
		String val = "";

		if (!success) {
			return val;
		}

		VariableSet vars = getVariableSet();
		NbDNSSettings settings = vars.getVariable(NbDNSSettings.class);
		NbDNSSettingsStatus status = vars.getVariable(NbDNSSettingsStatus.class);

		if (settings == null) {
			return val;
		}

		// Example: a configured domain of "" with a status domain of "lab" yields "lab", while a
		// non-empty configured domain is returned unchanged. Both branches read the settings
		// first, so a null status only removes the fallback.
		switch (column) {
			case 0: { 	// Domain
						if (status == null) {
							val = settings.getDomain();
						} else {
							val = settings.getDomain();
							if (val.length() == 0) {
								val = status.getDomain();
							}
						}
						break;
					}
			case 1: {	// DNS server
						if (status == null) {
							val = settings.getDns1();
						} else {
							val = settings.getDns1();
							if (val.length() == 0) {
								val = status.getDns1();
							}
						}
						break;
					}
		}
		return val;
	}

    public int getVisibleColumnCount() {
        return 2;
    }

}
