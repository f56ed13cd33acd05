/*
 * Asks the server to test a device address and port and keeps the integer it returns. The
 * constructor takes no host, using the base class's single-argument form.
 */
package com.calvator.request.nbc.inventory;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * xml request class
 */
public class DevicePortTestRequester extends AbstractXmlServerRequester {
	private String deviceAddr;
	private int devicePort;
	/**
	 * Stays -1 until handleXmlResult reads a reply.
	 */
	private int result = -1;
	
	public DevicePortTestRequester(String addr, int port) {
		super("/nbc/compress/inventory/deviceporttest");
		this.deviceAddr = addr;
		this.devicePort = port;
	}
	
	public int getResult() {
		return result;
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		hints = super.decorateHttpHints(hints);

		hints.addParameter("DEVICE_ADDRESS", deviceAddr);
		hints.addParameter("DEVICE_PORT", Integer.toString(devicePort));

		return hints;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The reply carries a raw int, read with readInt rather than as an object.
		result = input.readInt();
	}
	
}
