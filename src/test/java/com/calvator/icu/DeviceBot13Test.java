package com.calvator.icu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvator.gui.NetworkSettingsPanel;
import com.calvator.widgets.IPAddressPanel;

import java.awt.Component;
import java.awt.Container;

import javax.comm.CommPortIdentifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.serial.SerialConsoleStandIn;

class DeviceBot13Test
{
	/**
	 * A 1.3 appliance on a serial port is known by its console banner; its settings are read
	 * from the console after a reset, and an address edited in the panel is saved through the
	 * console's prompts.
	 */
	@Test
	@Timeout(60)
	void identifyLoadAndSave() throws Exception
	{
		SerialConsoleStandIn appliance = SerialConsoleStandIn.start("bot13", 0, null);
		try
		{
			// Maps COM9 to the console's local TCP port; it is set before the ports are listed,
			// and the first port listed is the one scanned.
			System.setProperty("javax.comm.ports", "COM9=127.0.0.1:" + appliance.getPort());
			Device device = DeviceFactory.create((CommPortIdentifier)CommPortIdentifier.getPortIdentifiers().nextElement());
			assertTrue(device instanceof DeviceBot13, String.valueOf(device));

			assertTrue(device.load());
			NetworkSettingsPanel panel = (NetworkSettingsPanel)device.getLoadPanel();
			assertEquals("192.168.2.13", panel.createInterface().getIp());
			assertEquals("255.255.255.0", panel.createInterface().getSubnet());

			((IPAddressPanel)find(panel)).setText("10.1.2.3");
			assertTrue(device.doneEditing());
			device.save();
			// Only the address was edited, so the gateway stays 192.168.2.1.
			assertEquals("10.1.2.3", appliance.getSetting("ip"));
			assertEquals("192.168.2.1", appliance.getSetting("gateway"));
		}
		finally
		{
			appliance.stop();
		}
	}

	/** The first address field of the panel: the IP address. */
	private static Component find(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof IPAddressPanel)
				return child;
			if (child instanceof Container && find((Container)child) != null)
				return find((Container)child);
		}
		return null;
	}
}
