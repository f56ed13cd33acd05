/*
 * Requests the sensor types found on a set of devices, grouped by sensor filter. The device ids
 * are computed once in the constructor, not when the hints are built. The hints override sends
 * those ids together with the isReport flag. The result override keeps the reply's list of
 * filter-to-types pairs for getSensors.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.gui.nbc.filters.SensorFilter;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;
import com.calvator.util.Pair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;

public class GetSensorTypesRequester extends AbstractXmlServerRequester {
	private Collection<String> _deviceIds;
	private Collection<Device> _devices;
	private boolean _isReport;
    private boolean _isAllDevices;
    /**
     * Held as a list of pairs, each pairing a filter with its sensor types; it stays null until a
     * List reply is read.
     */
    private List<Pair<SensorFilter, Collection<SensorType>>> /* key = SensorFilter, value = Collection of SensorTypes */ _sensorMap;

	public GetSensorTypesRequester(Collection<Device> devices, boolean isReport, boolean isAllDevices) {
		super("/nbc/compress/sensor/getSensorTypes");
		_devices = devices;
		_isReport = isReport;
		_isAllDevices = isAllDevices;
		_deviceIds = DeviceUtils.getAccessibleIds(_devices);
	}

	public List<Pair<SensorFilter, Collection<SensorType>>> getSensors() {
		return _sensorMap;
	}

	public Collection<Device> getDevices() {
		return _devices;
	}
	
	public boolean isAllDevices() {
	    return _isAllDevices;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Add each selected device
		for (String id : _deviceIds) {
			hints.addParameter("nbDeviceID", id);
		}

		// Add the report param
		hints.addParameter("isReport", Boolean.toString(_isReport));

		return hints;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object value = input.readObject();
		// A reply that is not a List, including null, is ignored and leaves the field as it was,
		// so getSensors may return null; element types are not checked.
		if (value instanceof List){
		    _sensorMap = (List<Pair<SensorFilter, Collection<SensorType>>>)value;
		}
	}
}
