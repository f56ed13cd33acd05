/*
 * Fetches the simple threshold policy class variables, with their metadata, from one host, and
 * defines no table columns of its own.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class PolicyClassRequester extends MassConfigSetRequester
{
    public PolicyClassRequester( Host target )
    {
        super( target );
    }

    protected String getXMLQuery()
    {
        return( "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbSimpleThreshPolicyClass\"/></variable-query>" );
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
}
