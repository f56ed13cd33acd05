/*
 * Sends one device filter to the server's filter save page, turned into XML by objectToXml and
 * attached as a single devicefilter parameter.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.isxc.util.Host;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Saves a device filter on the server.
 */
public class SaveFilterRequester extends AbstractXmlServerRequester
{
	// strings
	
	public static final String DEVICE_FILTER = "devicefilter";

	// fields

	private DeviceFilter _filter;
	
	// construction
	
	public SaveFilterRequester(Host host, DeviceFilter filter)
	{
		super(host, "/nbc/compress/filter/save", false);

		_filter = filter;
	}

	// methods

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);

		// The filter is converted when the hints are built, not in the constructor, so changes
		// made to the object before then are what gets sent.
		hints.addParameter(DEVICE_FILTER, objectToXml(_filter));

		return (hints);
	}
}
