/*
 * Collects device filter ids and sends them to the server's filter delete page. Each distinct id
 * becomes its own request parameter when the HTTP hints are built, so add must be called before
 * then.
 */
package com.calvator.request.nbc.useradmin;

import com.apc.isxc.util.Host;
import com.calvator.model.usergroup.DeviceFilter;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Deletes the added device filters on the server.
 */
public class DeleteFilterRequester extends AbstractXmlServerRequester
{
	// strings
	
	public static final String DEVICE_FILTER_IDS = "devicefilterids";

	// fields

	private Set<String> _deviceFilterIds = new HashSet<String>();
	
	// construction
	
	public DeleteFilterRequester(Host host)
	{
		super(host, "/nbc/compress/filter/delete", false);
	}

	// methods

	public void add(DeviceFilter filter)
	{
		// The set drops duplicates, so adding the same filter twice sends its id once.
		_deviceFilterIds.add(filter.getId());
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);

		// Each id is sent as a separate devicefilterids parameter, in the set's iteration order.
		// If nothing was added, no such parameter is sent.
		for (String id : _deviceFilterIds)
		{
			hints.addParameter(DEVICE_FILTER_IDS, id);
		}

		return (hints);
	}
}
