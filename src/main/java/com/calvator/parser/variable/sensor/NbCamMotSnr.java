/*
 * Boolean sensor variable with one extra slot that records whether configuration is allowed; if
 * that slot is missing, it reads as false.
 */
package com.calvator.parser.variable.sensor;

import com.calvator.parser.datatype.BoolType;

public class NbCamMotSnr extends NbBoolSensor
{
	public static final String SLOT_CONFIG_ALLOWED = "nbConfigAllowed";

	public NbCamMotSnr()
	{
	}

	public boolean isConfigAllowed()
	{
		BoolType data = (BoolType)get(SLOT_CONFIG_ALLOWED);
		if (data != null)
			return data.getValue();
		else
			return false;
	}

	public void setConfigAllowed(boolean allowed)
	{
		put(SLOT_CONFIG_ALLOWED, BoolType.valueOf(allowed));
	}
}
