/*
 * Requests the relay-out variable set of one device. It sends the device id and the XML form of a
 * host as parameters and keeps the VariableSet the server returns.
 */
package com.calvator.surveillance.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.parser.VariableSet;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class RelayOutSwitchRequester extends AbstractXmlServerRequester
{
	private Host _host;
	private String _deviceId;
	private VariableSet _set;
	
	public RelayOutSwitchRequester(Host host, String deviceId)
	{
		// The host given here is only sent as a parameter; the parent constructor gets just the
		// page path.
		super("/nbc/compress/surveillance/relayout/get");
		_host = host;
		_deviceId = deviceId;
	}
	
	public VariableSet getVariableSet()
	{
		// Null until handleXmlResult has read a result.
		return _set;
	}

	protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
	{
		httpHints = super.decorateHttpHints(httpHints);
		
		httpHints.addParameter("nbDeviceID", _deviceId);
		httpHints.addParameter("host", objectToXml(_host));
		
		return (httpHints);
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		_set = (VariableSet)input.readObject();
	}
}
