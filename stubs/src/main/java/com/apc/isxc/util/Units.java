// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: Units, the
// user's system of measurement (taken from the default format locale) and the display of GPS
// positions.
package com.apc.isxc.util;

import java.util.Locale;

/**
 * Units of display.
 */
public class Units
{
	private Units()
	{
	}

	/** Returns <code>true</code> unless the default format locale is of the United States. */
	public static boolean isMetric()
	{
		return !"US".equals(Locale.getDefault(Locale.Category.FORMAT).getCountry());
	}

	/** A GPS position in degrees with its hemispheres, e.g. <tt>42.360100° N, 71.058900° W</tt>. */
	public static String gps(double latitude, double longitude)
	{
		return String.format("%.6f\u00b0 %s, %.6f\u00b0 %s",
			Math.abs(latitude), latitude < 0 ? "S" : "N",
			Math.abs(longitude), longitude < 0 ? "W" : "E");
	}
}
