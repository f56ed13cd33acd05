/*
 * Requests sensor history for a time span over chosen devices and sensors, tied to a callback
 * target passed to the base class. The constructors store the devices, sensors, bounds and
 * optional filter. The alerts flag is set separately and only takes effect if set before the hints
 * are built. The hints override then writes device ids, sensor ids, bounds, flags and the
 * serialized filter as parameters.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.model.report.ReportFilter;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerCallbackRequester;

import java.io.IOException;
import java.util.Collection;

public class GetHistoryRequester extends AbstractXmlServerCallbackRequester {
	private Collection<Sensor> _sensors;
	private Collection<Device> _devices;
	private long _start;
	private long _stop;
	private ReportFilter _reportFilter;
	private boolean _includeAlerts;
	private boolean _isGraph;

	public GetHistoryRequester(Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, ReportFilter filter, Object target, boolean isGraph) {
		super("/nbc/compress/sensor/history", target);
		_isGraph = isGraph;
		_devices = devices;
		_sensors = sensors;
		_start = start;
		_stop = stop;
		_reportFilter = filter;
	}

	/**
	 * Same as the other constructor, with isGraph fixed to false.
	 */
	public GetHistoryRequester(Collection<Device> devices, Collection<Sensor> sensors, long start, long stop, ReportFilter filter, Object target) {
		super("/nbc/compress/sensor/history", target);
		_isGraph = false;
		_devices = devices;
		_sensors = sensors;
		_start = start;
		_stop = stop;
		_reportFilter = filter;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		// Add each selected device
		for (String id : DeviceUtils.getAccessibleIds(_devices)) {
			hints.addParameter("nbDeviceID", id);
		}

		// Just add all ids 1 by 1
		for (Sensor sensor : _sensors) {
			hints.addParameter("sensor", sensor.getId());
		}
		
		// Add the date range
		hints.addParameter("start", Long.toString(_start));
		hints.addParameter("stop", Long.toString(_stop));
		hints.addParameter("isGraph", Boolean.toString(_isGraph));
		// Both flags are always sent as "true" or "false"; alerts stays false unless
		// setIncludeAlerts was called first.
		hints.addParameter("alerts", Boolean.toString(_includeAlerts));

		// Add the filter
		if (_reportFilter != null) {
			hints.addParameter("filter", objectToXml(_reportFilter));
		}
		
		return hints;
	}
	
	public void setIncludeAlerts(boolean v) {
		_includeAlerts = v;
	}

	public Collection<Sensor> getSensors() {
		return _sensors;
	}
	
	public long getStart() {
		return _start;
	}
	
	public long getStop() {
		return _stop;
	}
}
