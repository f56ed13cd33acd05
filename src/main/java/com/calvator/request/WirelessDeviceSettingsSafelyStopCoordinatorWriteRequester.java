package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;

/**
 * This requester will request to safely stop the Coordinator to prepare to remove it.
 */
public class WirelessDeviceSettingsSafelyStopCoordinatorWriteRequester extends MassConfigWriteRequester
{
	public WirelessDeviceSettingsSafelyStopCoordinatorWriteRequester(Host host, NbArgusWirelessDeviceSettings wirelessSettings)
	{
		super(host);
		
    // The settings are cleared first so the update carries only the stop request; the caller's
    // object is changed.
    wirelessSettings.clear();
		wirelessSettings.setSafelyRemoveCoordinator();
		getVariableWrite().update(wirelessSettings);
	}

	public MassConfigWriteRequester cloneRequester(Host host)
  {
    // Returns null, so this write cannot be cloned for other hosts.
    return null;
  }
}
