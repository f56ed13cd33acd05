/*
 * Sends one relay-out setting to the server's relay-out set page. The pod id, the host as XML, the
 * sensor id, the switch flag and value, and the port and pod labels all go as request parameters
 * when the HTTP hints are built. The class defines no result handler of its own.
 */
package com.calvator.surveillance.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class RelayOutWriteRequester extends AbstractXmlServerRequester
{
	private Host _host;
	private String _podId;
	private String _sensorId;
	private String _sensorLabel;
	private boolean _isSwitch;
	private boolean _sensorVal;
	private String _sensorEnum;
	private String _portLabel;
	private String _podLabel;
	
	public RelayOutWriteRequester(Host host,
	                              String podId,
	                              String sensorId,
	                              String sensorLabel,
	                              boolean isSwitch,
	                              boolean sensorVal,
	                              String sensorEnum,
	                              String portLabel,
	                              String podLabel)
	{
		super("/nbc/compress/surveillance/relayout/set", false);
		_host = host;
		_podId = podId;
		_sensorId = sensorId;
		_sensorLabel = sensorLabel;
		_isSwitch = isSwitch;
		_sensorVal = sensorVal;
		_sensorEnum = sensorEnum;
		_portLabel = portLabel;
		_podLabel = podLabel;
	}
	
	protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
	{
		httpHints = super.decorateHttpHints(httpHints);
		
		// The pod id is sent under the nbDeviceID name, the same name the switch requester uses
		// for its device id.
		httpHints.addParameter("nbDeviceID", _podId);
		httpHints.addParameter("host", objectToXml(_host));
		httpHints.addParameter("sensorId", _sensorId);
		// The sensor label and sensor enum are optional and are left out when null. The other
		// string values are added as given, whatever they hold.
		if(_sensorLabel != null)
			httpHints.addParameter("sensorLabel", _sensorLabel);
		// Both booleans are sent as the literal strings true or false.
		httpHints.addParameter("isSwitch", (_isSwitch ? "true" : "false"));
		httpHints.addParameter("sensorVal", (_sensorVal ? "true" : "false"));
		if(_sensorEnum != null)
			httpHints.addParameter("sensorEnum", _sensorEnum);
		httpHints.addParameter("portLabel", _portLabel);
		httpHints.addParameter("podLabel", _podLabel);

		return (httpHints);
	}
}
