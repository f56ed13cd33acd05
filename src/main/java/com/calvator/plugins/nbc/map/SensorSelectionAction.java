/*
 * Opens SensorSelectionDialog for the view's selected devices and writes the choices into the
 * custom map captured when the action was built. The first default sensor type becomes the map's
 * sensor type. A specific type starts a sensor request whose results are paired with their devices
 * before saving. Choosing the default pairs every selected device with null. Each save returns
 * through handleRequest(SetCustomMapRequester), which installs the returned map on the view.
 */
package com.calvator.plugins.nbc.map;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.gui.RequestJob;
import com.calvator.model.map.CustomMap;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.map.SetCustomMapRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

/**
 * Used to choose more sensor data points to show on the map plugin view.
 * 
 */
class SensorSelectionAction extends NBAction
{
	
	private MapPluginView _view;
	/**
	 * Captured once in the constructor, so later map changes on the view are not seen by this
	 * action.
	 */
	private CustomMap _customMap;
	
	/**
	 * Creates a new instance of SensorSelectionAction.
	 */
	public SensorSelectionAction(MapPluginView view)
	{
		super(NLS.getString("plugin.map.sensor.menu"));
		_view = view;
		_customMap = _view.getCustomMap();
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		SensorSelectionDialog dialog = 
			new SensorSelectionDialog(getFrame(ev), 
					_view.getSelectionEvent().getFilteredDevices(), 
					_view.getSelectedDevices(),
					_view);
		
		dialog.setVisible(true);
		
		// A cancelled dialog changes nothing.
		if (dialog.isOk())
		{
			if(dialog.getDefaultSensorType().size() > 0)
			{
				// Only the first default sensor type is stored. The map is saved here only when no
				// specific type was chosen, because otherwise a later save carries it.
				_customMap.setSensorType(dialog.getDefaultSensorType().get(0));
				if(dialog.getSelectedSensorType().size() <= 0)
				{
					SetCustomMapRequester req =
						 new SetCustomMapRequester(
								  _view.getSelectionEvent().getHost(),
								  _customMap);
					new RequestJob(req, null, this).start();
				}
			}
			
			if (dialog.getSelectedSensorType().size() > 0)
			{
				// If a specific sensortype has been selected and not default.
				if (!dialog.isDefaultSelected())
				{
					// Get the devices and call the SetCustomMapRequester.
					GetSensorsRequester req =
					   new GetSensorsRequester(_view.getSelectedDevices(),
											   dialog.getSelectedSensorType(),
											   null);
					// The view is passed as the job's component here, whereas the direct saves
					// pass null.
					new RequestJob(req, _view, this).start();
				// If default sensor has been selected.
				} else
				{
					// Add every device to customMap with null signifying default.
					for (Device device : _view.getSelectedDevices())				
						_customMap.addSensorPair(device.getId(), null);
					// Call the SetCustomMapRequester.
					SetCustomMapRequester req =
					   new SetCustomMapRequester(
												 _view.getSelectionEvent()
														 .getHost(),
												 _customMap);
					
					new RequestJob(req, null, this).start();
				}
			}
		}
	}
	
	/**
	 * Each returned sensor is paired with the selected device whose id equals the sensor's pod id.
	 * The updated map is then saved, and its result reaches the handler below.
	 */
	public void handleRequest(RequestJob requestJob, GetSensorsRequester req)
	{
		for (Device device : req.getDevices())
		{
			for (Sensor sensor : req.getSensors())
			{
				if (device.getId().equals(sensor.getPodId()))
				{
					_customMap.addSensorPair(device.getId(), sensor.getId());
				}
			}
		}
		SetCustomMapRequester req2 =
		   new SetCustomMapRequester(_view.getSelectionEvent().getHost(),
									   _customMap);
		new RequestJob(req2, _view, this).start();
	}
	
	public void handleRequest(RequestJob requestJob, 
			SetCustomMapRequester req)
	{
		// The view takes the map returned by the request rather than the locally edited one.
		_view.setCustomMap(req.getCustomMap());
	}
}
