/*
 * Menu action labelled on or off that stores the sensor imaging setting for the view's selected
 * group in MapPreferences and repaints the view.
 */
package com.calvator.plugins.nbc.map;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

/**
 * Action that sets sensor imaging mode for the selected group.
 */
class SetSensorImagingAction
	extends NBAction
{
	
	private MapPluginView _view = null;
	private boolean _enable = false;

	///////////////////////////////////////////////////////////////////////////////////////////
	
	public SetSensorImagingAction(MapPluginView view, boolean enable)
	{
		super(enable
				? NLS.getString("plugin.map.menu.on")
				: NLS.getString("plugin.map.menu.off"));
		
		_view = view;
		_enable = enable;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		MapPlugin plugin = (MapPlugin)_view.getPlugin();
		MapPreferences prefs = plugin.getMapPreferences();
		
		// The view itself is only repainted; the new state reaches it through the stored
		// preference, and nothing is written when the view is already in the requested state.
		if (_view.isSensorImaging() != _enable) {
			prefs.setSensorImaging(_view.getSelectedGroupId(), _enable);
			_view.repaint();
		}
	}
}
