/*
 * Fetches alert action classes and alert actions, the actions with only their label metadata. It
 * shows a count of actions in one column and offers the actions as a map keyed by variable id.
 * Both the count and the map scan the variable set left by the run, so they need the request to
 * have run first.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.Variable;

import java.util.HashMap;
import java.util.Map;

public class AlertActionListRequester extends MassConfigSetRequester
{
	HashMap _actions; // maintains a hashmap with key as the nbAlertAction variable id and value as a NbAlertAction object

	public AlertActionListRequester(Host host)
	{
		super(host);
	}
	/**
     * Prepares the request for the MassConfigSetRequester.run() method.
     */

    protected String getXMLQuery()
    {
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbAlertActionClass\"/>"
                + "<result-filter><incmeta slotid=\"nbLabel\"/></result-filter><type-class-query class=\"nbAlertAction\"/></variable-query>";
    }

	public Class getColumnClass(int column)
	{
		return CenteredString.class;
	}

	public Object getColumnValue(int column, boolean success)
	{
		// A failed request shows an empty cell rather than a count.
		if ( !success )
			return "";

		VariableSet vars = getVariableSet();

		int count = 0;
		for ( int cnt = 0; cnt < vars.getVariableSize(); ++cnt )
		{
			Variable var = vars.getVariable(cnt);
			if ( var instanceof NbAlertAction )
			{
				// Actions whose id ends in "nbc" are not counted, so a set with ids act1, act2 and
				// act3nbc shows "2".
				if ( !var.getId().endsWith("nbc") ) count++;
			}
		}
		return count + "";
	}

	public int getVisibleColumnCount()
	{
		return 1;
	}

	public Map getNbAlertActions()
	{
		// The map is built on the first call and cached, so a later run does not change what this
		// returns.
		if ( _actions == null )
		{
			VariableSet set = getVariableSet();
			_actions = new HashMap();
			for ( int i = 0; i < set.getVariableSize(); ++i )
			{
				Variable var = set.getVariable(i);
				if ( var instanceof NbAlertAction )
				{
					_actions.put(var.getId(), var);
				}
			}
		}

		return _actions;
	}

}
