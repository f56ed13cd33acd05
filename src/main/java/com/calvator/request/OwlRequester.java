/*
 * Reads the configuration of one Owl enclosure, given by its id, as a mass-configuration requester
 * that shows no columns. The query fetches the enclosure itself, the cameras, audio inputs and
 * audio outputs whose nbEncID metadata names that enclosure, then switches, buttons, IPMI
 * enclosures and alert profiles. The column methods return null or 0, so this requester supplies
 * variable data but no table cells.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * Handles communication with the unit to get Owl Information.
 */
public class OwlRequester extends MassConfigSetRequester
{
    /**
     * Used both as the varid of the id-query and as the nbEncID value that filters cameras and
     * audio devices.
     */
    private String _nbEncId;

    /**
     * Constructor
     */
    public OwlRequester( Host host, String nbEncId )
    {
        super( host );
        _nbEncId = nbEncId;
        // Bad-class errors are ignored so a unit lacking one of the queried classes still returns
        // the others.
        setIgnoreBadClassError( true );
    }

    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        // The later result-filters name nbPortID with follow-slot for switches, buttons and IPMI
        // enclosures, and nbLabel for alert profiles.
        return "<variable-query>" +
		         "<result-filter><incmeta/></result-filter>" +
                 "<id-query varid=\"" + _nbEncId + "\"/>" +
                 "<type-class-query class=\"nbCamera\">" + 
                   "<metadata slotid=\"nbEncID\">" + 
                     "<varid-val>" + _nbEncId + "</varid-val>" +
                   "</metadata>" +
                 "</type-class-query>" +
                 "<type-class-query class=\"nbAudioIn\">" +
                   "<metadata slotid=\"nbEncID\">" +
                     "<varid-val>" + _nbEncId + "</varid-val>" +
                   "</metadata>" +
                 "</type-class-query>" +
                 "<type-class-query class=\"nbAudioOut\">" +
                   "<metadata slotid=\"nbEncID\">" + 
                     "<varid-val>" + _nbEncId + "</varid-val>" +
                   "</metadata>" + 
                 "</type-class-query>" + 
                 "<result-filter><incmeta slotid=\"nbPortID\" follow-slot=\"yes\"/><incmeta/></result-filter>" +
                 "<type-class-query class=\"nbSwitch\"/>" +
                 "<type-class-query class=\"nbButton\"/>" + 
                 "<type-class-query class=\"nbIPMIEnclosure\"/>" +
                 "<result-filter><incmeta slotid=\"nbLabel\"/><incmeta/></result-filter>" +
				 "<type-class-query class=\"nbAlertProfile\"/>" +
			   "</variable-query>";
    }

    /**
     * @see com.calvator.request.AbstractRequester#getColumnValue(int, boolean)
     */
    public Object getColumnValue( int column, boolean complete )
    {
        // Together with the null column names and class and zero visible columns, no table content
        // comes from this requester.
        return null;
    }

    public String[] getMassConfigColumnNames()
    {
        return null;
    }

    public Class getColumnClass( int col )
    {
        return null;
    }

    public int getVisibleColumnCount()
    {
        return 0;
    }
}
