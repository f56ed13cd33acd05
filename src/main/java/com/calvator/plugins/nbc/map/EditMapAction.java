/*
 * Toggles map edit mode for the view. For edit, it enables icon dragging on the canvas and draws a
 * 2-pixel blue border. For cancel, it turns dragging off and calls resetIconPositions. The header
 * text is refreshed in both cases.
 */
package com.calvator.plugins.nbc.map;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;

class EditMapAction extends NBAction 
{


	
	private MapPluginView _view;
	private boolean _isEdit;
	
	
	
	/** Creates a new EditMapAction instance. */
	
	public EditMapAction( MapPluginView view, boolean edit )
	{
		super( edit 
			?  NLS.getString( "plugin.map.menu.edit_cust_map" ) 
			:  NLS.getString( "plugin.map.menu.cancel_cust_map" ));
		
		_view = view;
		_isEdit = edit;
	}
	
	
	
	/*** NBAction Implementation ***/
	
	public void actionPerformed( ActionEvent ev )
	{
		NBCanvas canvas = _view.getCanvas();		
		
		// Drag permission always follows the flag, before the mode-specific step below.
		canvas.setAllowDrag( _isEdit );
		
		if ( _isEdit ) 
			_view.setBorder( BorderFactory.createLineBorder( Color.BLUE, 2 ));
		else
			_view.resetIconPositions();

		_view.updateHeaderText();
	}
}
