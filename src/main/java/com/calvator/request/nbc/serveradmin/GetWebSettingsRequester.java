/*
 * Asks the server for its web settings and keeps the HTTP and SSL port numbers it sends back,
 * which read as 0 until a result has been handled.
 */
package com.calvator.request.nbc.serveradmin;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetWebSettingsRequester extends AbstractXmlServerRequester
{
	// fields
	
	// HTTP and SSL ports reported by the server
	private int _httpPort, _sslPort;

	// construction
	
	public GetWebSettingsRequester()
	{
		super("/nbc/compress/serveradmin/getwebsettings");
	}

	// getters
	
	public int getHttpPort()
	{
		return _httpPort;
	}

	public int getSslPort()
	{
		return _sslPort;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// The two Integers are read in the order the server writes them, HTTP first, then SSL. A
		// value that is not an Integer makes the cast throw.
		_httpPort = ((Integer) input.readObject()).intValue();
		_sslPort = ((Integer) input.readObject()).intValue();
	}
}
