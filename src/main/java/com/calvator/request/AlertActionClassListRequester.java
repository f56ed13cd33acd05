/*
 * Fetches every alert action class from a host, with metadata, for callers that read the resulting
 * variable set. It shows no columns, so its column methods return null or zero.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class AlertActionClassListRequester extends MassConfigSetRequester
{
	public AlertActionClassListRequester(Host host)
	{
		super(host);
	}

	public Object getColumnValue(int column, boolean success)
	{
		return null;
	}

	public Class getColumnClass(int column)
	{
		return null;
	}

	public int getVisibleColumnCount()
	{
		return 0;
	}

	protected String getXMLQuery()
	{
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbAlertActionClass\"/></variable-query>";

	}
}
