/*
 * Queries a host for its FTP server, APC trap receiver and SNMP settings, and reports one centered
 * status column saying whether the host has any APC trap receivers. A row can be selected only
 * when trap receiver settings came back.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAPCTrapReceiverSettings;

public class APCRequester extends MassConfigSetRequester
{
	public APCRequester( Host host )
	{
		super(host);
	}

	protected String getXMLQuery()
	{
		return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbFTPDSettings\"/><type-class-query class=\"nbAPCTrapReceiverSettings\"/><type-class-query class=\"nbSNMPSettings\"/></variable-query>";
	}

	public Class getColumnClass(int column)
	{
		return CenteredString.class;	// STATUS
	}

	public boolean isRowSelectable()
	{
		// A host whose result has no trap receiver settings cannot be selected, and
		// getRowUnallowedReason gives the text shown for it.
		return getVariable(NbAPCTrapReceiverSettings.class) != null;
	}

	public String getRowUnallowedReason()
	{
		return NLS.getString("config.apc.status.disallowed");
	}


	public Object getColumnValue(int column, boolean success)
	{
		// STATUS
		NbAPCTrapReceiverSettings apcTrapReceivers = getVariable( NbAPCTrapReceiverSettings.class );
		// The status is monitored only when the settings exist and list at least one receiver.
		// Missing settings and zero receivers both give the not-monitored text, whatever column or
		// success flag is passed.
		if ( apcTrapReceivers != null && apcTrapReceivers.getTrapReceiverCount() > 0 )
			return NLS.getString("config.apc.status.monitored");
		else
			return NLS.getString("config.apc.status.notmonitored");
	}

	public int getVisibleColumnCount()
	{
		return 1;
	}
}
