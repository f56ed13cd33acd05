/*
 * Opens the icon preferences dialog for the map view and refreshes the view's renderer when that
 * dialog reports it was confirmed.
 */
package com.calvator.plugins.nbc.map;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

class ViewIconPreferencesAction
	extends NBAction
{

	///////////////////////////////////////////////////////////////////////////////////////////

	private MapPluginView _view = null;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ViewIconPreferencesAction(MapPluginView view)
	{
		super(NLS.getString("plugin.map.iconPrefs.button"));
		_view = view;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		MapIconPreferencesDialog dialog = new MapIconPreferencesDialog(
			getFrame(ev),
			_view
			);
		
		dialog.setVisible(true);
		
		// isOk is read right after setVisible returns; a cancelled dialog leaves the renderer as
		// it was.
		if (dialog.isOk())
			_view.updateRenderer();
	}
}
