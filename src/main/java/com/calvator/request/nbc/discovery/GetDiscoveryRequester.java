package com.calvator.request.nbc.discovery;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Gets the server's settings for discovering appliances: whether it searches the network for
 * them, the addresses it searches and how often.
 */
public class GetDiscoveryRequester extends AbstractXmlServerRequester
{
	private boolean enabled;
	private String ipRange;
	private int intervalHours;

	public GetDiscoveryRequester()
	{
		super("/nbc/compress/discovery/get");
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** Returns the addresses searched */
	public String getIpRange()
	{
		return ipRange;
	}

	/** Returns the hours between two searches */
	public int getIntervalHours()
	{
		return intervalHours;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// Values are read in the server's order: enabled flag, address range, interval. The range
		// may be null, but a null flag or interval fails when unboxed.
		enabled = ((Boolean) input.readObject()).booleanValue();
		ipRange = (String) input.readObject();
		intervalHours = ((Integer) input.readObject()).intValue();
	}
}
