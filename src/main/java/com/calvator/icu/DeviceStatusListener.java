/*
 * Receives status text from a Device, naming the device as source.
 */
package com.calvator.icu;

import java.util.EventListener;

interface DeviceStatusListener extends EventListener {
	public void deviceStatusUpdate(Device source, String status);
}
