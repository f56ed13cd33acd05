/*
 * Fetches the sensors used for imaging on given devices. Ids computed at construction go out as
 * nbDeviceID parameters, and the reply collection is stored for getSensors.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetSensorsForImagingRequester extends AbstractXmlServerRequester {
	private Collection<String> _deviceIds;
	private Collection<Device> _devices;
	private Collection<Sensor> _sensors;

	public GetSensorsForImagingRequester(Collection<Device> devices) {
		super("/nbc/compress/sensor/getSensorsForImaging");
		_devices = devices;
		// Ids are derived once here, and the hints use this result rather than reading _devices
		// again.
		_deviceIds = DeviceUtils.getAccessibleIds(_devices);
	}

	public Collection<Sensor> getSensors() {
		return _sensors;
	}

	public Collection<Device> getDevices() {
		return _devices;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Add each selected device
		for (String id : _deviceIds) {
			hints.addParameter("nbDeviceID", id);
		}

		return hints;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object value = input.readObject();
		// Only a Collection reply is kept; anything else, including null, leaves _sensors as it
		// was, which is null if nothing was stored before.
		if (value instanceof Collection) {
			_sensors = (Collection<Sensor>) value;
		}
	}
}
