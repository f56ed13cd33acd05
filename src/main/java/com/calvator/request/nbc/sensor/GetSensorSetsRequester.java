/*
 * Asks the server for the sensor sets of the given devices and collects the sets it returns. Each
 * device id goes out as an nbDeviceID parameter, and the reply is read as a run of objects and
 * kept as a list for getSensorSets.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.SensorSet;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GetSensorSetsRequester extends AbstractXmlServerRequester {
	private Collection<Device> _devices;
    private List<SensorSet> _sensorSets;

	public GetSensorSetsRequester(Collection<Device> devices) {
		super("/nbc/compress/sensor/getSensorSets");
		_devices = devices;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        List<SensorSet> sensorSets = new ArrayList<SensorSet>();
        // Read until the first object that is not a SensorSet
        for (Object value; ( value = input.readObject() ) instanceof SensorSet; ) {
            sensorSets.add( (SensorSet) value );
        }
        _sensorSets = sensorSets;
	}

	public Collection<Device> getDevices() {
		return _devices;
	}
	
	public List<SensorSet> getSensorSets() {
	    return _sensorSets;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Use all selected devices
		for (Device device : _devices) {
			// Ids are taken straight from getId here, not passed through
			// DeviceUtils.getAccessibleIds.
			hints.addParameter("nbDeviceID", device.getId());
		}

		return hints;
	}
}
