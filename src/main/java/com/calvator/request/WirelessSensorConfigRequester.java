package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbWirelessSensorCnf;

/**
 * Requests a read of the values of all nbWirelessSensorCnf variables
 * 
 * Also reads the POS of the active controller that manages wireless
 * sensors so that we can figure out whether the mass config feature
 * is available.
 */
public class WirelessSensorConfigRequester extends MassConfigSetRequester
{
	public WirelessSensorConfigRequester( Host host )
	{
		super( host );
	}

	public NbWirelessSensorCnf getConfig()
	{
		return( getVariable( NbWirelessSensorCnf.class ) );
	}
	
	/**
	 * Configured only when a variable with the id nbWirelessPod came back in this result.
	 */
	protected boolean isConfigured()
	{
		// If a nbWirelessPod var exists, the controller has been set up
		return( getVariableSet().getVariable( "nbWirelessPod" ) != null );
	}
	
	protected String getXMLQuery()
	{
		// The second result filter keeps only nbEncID and nbSerialNum metadata, and its sensor
		// query matches status sensors whose nbEncID is nbWirelessPod.
		return "<variable-query><result-filter incguid=\"yes\"><incmeta/>"
		+"</result-filter><type-class-query "
		+"class=\"nbWirelessSensorCnf\"/><result-filter incguid=\"yes\""
		+"><incmeta slotid=\"nbEncID\"/><incmeta slotid=\"nbSerialNum\"/>"
		+"</result-filter><type-class-query class=\"nbWirelessStatusSensor"
		+"\"><metadata slotid=\"nbEncID\"><varid-val>nbWirelessPod</varid-val>"
		+"</metadata></type-class-query><type-class-query class=\"nbWirelessEnc\"/>"
		+"</variable-query>";
	}

	/**
	 * Provides a centered Strings for Mass Configuration
	 */
	public Class getColumnClass( int columnId )
	{
		return( MassConfigSetRequester.CenteredString.class );
	}
	
	/**
	 * Provides the status of the wireless feature.  This is displayed
	 * in the Mass Config Parms tab.
	 * 
	 * @param columnId the column id
	 * @param success true if the request succeeded
     *
     * @return - the column value
	 */
	public Object getColumnValue( int columnId, boolean success )
	{
		String wirelessStatus = "";

		if ( success )
		{
			// A failed request leaves the empty string, so the cell is blank rather than showing
			// the not-available text.
			if ( isConfigured() )
			{
				wirelessStatus = NLS.getString( "massconfig.wireless.avail" );
			}
			else
			{
				wirelessStatus = NLS.getString( "massconfig.wireless.notavail" );
			}
		}
		
        return( wirelessStatus );
	}
	
	/**
	 * @return true when active controller is configured for wireless,
	 * false otherwise
	 */
	public boolean isRowSelectable()
	{
		// Unconfigured rows cannot be selected; getRowUnallowedReason supplies the matching text.
		return( isConfigured() );
	}
	
	/**
	 * @return this will always be tooltipped
	 */
	public String getRowUnallowedReason()
	{
		// The text does not depend on state and matches the not-available column value.
		return( NLS.getString( "massconfig.wireless.notavail" ) );
	}
	
	/**
	 * @return allow the server to _GET_ the Used / Available
	 * fields, but don't display them in the GUI....only the
	 * Parms tab will be displayed.
	 */
	public int getVisibleColumnCount()
	{
		return( 1 );
	}
}
