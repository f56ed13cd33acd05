/*
 * Queries one enclosure by its id, the DIN ports whose nbEncID slot holds that same id, every DIN
 * sensor type and the alert profiles. The accessors then scan the resulting variable set by type.
 * The column methods return null or zero, so this requester contributes no mass-config columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;

/**
 * This class retrieves the configuration of an enclosure, its DIN
 * ports and sensor types, and the alert profiles.
 */
public class EnclosureRequester extends MassConfigSetRequester
{
	private String _nbEncId;

	/**
	 * Create an instance of the requester for the given host and enclosure.
	 */
	public EnclosureRequester(Host host, String nbEncId)
	{
		super(host);
		_nbEncId = nbEncId;
	}//EnclosureRequester()

	public String getEnclosureId()
	{
		return _nbEncId;
	}//getEnclosureId()

	public boolean containsDINPorts()
	{
		VariableSet set = getVariableSet();
		// Stops at the first NbDINPort found and returns false for an empty set.
		for (int i = 0; i < set.getVariableSize(); i++)
		{
			if(set.getVariable(i) instanceof NbDINPort)
			{
				return true;
			}
		}
		return false;
	}//containsDINPorts()

	public ArrayList getDINSensorTypes()
	{
		ArrayList retval = new ArrayList();
		VariableSet set = getVariableSet();

		for (int cnt=0;cnt<set.getVariableSize();cnt++)
		{
			Variable var = set.getVariable(cnt);
			if(var instanceof NbDINSensorType) retval.add(var);
		}
		return retval;
	}//getDINSensorTypes()

	public void addDINSensorType(NbDINSensorType din)
	{
		VariableSet set = getVariableSet();
		// The type is added to the same set the getters scan, so a later getDINSensorTypes call
		// includes it.
		set.add(din);
	}//addDINSensorType()

	public NbEnclosure getEnclosure()
	{
		return getVariable(NbEnclosure.class);
	}//getEnclosure()

	protected String getXMLQuery()
	{
		// The enclosure id is inserted as given twice: once to fetch the enclosure itself and once
		// as the value the nbDINPort query matches against nbEncID. The second result-filter comes
		// just before the nbAlertProfile query and limits its metadata to nbLabel.
		return "<variable-query><result-filter inctypeflags=\"yes\"><incmeta/></result-filter>"+
			"<id-query varid=\""+
			_nbEncId+
			"\"/><type-class-query class=\"nbDINPort\"><metadata slotid=\"nbEncID\"><varid-val>"+
			_nbEncId+
			"</varid-val></metadata></type-class-query>"+
			"<type-class-query class=\"nbDINSensorType\"/>"+
			"<result-filter><incmeta slotid=\"nbLabel\"/><incmeta/></result-filter><type-class-query class=\"nbAlertProfile\"/></variable-query>";
	}//getXMLQuery()
	
	public Class getColumnClass(int column) {
		return null;
	}
	
	public int getVisibleColumnCount() {
		// Zero visible columns, matching the null column class, value and names below.
		return 0;
	}
	
	public Object getColumnValue(int column, boolean success) {
		return null;
	}
		
	public String[] getMassConfigColumnNames() {
		return null;
	}
}//EnclosureRequester
