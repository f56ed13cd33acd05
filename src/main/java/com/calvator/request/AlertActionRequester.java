/*
 * Fetches a single variable, with its metadata, by the id given at construction. It logs that id
 * and then runs the parent's request. It shows no columns, so its column methods return null or
 * zero.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

import org.apache.log4j.Logger;

public class AlertActionRequester extends MassConfigSetRequester
{
	private String _actionId;

	public AlertActionRequester( Host host, String actionId )
	{
		super(host);

		_actionId = actionId;
	}

	protected String getXMLQuery()
	{
		return "<variable-query><result-filter><incmeta/></result-filter><id-query varid=\"" + _actionId + "\"/></variable-query>";
	}

	public Class getColumnClass(int column)
	{
		return null;
	}

	public Object getColumnValue(int column, boolean success)
	{
		return null;
	}

    public String[] getMassConfigColumnNames()
    {
        return null;
    }

	public int getVisibleColumnCount()
	{
		return 0;
	}

	public void run()
	{
		Logger.getLogger(getClass()).debug("alert action id is " + _actionId);
		super.run();
	}
}
