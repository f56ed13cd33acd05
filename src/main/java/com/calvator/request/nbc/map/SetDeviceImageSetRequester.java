/*
 * Assigns one image set to a group of devices, sending each device id as an nbDeviceID parameter
 * and the image set id as deviceimageset. The class keeps no reply data.
 */
package com.calvator.request.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceImageSet;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

public class SetDeviceImageSetRequester extends AbstractXmlServerRequester {
	private Collection<Device> _devices;
	private DeviceImageSet _imageSet;
	
	public SetDeviceImageSetRequester(Host host, Collection<Device> devices, DeviceImageSet deviceImageSet) {
		super(host, "/nbc/compress/map/setDeviceImageSet");
		_devices = devices;
		_imageSet = deviceImageSet;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);
		
		for (Device device : _devices) {
			hints.addParameter("nbDeviceID", device.getId());
		}
		
		// A null image set sends the device ids without a deviceimageset parameter.
		if (_imageSet != null) {
			hints.addParameter("deviceimageset", _imageSet.getId());
		}
		
		return hints;
	}

	
}
