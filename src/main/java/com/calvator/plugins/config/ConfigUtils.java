package com.calvator.plugins.config;

import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBTextField;

/**
 * Static helpers for config dialogs.
 */
public final class ConfigUtils {
	/** Creates a text field to hold a label. */
	public static NBTextField createLabelTextField() {
		// Label fields accept at most 64 characters, in a 20-column field.
		return new NBTextField(new LengthLimitDocument(64), "", 20);
	}

	// Utility class
	private ConfigUtils() {
	}
}
