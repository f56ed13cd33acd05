/*
 * Sends the appliance answer timeout and the offline threshold to the server: the constructor
 * keeps both values, and decorateHttpHints adds them as parameters to the hints the base class
 * prepares.
 */
package com.calvator.request.nbc.connectivity;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

/**
 * Saves the server's timeouts for its appliances.
 */
public class SetTimeoutsRequester extends AbstractServerRequester
{
	private int applianceTimeout;
	private int offlineMinutes;

	public SetTimeoutsRequester(int applianceTimeout, int offlineMinutes)
	{
		super("/nbc/compress/timeout/set");
		this.applianceTimeout = applianceTimeout;
		this.offlineMinutes = offlineMinutes;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		// Base class decoration comes first; both values are then added with no check.
		hints = super.decorateHttpHints(hints);
		hints.addParameter("applianceTimeout", applianceTimeout);
		hints.addParameter("offlineMinutes", offlineMinutes);
		return hints;
	}
}
