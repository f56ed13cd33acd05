/*
 * Preference names for the AV classes that implement this interface, on top of those inherited
 * from NBAppConstants.
 */
package com.calvator.gui.av;

import com.calvator.gui.NBAppConstants;

interface AVAppConstants extends NBAppConstants
{
	public static final String PREF_SELECTED_BOT = "selectedBot";
	public static final String PREF_ICON_SIZE = "av.icon.size";

	public static final String HIDDEN_PREF_SENSOR_UPDATE = "sensorUpdate";

	public static final String HIDDEN_PREF_SHOW_SENSOR_ID = "av.sensor.showId";
}
