package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbArgusCommissionList;
import com.calvator.parser.variable.NbArgusCommissionListUpdate;

/**
 * Requests a write of the values of all nbArgusCommissionList variables
 */
public class WirelessWhiteListWriteRequester extends MassConfigWriteRequester
{
	/**
	 * Creates a new WirelessWhiteListWriteRequester for the specified Host
	 * 
	 * @param host the Host to configure
	 * @param commList the commission list object
	 * @param commListUpdate the commission list update object
	 */
	public WirelessWhiteListWriteRequester( Host host,
											NbArgusCommissionList commList,
											NbArgusCommissionListUpdate commListUpdate )
	{
		super( host );
		// Both objects go into one write, the list added before its update.
		getVariableWrite().add( commList );
		getVariableWrite().add( commListUpdate );
	}

	/**
	 * Wireless white list does not support cloning
	 */
	public MassConfigWriteRequester cloneRequester( Host host )
	{
		// Returns null instead of a requester for the given host.
		return( null );
	}
}
