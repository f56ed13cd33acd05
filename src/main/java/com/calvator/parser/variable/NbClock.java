package com.calvator.parser.variable;

import com.calvator.parser.datatype.UtcType;

import java.util.Date;

/**
 * variable NbClock, used to set the device time
 */
public class NbClock extends Variable
{
	public NbClock(Date time)
	{
		super("nbClockSet", "/nbClock");
		// Device time is in whole seconds, so milliseconds are cut off, e.g. 1500 ms becomes 1. A
		// null date throws.
		setValue(new UtcType(time.getTime() / 1000));
	}


}
