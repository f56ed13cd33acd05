/*
 * Queries enclosures and sensors with their location-related metadata, and can also add map
 * queries and one file object id. It reduces the result to one column: the LOCATION value of the
 * base enclosure. getXMLQuery builds the query from flags set beforehand, so setGetMapInfo and
 * addFileObj must be called before the request runs.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.LocationData;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;

public class LocationRequester extends SensorListRequester
{
	private boolean _getMapInfo = false;
	private String 	_fileObjId;

	public LocationRequester(Host host)
	{	super(host);
	}

	public void setGetMapInfo(boolean getMapInfo)
	{	_getMapInfo = getMapInfo;
	}

	/**
	 * Only one file object id is kept; a later call replaces the earlier one, and null leaves the
	 * id query out.
	 */
	public void addFileObj(String fileObjId)
	{	_fileObjId = fileObjId;
	}

	protected String getXMLQuery()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<variable-query><result-filter><incmeta slotid=\"nbDockedToEncID\"/>" +
					  "<incmeta slotid=\"nbIsIntegratedPod\"/><incmeta slotid=\"nbIcon\"/>" +
					  "<incmeta slotid=\"nbErrorStatus\"/><incmeta slotid=\"nbEncID\"/>" +
					  "<incmeta slotid=\"nbLabel\"/><incmeta slotid=\"nbLocationData\"/>" + 
					  "<incmeta slotid=\"nbSensorIsUnplugged\"/>" +
					  "<incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/></result-filter><type-class-query class=\"nbEnclosure\"/>" +
					  "<type-class-query class=\"nbSensor\"/>");
		if (_getMapInfo)
		{
			sb.append("<type-class-query class=\"nbMap\"/>");
			sb.append("<type-class-query class=\"nbMapCapabilities\"/>");
			sb.append("<type-class-query class=\"nbFileObjCapabilities\"/>");
		}
		if (_fileObjId != null)
			sb.append("<id-query varid=\"" + _fileObjId + "\"/>");
		sb.append("</variable-query>");

		return sb.toString();
	}

	public Class getColumnClass(int column)
	{	return MassConfigSetRequester.CenteredString.class;
	}

	public Object getColumnValue(int column, boolean success)
	{
		if (!success)
			return "";

		VariableSet vars = getVariableSet();

		if (vars == null)
			return "";
			
		// Variables are scanned in set order, and the first base enclosure with a non-null
		// LOCATION value wins. A base enclosure without that value does not stop the search.
		for (int cnt=0; cnt<vars.getVariableSize(); cnt++)
		{
			Variable var = vars.getVariable(cnt);
			if (var instanceof NbEnclosure)
			{
				NbEnclosure enc = (NbEnclosure) var;
				if (enc.isBaseEnclosure())
				{	// eagle
					// We only care about the label for an eagle
					LocationData loc = enc.getLocationData();
					String siteName = loc.getValue("LOCATION");
					if (siteName != null)
						return siteName;
				}
			}
		}

		return "";
	}

	public int getVisibleColumnCount()
	{	return 1;
	}

	public boolean isRowSelectable()
	{	return true;
	}
}
