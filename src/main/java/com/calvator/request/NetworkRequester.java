package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDefaultRouteCls;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;

/**
 * Reads the network settings of a unit: its IP interfaces with their status, the default
 * route and the upgrade class (which tells what the unit supports); or, given a status id,
 * only that interface status, to poll it.
 */
public class NetworkRequester extends MassConfigSetRequester {

	/**
	 * Null selects the full settings query; a non-null id selects the single-status query.
	 */
	private String _statusId;

	public NetworkRequester(Host host) {
		this(host, null);
	}

	/**
	 * @param statusId id of the one interface status to read, or null for all settings.
	 */
	public NetworkRequester(Host host, String statusId) {
		super(host);
		_statusId = statusId;
		// Units without a default route class still answer.
		setIgnoreBadClassError(true);
	}

	public NbDefaultRouteCls getDefaultRoute() {
		return getVariable(NbDefaultRouteCls.class);
	}

	public NbSoftUpgradeCls getSoftUpgrade() {
		return getVariable(NbSoftUpgradeCls.class);
	}

	protected String getXMLQuery() {
		// With a status id, the set holds no NbIPInterface, so getColumnValue shows empty cells
		// for this requester.
		if (_statusId != null) {
			return "<variable-query>" +
				"<result-filter><incmeta/></result-filter>" +
				"<id-query varid=\"" + _statusId + "\"/>" +
				"</variable-query>";
		}
		return "<variable-query>" +
			"<result-filter><incmeta/></result-filter>" +
			"<type-class-query class=\"nbIPInterface\"/>" +
			"<type-class-query class=\"nbIPInterfaceStatus\"/>" +
			"<type-class-query class=\"nbDefaultRouteCls\"/>" +
			"<type-class-query class=\"nbSoftUpgradeCls\"/>" +
			"</variable-query>";
	}

	public Class getColumnClass(int column) {
		// Both visible columns are reported as String.
		return String.class;
	}

	/**
	 * Column 0 is whether the first interface uses DHCP, column 1 its gateway; a gateway that
	 * is not set (as with DHCP) is taken from the interface's status.
	 */
	public Object getColumnValue(int column, boolean success) {
		if (!success) {
			return "";
		}
		VariableSet vars = getVariableSet();
		NbIPInterface ip = vars.getVariable(NbIPInterface.class);
		if (ip == null) {
			return "";
		}
		switch (column) {
			case 0:
				return getBoolDisplay(ip.isDhcp());
			case 1: {
				String gateway = ip.getGateway();
				if (gateway == null || gateway.length() == 0) {
					// Scans the whole set and keeps the last status whose id is the interface id
					// plus "_status"; for example, an interface "ip1" matches "ip1_status".
					for (int i = 0; i < vars.getVariableSize(); i++) {
						Variable var = vars.getVariable(i);
						if (var instanceof NbIPInterfaceStatus && var.getId().equals(ip.getId() + "_status")) {
							gateway = ((NbIPInterfaceStatus)var).getGateway();
						}
					}
				}
				// This can still be null or empty when no matching status exists.
				return gateway;
			}
		}
		// Column numbers other than 0 and 1 give an empty string.
		return "";
	}

	public int getVisibleColumnCount() {
		return 2;
	}
}
