/*
 * Fetches the server's inventory capabilities and keeps the SNMP device-add model read from the
 * reply. handleXmlResult stores that model and getDefaultSnmpModel hands it out, so it returns
 * null until a result has been handled.
 */
package com.calvator.device.request;

import com.apc.isxc.util.Host;
import com.calvator.device.model.snmp.SnmpDeviceAddModel;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class DeviceCapabilitiesRequester extends AbstractXmlServerRequester {
	private SnmpDeviceAddModel _snmp;

  /** Standard constructor. */
  public DeviceCapabilitiesRequester(Host host) {
    super(host, "/nbc/compress/inventory/capabilities");
  }

	public SnmpDeviceAddModel getDefaultSnmpModel() {
		return _snmp;
	}

  @Override
  protected void handleXmlResult(ObjectInputStream input)
  throws ClassNotFoundException, IOException {
		// The reply must carry a serialized SnmpDeviceAddModel as its next object, or this cast
		// fails.
		_snmp = (SnmpDeviceAddModel) input.readObject();
  }
}
