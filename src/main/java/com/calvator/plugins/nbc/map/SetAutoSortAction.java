/*
 * Menu action labelled on or off that switches automatic sorting for the map view's selected
 * group, saving the choice in MapPreferences and re-sorting the canvas with the matching
 * comparator.
 */
package com.calvator.plugins.nbc.map;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBCanvas;

import java.awt.event.ActionEvent;

class SetAutoSortAction
	extends NBAction
{
		
	///////////////////////////////////////////////////////////////////////////////////////////

	private MapPluginView _view = null;
	private boolean _autoSort = false;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public SetAutoSortAction(MapPluginView view, boolean autoSort)
	{
		super(autoSort
			? NLS.getString("plugin.map.menu.on")
			: NLS.getString("plugin.map.menu.off"));
		
		_view = view;
		_autoSort = autoSort;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		NBCanvas canvas = _view.getCanvas();
		
		// Does nothing when the canvas is already in the requested mode, so the preference is not
		// rewritten.
		if (canvas.isAutoSort() != _autoSort) {
			
			MapPreferences prefs =
				((MapPlugin)_view.getPlugin()).getMapPreferences();
			
			prefs.setGroupAutoSort(_view.getSelectedGroupId(), _autoSort);
			
			canvas.setAutoSort(_autoSort);
			// Auto sort on orders icons with AlertComparator; off falls back to PodComparator.
			canvas.setComparator(_autoSort ? new AlertComparator() : new PodComparator());
			canvas.sort();
			canvas.repaint();
		}
	}
	
}
