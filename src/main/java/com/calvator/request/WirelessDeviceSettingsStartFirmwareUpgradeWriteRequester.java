/*
 * Asks a host to start a coordinator firmware upgrade by writing an update to the wireless device
 * settings. No clone is offered for other hosts.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbArgusWirelessDeviceSettings;

/**
 * This requester will request to upgrade the Coordinator firmware.
 */
public class WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester extends MassConfigWriteRequester
{
	public WirelessDeviceSettingsStartFirmwareUpgradeWriteRequester(Host host, NbArgusWirelessDeviceSettings wirelessSettings)
	{
		super(host);
		
    // The caller's settings object is changed in place: cleared, flagged to start the upgrade,
    // then queued as an update.
    wirelessSettings.clear();
		wirelessSettings.setUpgradeStart(true);
		getVariableWrite().update(wirelessSettings);
	}

	public MassConfigWriteRequester cloneRequester(Host host)
  {
    return null;
  }
}
