package com.calvator.request.nbc.connectivity;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Gets the server's timeouts for its appliances: how long it waits for an appliance to answer,
 * and after how long without contact it shows an appliance as offline.
 */
public class GetTimeoutsRequester extends AbstractXmlServerRequester
{
	private int applianceTimeout;
	private int offlineMinutes;

	public GetTimeoutsRequester()
	{
		super("/nbc/compress/timeout/get");
	}

	/** Returns the seconds the server waits for an appliance's answer */
	public int getApplianceTimeout()
	{
		return applianceTimeout;
	}

	/** Returns the minutes without contact after which an appliance is offline */
	public int getOfflineMinutes()
	{
		return offlineMinutes;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// The appliance timeout comes first, then the offline minutes. A null value fails when
		// unboxed, and both fields stay 0 until a result is handled.
		applianceTimeout = ((Integer) input.readObject()).intValue();
		offlineMinutes = ((Integer) input.readObject()).intValue();
	}
}
