/*
 * Plugin that creates a ConfigPluginView for itself. It is available when there is no selection,
 * or when the selected bot's user is an admin.
 */
package com.calvator.plugins.av;

import com.calvator.gui.Plugin;
import com.calvator.gui.PluginView;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.av.AVSelectionEvent;

import java.util.Properties;

public class ConfigPlugin
	extends Plugin
{
	public ConfigPlugin(Properties props)
	{
		super(props);
	}

	public PluginView createView()
	{
		return new ConfigPluginView(this);
	}

	public boolean isAvailable(SelectionEvent selEvent)
	{
		if (selEvent != null)
		{
			// Any non-null selection event must be an AVSelectionEvent, or the cast throws
			// ClassCastException.
			AVSelectionEvent ev = (AVSelectionEvent)selEvent;
			return ev.getBotz().getUser().isAdmin();
		}
		else
			return true;
	}
}
