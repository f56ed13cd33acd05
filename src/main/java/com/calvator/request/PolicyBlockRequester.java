/*
 * Fetches the policy blocks attached to one sensor by matching the nbSensorID metadata slot, and
 * returns them as a list; it defines no table columns.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.Variable;

import java.util.ArrayList;

public class PolicyBlockRequester extends MassConfigSetRequester
{
    private String _sensorId;

    public PolicyBlockRequester( Host target, String sensorId )
    {
        super( target );
        _sensorId = sensorId;
    }

    protected String getXMLQuery()
    {
        // The sensor id is placed as given between the varid-val tags of the metadata match.
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbPolicyBlock\"><metadata slotid=\"nbSensorID\"><varid-val>"
                            + _sensorId +
                        "</varid-val></metadata></type-class-query></variable-query>";
    }

    public Class getColumnClass( int column ) {
        return( null );
    }

    public Object getColumnValue( int column, boolean success ) {
        return( null );
    }

    public String[] getMassConfigColumnNames() {
        return( null );
    }

    public int getVisibleColumnCount() {
        return( 0 );
    }

    public ArrayList getPolicyBlocks()
    {
        // Collects each NbPolicyBlock in result order and skips other variables; an empty result
        // gives an empty list, not null.
        ArrayList retval = new ArrayList();
        VariableSet vars = getVariableSet();
        for( int cnt=0; cnt<vars.getVariableSize(); cnt++ )
        {
            Variable var = vars.getVariable(cnt);
            if( var instanceof NbPolicyBlock )
            {
                retval.add(var);
            }
        }
        return( retval );
    }

    public String getSensorId() {
        return( _sensorId );
    }
}
