/*
 * Sends the discovery switch, the address range and the search interval to the server: the
 * constructor keeps the three values, and decorateHttpHints adds them as parameters to the base
 * class's hints.
 */
package com.calvator.request.nbc.discovery;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

/**
 * Saves the server's settings for discovering appliances.
 */
public class SetDiscoveryRequester extends AbstractServerRequester
{
	private boolean enabled;
	private String ipRange;
	private int intervalHours;

	public SetDiscoveryRequester(boolean enabled, String ipRange, int intervalHours)
	{
		super("/nbc/compress/discovery/set");
		this.enabled = enabled;
		this.ipRange = ipRange;
		this.intervalHours = intervalHours;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);
		hints.addParameter("enabled", enabled);
		// The range string is passed as given, with no parsing or check here.
		hints.addParameter("ipRange", ipRange);
		hints.addParameter("intervalHours", intervalHours);
		return hints;
	}
}
