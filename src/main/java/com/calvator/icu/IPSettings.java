/*
 * Holds one network interface's settings in public fields. An object is either filled field by
 * field by a parser or copied from an NbIPInterface. createInterface turns it back into an
 * interface, and setMedia and getMedia map link modes to an int code and a display label.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.variable.NbIPInterface;

class IPSettings {
 	public String		name;
	public boolean		dhcp;
	public boolean		ipv6dhcp;
	public String		ip;
	public DataType		ipv6addr;
	public String		subnet;
	public String		gateway;
	public String		hostname;

	// IPv6
	public boolean		enabled = true;
	public boolean		ipv6enabled;

	// Media: -1 unsupported, 0 auto, 1 100 full, 2 100 half, 3 10 full, 4 10 half, 5 1000 full.
	public int			media						= -1;

	// MTU.
	public int			mtu							= 1500;
	public boolean		gigabit;
	public boolean		isMtuSupported;

	public IPSettings() {
	}

	/**
	 * Media and MTU are copied only when the interface supports them; otherwise they keep -1 and
	 * 1500. isMtuSupported becomes true only here.
	 */
	public IPSettings(NbIPInterface face) {
		this();
		
		dhcp = face.isDhcp();
		ip = face.getIp();
		subnet = face.getSubnet();
		gateway = face.getGateway();
		hostname = face.getHostName();
		enabled = face.isEnabled();
		ipv6dhcp = face.isIpv6Dhcp();
		ipv6addr = face.getIpv6Addr();
		ipv6enabled = face.isIpv6Enabled();
		
		if (face.isMediaSupported())
			media = face.getMedia();

		if (face.isMTUSupported()) {
			mtu = face.getMTU();
			isMtuSupported = true;
		}
	}

	public void setDHCP(String value) {
		// Only the exact text "enabled" gives true; anything else, null included, gives false.
		dhcp = "enabled".equals(value);
	}

	public String getMedia() {
		// Codes -1 and any unknown value return null.
		switch (media) {
			case 4:
				return NLS.getString("network.media.half10");
			case 3:
				return NLS.getString("network.media.full10");
			case 2:
				return NLS.getString("network.media.half100");
			case 1:
				return NLS.getString("network.media.full100");
			case 5:
				return NLS.getString("network.media.full1000");
			case 0:
				return NLS.getString("network.media.auto");
			default:
				return null;
		}
	}

	public void setMedia(String value) {
		// Anything not listed, null included, becomes 0 (auto). For example, "10BaseT-HD" gives 4,
		// which getMedia shows with the half10 label.
		if ("100BaseTx-FD".equals(value)) {
			media = 1;
		} else if ("100BaseTx-HD".equals(value)) {
			media = 2;
		} else if ("10BaseT-FD".equals(value)) {
			media = 3;
		} else if ("10BaseT-HD".equals(value)) {
			media = 4;
		} else if ("1000BaseTx-FD".equals(value)) {
			media = 5;
		} else {
			media = 0;
		}
	}

	public boolean isMediaSupported() {
		return media != -1;
	}

	public void setMTU(String value) {
		try {
			// Text that is not an integer leaves mtu unchanged.
			mtu = Integer.parseInt(value);
		} catch (Exception e) {
			// do nothing.
		}
	}

	public boolean isMTUSupported() {
		return isMtuSupported;
	}

	public NbIPInterface createInterface() {
		NbIPInterface face = new NbIPInterface();
		
		face.setLabel(NLS.getString("icu.net.ethernet"));
		face.setDhcp(dhcp);
		face.setIp(ip);
		face.setSubnet(subnet);
		face.setGateway(gateway);
		face.setHostName(hostname);
		face.setEnabled(enabled);
		face.setIpv6Dhcp(ipv6dhcp);
		face.setIpv6Enabled(ipv6enabled);
		face.setIpv6Addr(ipv6addr);
		
		// Media is set only when known; mtu is set unless it is -1, so the 1500 default is passed
		// even when MTU is unsupported.
		if (media != -1)
			face.setMedia(media);
		
		if (mtu != -1)
			face.setMTU(mtu);
		
		return face;
	}

	public String toString() {
		StringBuffer	buf;

		buf = new StringBuffer();
		
		buf.append("      enabled: " + enabled + '\n');
		buf.append("         DHCP: " + dhcp + '\n');
		buf.append("           IP: " + ip + '\n');
		buf.append("       Subnet: " + subnet + '\n');
		buf.append("      Gateway: " + gateway + '\n');
		buf.append("     Hostname: " + hostname + '\n');

		if (ipv6enabled) {
			buf.append(" IPV6 enabled: " + ipv6enabled + '\n');
			buf.append("    IPV6 DHCP: " + ipv6dhcp + '\n');

			// Requires ipv6addr to be a StringListType when IPv6 is enabled.
			StringListType ipv6ips = (StringListType) ipv6addr;
			if (ipv6ips != null) {
				for (int i = 0; i < ipv6ips.size(); i ++) {
					buf.append("      IPV6 IP: " + ipv6ips.get(i).getStringValue() + '\n');
				}
			}
		}
		buf.append("        Media: " + media + '\n');
		buf.append("MTU supported: " + isMtuSupported + '\n');
		buf.append("          MTU: " + mtu + '\n');

		return buf.toString();
	}
}
