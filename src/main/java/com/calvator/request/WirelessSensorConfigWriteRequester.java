package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbWirelessSensorCnf;

/**
 * Requests a write of the values of all nbWirelessSensorCnf variables
 */
public class WirelessSensorConfigWriteRequester extends MassConfigWriteRequester
{
	/**
	 * Creates a new WirelessSensorConfigWriteRequester for the specified Host
	 * 
	 * @param host the Host to configure
	 * @param wirelessConfig the configuration object
	 */
	public WirelessSensorConfigWriteRequester( Host host,
											   NbWirelessSensorCnf wirelessConfig )
	{
		super( host );
		// The sensor configuration is the only variable this requester writes.
		getVariableWrite().add( wirelessConfig );
	}

	/**
	 * Wireless configuration does not support cloning
	 */
	public MassConfigWriteRequester cloneRequester( Host host )
	{
		// Returns null instead of a requester for the given host.
		return( null );
	}
}
