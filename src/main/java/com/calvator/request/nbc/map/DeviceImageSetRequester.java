/*
 * Fetches the device image sets from the map path on the given host and keeps the collection read
 * back; getDeviceImageSets returns null before the reply is handled.
 */
package com.calvator.request.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class DeviceImageSetRequester extends AbstractXmlServerRequester {
	private Collection<DeviceImageSet> _imageSets;
	
	public DeviceImageSetRequester(Host host) {
		super(host, "/nbc/compress/map/getDeviceImageSet");
	}
	
	public Collection<DeviceImageSet> getDeviceImageSets() {
		return _imageSets;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// Unchecked cast: element types are not verified here.
		_imageSets = (Collection<DeviceImageSet>)input.readObject();
	}
	
}
