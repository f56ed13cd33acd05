package com.calvator.icu;

import com.calvator.nls.NLS;

import java.io.IOException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

class DeviceFactory
{
	private static final int	TYPE_BOT_13		= 1;
	private static final int	TYPE_BOT_20		= 2;
	private static final int	TYPE_NBC_13		= 3;
	private static final int	TYPE_NBC_20		= 4;
	private static final int	TYPE_ISXC_30	= 5;
	private static final int	TYPE_BOT_V3		= 6;
	
	private static final String	ESCAPE			= new String(new byte[] { 0x1b });
	private static final Logger	LOG				= Logger.getLogger(DeviceFactory.class);
	
	/**
	 * Text that only a V3 unit prints while booting or at login; any one of these strings anywhere
	 * in a line identifies the unit.
	 */
	private static final String BOT_V3_STRINGS[] = {
		"CalvaTor Botzware V3",
		"from CalvaTor Support will",
		"Image Type:   PowerPC Linux Kernel",
		"## Booting image at 00200000",
		"Warning: system login through"
	};
	
	private static final String[]	BOT_13_STRINGS	=
													{
		"{CALVATOR}",																		//$NON-NLS-1$
		"CalvaTor ROM Version",																//$NON-NLS-1$
		"Invalid IP address",																//$NON-NLS-1$
		"Please answer with 'M' to modify or 'C' to continue",								//$NON-NLS-1$
		"Use a subnet mask for the LAN interface?",											//$NON-NLS-1$
		"Should there be a default gateway for packet routing?",							//$NON-NLS-1$
		"Do you want to set the appliance's manufacturing info?",							//$NON-NLS-1$
		"Enter the manufacturing info unlock code:"											//$NON-NLS-1$
													};
													
	private static final String[]	BOT_20_STRINGS	=
													{
		"Board: CalvaTor Raptor",															//$NON-NLS-1$
		"Enable ethernet interface?",														//$NON-NLS-1$
		"Hostname?",																		//$NON-NLS-1$
		"Specify an ESSID?",																//$NON-NLS-1$
		"Enter ESSID",																		//$NON-NLS-1$
		"Mode?",																			//$NON-NLS-1$
		"Channel?",																			//$NON-NLS-1$
		"Enable WEP?",																		//$NON-NLS-1$
		"Enter WEP Key",																	//$NON-NLS-1$
		"WEP key format?",																	//$NON-NLS-1$
		"Domain? (type 'e' for empty/dhcp)",												//$NON-NLS-1$
		"Configuring DNS settings",															//$NON-NLS-1$
		"Configuring ethernet settings",													//$NON-NLS-1$
		"update failed",																	//$NON-NLS-1$
		"CalvaTor BotzWare V2",																//$NON-NLS-1$
		"nbHawk.c",																			//$NON-NLS-1$
		"nbOwl.c",																			//$NON-NLS-1$
		"wvlan_cs: Found firmware",															//$NON-NLS-1$
		"RAE Systems BotzWare V2",															//$NON-NLS-1$
		"RAE Systems AreaConnect"															//$NON-NLS-1$
													};
													
	private static final String[]	NBC_13_STRINGS	=
													{
		"CalvaTor Central Console",															//$NON-NLS-1$
													};
													
	private static final String[]	NBC_20_STRINGS	=
													{
		"CalvaTor Central V2",																//$NON-NLS-1$
		"Model is NBC ",																	//$NON-NLS-1$
		"Stopping CalvaTor Central cerberus:"												//$NON-NLS-1$
													};

	/**
	 * The ISXC markers are translated strings, so they only match if the device prints text in the
	 * same language as the tool's resources.
	 */
	private static final String[]	ISXC_30_STRINGS	=
													{
		NLS.tr("icu.isxc.name"),															//$NON-NLS-1$
		NLS.tr("icu.iscx.model"),															//$NON-NLS-1$
		NLS.tr("icu.iscx.cerberus")															//$NON-NLS-1$
													};

	/**
	 * Scan a comm port to see if it's a CalvaTor device.
	 * 
	 * @param comm Comm port identifier.
	 * @return A CalvaTor device matching the type of unit connected to the
	 * port.  If a device you're looking for is not returned, it means one
	 * of the following happened:
	 * 
	 * <ol>
	 * <li>The port is not connected.</li>
	 * <li>The device is not a CalvaTor device.</li>
	 * <li>The port is connected to a CalvaTor device, but the factory does
	 *     not know about it.</li>
	 * <li>The port is being used by another process.</li>
	 * <li>An internal error occurred.</li>
	 * </ol>
	 * 
	 * @throws PortInUseException The port is already opened.
	 */
	public static Device create(CommPortIdentifier comm)
		throws PortInUseException
	{
		BufferedSerialPort port = new BufferedSerialPort(comm);
		
		try {
			if (LOG.isDebugEnabled())
				LOG.debug("Scanning " + port.getName() + "...");								//$NON-NLS-1$
			
			port.open();
			
			if (port.isConnected())
			{
				String line = null;
				int type = -1;
				
				port.sendLine(ESCAPE);
								
				// Up to five lines are read, and escape is sent again after each line that does
				// not identify the device, so a silent or slow device gives up after five tries
				// and returns null.
				for (int i = 0; i < 5; i++)
				{
					line = port.readLine();
					
					if (LOG.isDebugEnabled() && line.length() > 0)
						LOG.debug(line);

                    // unknown command at a boot prompt: reset the device
                    if(line.endsWith("' - try 'help'")) {
                        port.sendLine("reset");
                    } else {
                        type = DeviceFactory.getType(line);
                        if (type != -1)
                            return DeviceFactory.create(type, port);

                        port.sendLine(ESCAPE);
                    }
				}
				
				return null;
			}
			else if (LOG.isDebugEnabled())
				LOG.debug("Port is disconnected");
		}
		catch (IOException exception)
		{
			LOG.warn(NLS.getString("icu.error.deviceScan", port.getName()), exception);		//$NON-NLS-1$
		}
		catch (UnsupportedCommOperationException exception)
		{
			LOG.warn(NLS.getString("icu.error.deviceScan", port.getName()), exception);		//$NON-NLS-1$
		}
		catch (Exception exception)
		{
			// any other failure means no device was found
		}
		finally
		{
			port.close();
		}
		
		return null;
	}

	/**
	 * Create a new device instance given a type.
	 * @param type The device type requested.
	 * @param port The port that the device is connected to.
	 * @return A new device instance, or null if the type is unknown
	 * or unsupported.
	 */
	private static Device create(int type, BufferedSerialPort port)
	{
		switch (type)
		{
			case TYPE_BOT_13:
				return new DeviceBot13(port);
				
			case TYPE_BOT_20:
				return new DeviceBot20(port);
				
			case TYPE_NBC_13:
				return new DeviceNbc13(port);
				
			case TYPE_NBC_20:
				return new DeviceNbc20(port);
				
			case TYPE_ISXC_30:
				return new DeviceIsxc30(port);
				
			case TYPE_BOT_V3:
				return new DeviceBot30(port);
				
		}
		
		// An unknown type gives null, which the caller returns as "no device found".
		return null;		
	}
	
	/**
	 * Determine if a particular line matches any of the items for a
	 * particular type of device.
	 * @param line Line of input from the device.
	 * @return The device type if a match was found, or -1 if a device
	 * match was not found.
	 */
	private static int getType(String line)
	{
		// Checks run in a fixed order and the first match wins, so a line containing markers for
		// two types is taken as the earlier type; for example a line with "Enable ethernet
		// interface?" is a Bot 2.0, even though a V3 unit asks the same question.
		if (line != null && line.length() > 0)
		{
			if (DeviceFactory.contains(BOT_13_STRINGS, line))
				return TYPE_BOT_13;
			
			if (DeviceFactory.contains(BOT_20_STRINGS, line))
				return TYPE_BOT_20;
			
			if (DeviceFactory.contains(NBC_13_STRINGS, line))
				return TYPE_NBC_13;
			
			if (DeviceFactory.contains(NBC_20_STRINGS, line))
				return TYPE_NBC_20;
			
			if (DeviceFactory.contains(ISXC_30_STRINGS, line))
				return TYPE_ISXC_30;
			
			if (DeviceFactory.contains(BOT_V3_STRINGS, line))
				return TYPE_BOT_V3;
		}
		
		return -1;
	}
	
	/**
	 * Determine if one of the strings in an array are contained in another.
	 * @param s Strings to compare against
	 * @param test Value to test
	 * @return true If any of the strings are contained, false otherwise.
	 */
	private static boolean contains(String[] s, String test)
	{
		// Substring match, not prefix match, so a marker may sit anywhere in the line, such as
		// after a timestamp or inside a prompt.
		for (int i = 0; i < s.length; i++)
			if (test.indexOf(s[i]) != -1)
				return true;
		
		return false;
	}
}
