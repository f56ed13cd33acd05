package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * Requests a read of the values of all of the nbArgusCommissionList variables
 */
public class WirelessWhiteListRequester extends MassConfigSetRequester
{
	/**
	 * Creates a new WirelessWhiteListRequester for the specified Host
	 * 
	 * @param host the Host to read from
	 */
	public WirelessWhiteListRequester( Host host )
	{
		super( host );
	}

	protected String getXMLQuery()
	{
		// Reads every variable of class nbArgusCommissionList, and incguid="yes" asks for GUIDs in
		// the results.
		return "<variable-query><result-filter incguid=\"yes\">"
		+"</result-filter><type-class-query class=\"nbArgusCommissionList"
		+"\"/></variable-query>";
	}

	/**
	 * Provides a centered empty String for Mass Configuration
	 */
	public Class getColumnClass( int columnId )
	{
		return( MassConfigSetRequester.CenteredString.class );
	}
	
	/**
	 * Returns an empty value for the Wireless white list
	 * 
	 * @param columnId the column id
	 * @param success true if the request succeeded
     *
     * @return an empty string - the column value
	 */
	public Object getColumnValue( int columnId, boolean success )
	{
        // Every column gets the same empty string, whether or not the request succeeded.
        return( "" );
	}
	
	/**
	 * @return allow the server to _GET_ the Used / Available
	 * fields, but don't display them in the GUI -- only Parms
	 * will be displayed.
	 */
	public int getVisibleColumnCount()
	{
		// Only the first column is shown, though the server still returns the rest.
		return( 1 );
	}
}
