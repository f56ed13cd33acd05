/*
 * Deletes the custom map of the selected device group once the user confirms a remove dialog. The
 * deletion is sent as a new CustomMap built for the group's id, which keeps the current map's id
 * and display settings. A SetCustomMapRequester carries that map to the selection's host and runs
 * inside a RequestJob. handleRequest then broadcasts a CustomMapEvent with the requester's map on
 * the shared EventChannel.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.DeviceGroup;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.model.map.CustomMap;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.map.SetCustomMapRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

class DeleteMapAction extends NBAction 
{



	/**
	 * Source of the current custom map; it is read only when the action fires.
	 */
	private MapPluginView _view;
	/**
	 * Selection captured when the action is created; it supplies both the device group and the
	 * host the request goes to.
	 */
	private DeviceSelectionEvent _selection;
	
	
	
	/** Creates a new DeleteMapAction instance. */
	
	public DeleteMapAction( MapPluginView view, DeviceSelectionEvent selection )
	{
		super( NLS.tr( "plugin.map.menu.del_cust_map" ));
		_view = view;
		_selection = selection;
	}
	
	
	
	/*** NBAction Implementation ***/
	
	public void actionPerformed( ActionEvent ev )
	{
		// Nothing is sent unless the remove dialog returns YES_OPTION; any other answer leaves the
		// map untouched.
		int rc = AlertDialog.remove( getFrame( ev ), 
			NLS.tr( "plugin.map.custom.delete.msg" ),
			NLS.tr( "plugin.map.custom.delete.info" ));
		
		if ( rc == AlertDialog.YES_OPTION ) 
		{
			DeviceGroup group = _selection.getDeviceGroup();
			
			// The current custom map settings are taken from the view.
			CustomMap map = _view.getCustomMap();
			
			// With no current map in the view there is nothing to delete, so no request is made.
			if ( map != null ) 
			{
				String id = map.getId();
				// Only the id and the icon and label display settings are copied from the old map;
				// anything else it held is not carried into newMap.
				CustomMap newMap = new CustomMap( group.getId(), true );
				
				newMap.setId( id );
				newMap.setUseLargeIcons( map.useLargeIcons() );
				newMap.setShowLabels( map.getShowLabels() );
				newMap.setShowSensorLabels( map.getShowSensorLabels() );
				newMap.setIconWidth( map.getIconWidth() );
				newMap.setIconHeight( map.getIconHeight() );
				newMap.setLabelHorizontal( map.isLabelHorizontal() );
				
				SetCustomMapRequester req = 
					new SetCustomMapRequester( _selection.getHost(), newMap );
				
				new RequestJob( req, getComponent( ev ), this ).start();
			}
		}
	}
	
	
	
	/*** Request Handlers ***/
	
	private void handleRequest( RequestJob job, SetCustomMapRequester req )
	{
		// Sends the map the requester holds rather than newMap itself, so listeners see whatever
		// req.getCustomMap() returns once the job has run.
		EventChannel.getInstance().send( new CustomMapEvent(
			this, req.getCustomMap(), true ));
	}
}
