/*
 * Requests sensors for a set of devices, optionally narrowed by sensor types and sensor ids, and
 * stores the reply collection. The collection and ids-only setters must be called before the hints
 * are built for their values to be sent. resetTypes clears both filters, so the next request asks
 * for every sensor on the devices.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetSensorsRequester extends AbstractXmlServerRequester {
	// These are always included
	private Iterable<Device> _devices;

	// These filter the sensors
	private Collection<SensorType> _types;
	private Collection<String> _sensorIds;

	private boolean _collect;
	private boolean _sensorEvent;
	private boolean _idsOnly;

	private Collection<Sensor> _sensors;

	public GetSensorsRequester(Iterable<Device> devices, Collection<SensorType> types, Collection<String> sensorIds) {
		super("/nbc/compress/sensor/sensors");
		_devices = devices;
		_types = types;
		_sensorIds = sensorIds;
	}

	public void setRunCollection(boolean v) {
		_collect = v;
	}

	public void setSensorEvent(boolean sensorEvent) {
		_sensorEvent = sensorEvent;
	}

	public void setIdsOnly(boolean v) {
		_idsOnly = v;
	}

	public boolean isSensorEvent() {
		return _sensorEvent;
	}

	public boolean isIdsOnly() {
		return _idsOnly;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		_sensors = (Collection<Sensor>) input.readObject();
	}

	public Iterable<Device> getDevices() {
		return _devices;
	}

	public Collection<Sensor> getSensors() {
		return _sensors;
	}

	/**
	 * Clears both filters, after which getAllSensors is true and neither SensorType nor SensorId
	 * is sent.
	 */
	public void resetTypes() {
		_types = null;
		_sensorIds = null;
	}

	/**
	 * True only when no type filter is set; a list of sensor ids alone does not change it.
	 */
	public boolean getAllSensors() {
		return ( _types == null );
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Use all selected devices
		for (String id : DeviceUtils.getAccessibleIds(_devices)) {
			hints.addParameter("nbDeviceID", id);
		}

		if (_types != null) {
			// The whole type collection is serialized into one SensorType parameter, while the ids
			// below are each sent as a separate SensorId.
			hints.addParameter("SensorType", objectToXml(_types));
		}
		if (_sensorIds != null) {
			for (String id : _sensorIds) {
				hints.addParameter("SensorId", id);
			}
		}
		// collect and idsOnly are always sent, and are false unless their setters were called.
		hints.addParameter("collect", _collect);
		hints.addParameter("idsOnly", _idsOnly);

		return hints;
	}
}
