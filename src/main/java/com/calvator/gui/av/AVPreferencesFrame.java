/*
 * Preferences window for the AV application: it passes true to the shared PreferencesFrame
 * constructor and can use the AV preference names.
 */
package com.calvator.gui.av;

import com.calvator.gui.PreferencesFrame;

class AVPreferencesFrame extends PreferencesFrame implements AVAppConstants
{
	// --------------------------------------------------------------------------------------------
	public AVPreferencesFrame()
	{
		super(true);
	}

// --------------------------------------------------------------------------------------------
}
