package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.gui.RequestJob;
import com.calvator.model.map.CustomMap;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.map.SetCustomMapRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.NBCanvas;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

/**
 * Saves the current map as a custom map.
 */
class SaveMapAction extends NBAction
{

	private MapPluginView _view;
	private Host _host;
	private String _deviceGroupId;
	private boolean _savePoints;
	private boolean _fireCustomMapEvent = true;

	/**
	 * Creates a new instance of SaveMapAction.
	 */
	public SaveMapAction(
							  MapPluginView view,
							  Host host,
							  String deviceGroupId,
							  boolean savePoints)
	{
		super(NLS.tr("plugin.map.menu.save_cust_map"));
		_view = view;
		_host = host;
		_deviceGroupId = deviceGroupId;
		_savePoints = savePoints;
	}

	/**
	 * Sets whether to fire a CustomMapEvent when saving the custom map.<br>
	 */
	public void setFireCustomMapEvent(boolean v)
	{
		_fireCustomMapEvent = v;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		CustomMap map = _view.getCustomMap();
		NBCanvas canvas = _view.getCanvas();
		CustomMap mapToSave = null;
		
		// Turn off auto sort.
		new SetAutoSortAction(_view, false).fireActionEvent(_view);
		
		// Build the map to save
		mapToSave = new CustomMap(_deviceGroupId, true);
		
		
		// With savePoints false, an existing map is sent unchanged; with no map, a new empty one
		// is sent.
		if (_savePoints)
		{			
			if (map != null)
			{
				mapToSave.setId(map.getId());
				mapToSave.setUseLargeIcons(map.useLargeIcons());
				mapToSave.setShowLabels(map.getShowLabels());
				mapToSave.setShowSensorLabels(map.getShowSensorLabels());
				mapToSave.setIconWidth(map.getIconWidth());
				mapToSave.setIconHeight(map.getIconHeight());
				mapToSave.setLabelHorizontal(map.isLabelHorizontal());
				
				// Only copy the sensor type if one is set.
				if (map.getSensorType() != null)
					mapToSave.setSensorType(map.getSensorType());
			}

			for (MapIcon icon : _view.getIcons())
			{
				Point point = icon.getMapPosition();

				// If the icon has no map position yet, use its current
				// location on the canvas, if it has one.
				if (point == null)
				{
					Rectangle rect = canvas.getRectangleForIcon(icon);
					// Icons with no map position and no canvas rectangle are added with a null
					// point.
					if (rect != null)
					{
						point = rect.getLocation();
						// Saves the derived position back onto the icon so later saves reuse it.
						icon.setMapPosition(point);
					}
				}

				mapToSave.add(icon.getDevice().getId(), point);
				
				// Save the sensor shown by the icon, if any.
				if(icon.getSensorValue() != null)
				{
					mapToSave.addSensorPair(icon.getDevice().getId(), 
					   icon.getSensorValue().getSensor().getId());
				}
			}
		} else if (map != null)
			mapToSave = map;
		
		SetCustomMapRequester req = 
			new SetCustomMapRequester(_host, mapToSave);
		new RequestJob(req, getComponentForJob(ev), this).start();
	}


	private void handleRequest(
							   RequestJob job,
							   SetCustomMapRequester req)
	{
		if (_fireCustomMapEvent)
			EventChannel.getInstance().send(
							   new CustomMapEvent(this,
												  req.getCustomMap(),
												  false));
	}
	
	private Component getComponentForJob(ActionEvent ev)
	{
		Window window = GuiUtils.getWindow(getComponent(ev));
		// Returns null for a hidden window, so no window is used for the job.
		if (window.isVisible())
			return window; 
		else 
			return null;
	}
}
