/*
 * Opens the threshold preferences dialog for the map view and shows it.
 */
package com.calvator.plugins.nbc.map;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

class ViewThresholdPreferencesAction
	extends NBAction
{

	///////////////////////////////////////////////////////////////////////////////////////////

	private MapPluginView _view = null;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ViewThresholdPreferencesAction(MapPluginView view)
	{
		super(NLS.getString("plugin.map.thresholdPrefs.button"));
		_view = view;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		MapThresholdPreferencesDialog dialog =
			new MapThresholdPreferencesDialog(getFrame(ev), _view);
		  
		// Unlike the icon preferences action, the dialog's result is never checked and nothing in
		// the view is refreshed here.
		dialog.setVisible(true);
	}
}
