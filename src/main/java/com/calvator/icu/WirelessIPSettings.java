/*
 * Holds a wireless interface's settings as editable strings and flags on top of the inherited IP
 * settings. The full constructor copies values out of an NbWirelessIPInterface, and
 * createInterface builds a fresh interface from the current field values. Mode and authentication
 * type are kept as words and turned into integer codes by the get and set methods here. setBand
 * fills the current band and the supported-band bitmask from one line of status text.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbWirelessIPInterface;

class WirelessIPSettings extends IPSettings {

	public String essid;
	public String mode;
	public String channel;
	public boolean isWepHex;
	public boolean isWepEnabled;
	public String wepKey;

	public String _authType;
	public boolean isLeapSupported;
	public boolean isLeapEnabled;
	public String leapUser;
	public String leapPassword;
	private int _band;
	// Supported bands is an OR of all supported Bands
	private int _supportedBands;


	/**
	 * Default constructor.
	 */
	public WirelessIPSettings() {
		// do nothing
	}

	/**
	 * Constructs a new WirelessIPSettings with the specified IP interface.
	 *
	 * @param iface local IP interface
	 */
	public WirelessIPSettings(NbWirelessIPInterface iface, boolean leap,
			 int bandBitMask, int band, String authType) {
		super(iface);
		isLeapSupported = leap;
		_supportedBands = bandBitMask;
		// The current band is read from the interface; only the band bitmask is taken from the
		// arguments.
		_band = iface.getBand();

		setMode(iface.getMode());
		essid = iface.getESSID();
		channel = Integer.toString(iface.getChannel());

		char[] keyChar = iface.getWepKey();
		wepKey = (keyChar != null ? new String(keyChar) : null);

		isWepHex = !iface.isWepKeyAscii();
		isWepEnabled = iface.isWepEnabled();

		// The authType argument only decides whether an auth type is copied; the value itself
		// comes from the interface.
		if (authType != null) {
			setAuthType(iface.getAuthType());
		}

		char[] leapChar = iface.getLeapPassword();
		leapPassword = (leapChar != null ? new String(leapChar) : null);
		isLeapEnabled = iface.isLeapEnabled();
		leapUser = iface.getLeapUser();
	}

	public int getBand() {
		return _band;
	}

	/**
	 * Any set bit counts, so a device reporting only 11b (mask 2) still returns true.
	 */
	public boolean isMultiBandSupported() {
		return _supportedBands != 0;
	}

	public int getSupportedBands() {
		return _supportedBands;
	}

	public String getAuthType() {
		return _authType;
	}

	/**
	 * Creates a IP interface from the IP settings.
	 *
	 * @return IP interface
	 */
	public NbIPInterface createInterface() {
		NbWirelessIPInterface iface = new NbWirelessIPInterface();

		iface.setLabel(NLS.getString("icu.net.wireless"));
		iface.setDhcp(dhcp);
		iface.setIp(ip);
		iface.setSubnet(subnet);
		iface.setGateway(gateway);
		iface.setHostName(hostname);
		iface.setEnabled(enabled);
		iface.setMTU(mtu);

		iface.setESSID(essid);
		iface.setMode(getModeInt());
		if (channel != null) {
			// parseInt throws NumberFormatException on non-numeric text, unlike getChannelInt,
			// which falls back to 0.
			iface.setChannel(Integer.parseInt(channel));
		}

		iface.setWepKeyAscii(!isWepHex);
		iface.setWepEnabled(isWepEnabled);
		if (wepKey != null) {
			iface.setWepKey(wepKey.toCharArray());
		}

		if (_authType != null) {
			iface.setAuthType(getAuthTypeInt());
		}

		iface.setLeapEnabled(isLeapEnabled);
		if (leapUser != null) {
			iface.setLeapUser(leapUser);
		}
		if (leapPassword != null) {
			iface.setLeapPassword(leapPassword.toCharArray());
		}

		// The band is left at the new interface's default unless a supported-band mask was
		// recorded.
		if (isMultiBandSupported()) {
			iface.setBand(_band);
		}

		return iface;
	}

	public int getModeInt() {
		if ("ad-hoc".equals(mode)) {
			return 1;
		}
		else if ("managed".equals(mode)) {
			return 2;
		}
		// "auto", null and any unknown word all map to 0.
		return 0;
	}

	public void setMode(int mode) {
		// Codes other than 0, 1 and 2 leave the current mode unchanged.
		switch (mode) {
			case 0:
				this.mode = "auto";
				break;
			case 1:
				this.mode = "ad-hoc";
				break;
			case 2:
				this.mode = "managed";
				break;
		}
	}

	public int getAuthTypeInt() {
		if ("shared".equals(_authType)) {
			return 1;
		}
		return 0;
	}

	public void setAuthType(int mode) {
		// Codes other than 0 and 1 keep the previous auth type.
		switch (mode) {
			case 0:
				_authType = "open";
				break;
			case 1:
				_authType = "shared";
				break;
		}
	}

	public String getAuthTypeString() {
		if ("shared".equals(_authType)) {
			return "1";
		}
		return "0";
	}

	public int getChannelInt() {
		try {
			return Integer.parseInt(channel);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setLeapEnabled(String v) {
		isLeapEnabled = "enabled".equals(v);
		// Receiving any LEAP state implies the device supports LEAP.
		isLeapSupported = true;
	}

	public void setWebEnabled(String v) {
		isWepEnabled = "enabled".equals(v);
	}

	public void setBand(String line) {
		// band
		int index = line.indexOf("Band is ");
		if (index != -1) {
			// The band word is taken from position 8 to the next space, e.g. "Band is 11g
			// Supported Bands 11a 11b 11g." gives "11g" and band 3.
			int space = line.indexOf(' ', "Band is ".length());
			String band = line.substring("Band is ".length(), space);
			if ("auto".equals(band)) {
				_band = 0;
			}
			else if ("11a".equals(band)) {
				_band = 1;
			}
			else if ("11b".equals(band)) {
				_band = 2;
			}
			else if ("11g".equals(band)) {
				_band = 3;
			}
			else if ("11aTurbo".equals(band)) {
				_band = 4;
			}
		}
		// supported bands
		index = line.indexOf("Supported Bands ");
		if (index != -1) {
			// The last character is dropped, so the example yields "11a 11b 11g", which is split
			// on spaces and ORed into 1|2|4 = 7.
			line = line.substring(index + "Supported Bands ".length(), line.length() - 1);
			String[] bands = line.split(" ", 0);
			_supportedBands = 0;
			for (int i = 0; i < bands.length; i++) {
				String band = bands[i];
				if ("11a".equals(band)) {
					_supportedBands |= 1;
				}
				else if ("11b".equals(band)) {
					_supportedBands |= 2;
				}
				else if ("11g".equals(band)) {
					_supportedBands |= 4;
				}
				else if ("11aTurbo".equals(band)) {
					_supportedBands |= 8;
				}
			}
		}
	}

	/**
	 * Returns a string representation of this wireless IP settings object.
	 *
	 * @return a string representation of this wireless IP settings object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append("   ESSID: "+essid+'\n');
		buf.append("    Mode: "+mode+'\n');
		buf.append(" Channel: "+channel+'\n');
		buf.append("   isWEP: "+isWepEnabled+'\n');
		buf.append("isLEAP supported: "+isLeapSupported+'\n');
		buf.append("  isLEAP: "+isLeapEnabled+'\n');
		return buf.toString();
	}

} // class WirelessIPSettings
