/*
 * Represents the status of an IP interface. It carries the same address and DHCP fields as
 * NbIPInterface, plus link state, wireless band and signal data, all read from the struct. The
 * public constructor builds that struct from a settings object and capability flags. isStatus
 * pairs a status variable with its settings by id, and band support is a bit mask tested per band.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.OctetType;
import com.calvator.parser.datatype.StructType;

public class NbIPInterfaceStatus extends Variable implements IPInterface {
	/**
	 * Bit flags combined in the multiband field. A mask of 0x05 means 11a and 11g are supported
	 * and 11b is not.
	 */
	public static final int BAND_11a       = 0x01;
	public static final int BAND_11b       = 0x02;
	public static final int BAND_11g       = 0x04;
	public static final int BAND_11aTurbo  = 0x08;

	private static final String FIELD_ENABLE = "enable";
	private static final String FIELD_GATEWAY = "gateway";
	private static final String FIELD_HOSTNAME = "hostname";
	private static final String FIELD_IP = "ip";
	private static final String FIELD_LEAPSUPPORT = "leapsupport";
	private static final String FIELD_MULTIBAND = "multiband";
	private static final String FIELD_SUBNET = "subnet";
	private static final String FIELD_USEDHCP = "usedhcp";
	private static final String FIELD_IPV6USEDHCP = "ipv6UseDhcp";

	private static final String FIELD_IPV6ADDR = "ipv6Addr";
	private static final String FIELD_IPV6ENABLE = "ipv6Enable";
	private static final String FIELD_IPV6ROUTERENABLE = "ipv6EnableRouterDiscovery";

	/**
	 * These link and wireless fields are only read here; the public constructor never writes them.
	 */
	private static final String FIELD_LINKUP = "linkisup";
	private static final String FIELD_ESSID = "essid";
	private static final String FIELD_AUTH_SUPPORT = "authsupport"; 
	private static final String FIELD_MODE = "mode";
	private static final String FIELD_CHANNEL = "channel";
	private static final String FIELD_FREQUENCY = "frequency";
	private static final String FIELD_BITRATE = "bit_rate";
	private static final String FIELD_GIGABIT = "gigabitsupport";
	private static final String FIELD_LINKQUALITY = "link_quality";
	private static final String FIELD_LINKLEVEL = "link_level";
	private static final String FIELD_LINKRATING = "link_rating";
	private static final String FIELD_ACCESSPOINT = "access_point";
	private static final String FIELD_QUALITY_IS_PERCENT = "link_stats_percent";

	/**
	 * Left protected so that only subclasses and same-package code can create an empty instance.
	 */
	protected NbIPInterfaceStatus() {
		super();
	}

	/**
	 * isLeapSupported, bandBitMask, authTypeSupported and isGigabit are not part of the settings,
	 * so the caller must supply them.
	 */
	public NbIPInterfaceStatus(NbIPInterface settings, boolean isLeapSupported, 
							   int bandBitMask, boolean authTypeSupported, 
							   boolean isGigabit) {
		// A fresh struct is filled from the settings getters plus the given capability values,
		// then installed with setValue in one step.
		StructType struct = new StructType();
		struct.putBool(FIELD_ENABLE, settings.isEnabled());
		struct.setString(FIELD_HOSTNAME, settings.getHostName());
		struct.setString(FIELD_IP, settings.getIp());
		struct.setString(FIELD_SUBNET, settings.getSubnet());
		struct.setString(FIELD_GATEWAY, settings.getGateway());
		struct.putBool(FIELD_USEDHCP, settings.isDhcp());
		struct.putBool(FIELD_IPV6USEDHCP, settings.isIpv6Dhcp());
		struct.putBool(FIELD_LEAPSUPPORT, isLeapSupported);
		// The band mask is stored exactly as given, so isBandSupported and isMultiBandSupported
		// test these very bits.
		struct.setUInt32(FIELD_MULTIBAND, bandBitMask);
		struct.putBool(FIELD_AUTH_SUPPORT, authTypeSupported);
		struct.putBool(FIELD_GIGABIT, isGigabit);
		struct.putBool(FIELD_IPV6ENABLE, settings.isIpv6Enabled());
		struct.putBool(FIELD_IPV6ROUTERENABLE, settings.isRouterDiscoveryEnabled());
		struct.put(FIELD_IPV6ADDR, settings.getIpv6Addr());
		setValue(struct);

	}

	// the status variable id is the interface id followed by a seven character suffix
	public boolean isStatus( NbIPInterface settings) {
		String statusVarName = this.getId();
		// Example: a settings id of length 4 matches a status id of length 11 that begins with
		// those four characters. Any other length fails before the prefix check runs.
		if( statusVarName.length() == ( settings.getId().length() + 7 )) {
			return statusVarName.startsWith(settings.getId());				
		} else {
			return false;
		}
	}

	public boolean isMultiBandSupported() {
		// True when any band bit is set, whichever it is.
		return (getStruct().getInt(FIELD_MULTIBAND) != 0);
	}
 
	public boolean isBand11aSupported() {
		return isBandSupported(BAND_11a);
	}

	public boolean isBand11bSupported() {
		return isBandSupported(BAND_11b);
	}

	public boolean isBand11gSupported() {
		return isBandSupported(BAND_11g);
	}

	public boolean isBand11aTurboSupported() {
		return isBandSupported(BAND_11aTurbo);
	}

	private boolean isBandSupported(int band) {
		// All bits of band must be set, so an argument with several bits requires every one of
		// them.
		return (getStruct().getInt(FIELD_MULTIBAND) & band) == band;
	}

	public boolean isGigabitSupported() {
		return getStruct().getBoolean(FIELD_GIGABIT);
	}

	public boolean isEnabled() {
		return getStruct().getBoolean(FIELD_ENABLE);
	}
	
	public String getHostName(){
		return getStruct().getStringValue(FIELD_HOSTNAME);
	}
	
	public String getIp() { 
		return getStruct().getStringValue(FIELD_IP);
	}
	
	public String getSubnet() { 
		return getStruct().getStringValue(FIELD_SUBNET);
	}

	public String getGateway() { 
		return getStruct().getStringValue(FIELD_GATEWAY);
	}

	public boolean isDhcp() {
		return getStruct().getBoolean(FIELD_USEDHCP);
	}

	public boolean isIpv6Dhcp() {
		return getStruct().getBoolean(FIELD_IPV6USEDHCP);
	}

	
	public boolean isLeapSupported() {
		return getStruct().getBoolean(FIELD_LEAPSUPPORT);
	}

	public boolean isLinkUp() {
		return getStruct().getBoolean(FIELD_LINKUP);
	}

	/**
	 * The presence of link_quality is taken as the sign that wireless link data is available at
	 * all.
	 */
	public boolean supportsWirelessLinkInfo() { 
		return (getStruct().get(FIELD_LINKQUALITY) != null);
	}

	public int getLinkQuality() {
		return getStruct().getInt(FIELD_LINKQUALITY);
	}

	public int getLinkRating() {
		return getStruct().getInt(FIELD_LINKRATING);
	}

	public int getLinkSpeed() {
		return getStruct().getInt(FIELD_BITRATE);
	}

	public int getLinkFrequency() {
		return getStruct().getInt(FIELD_FREQUENCY);
	}

	public String getWAPMAC() {
		String apmac = null;
		// The access point field is cast to OctetType. When the field is absent, the method
		// returns null instead of a string.
		OctetType octetValue = (OctetType)getStruct().get(FIELD_ACCESSPOINT);
		if(octetValue != null) {
			apmac = octetValue.getStringValue();
		}
		return apmac;
	}

	public boolean supportsAuthType() {
		return getStruct().getBoolean(FIELD_AUTH_SUPPORT);
	}
		

	public boolean isQualityPercent() { 
		return(getStruct().getBoolean(FIELD_QUALITY_IS_PERCENT));
	}

	public DataType getIpv6Addr() { 
		return getStruct().get(FIELD_IPV6ADDR);
	}
  
	public boolean isIpv6Enabled(){
		return getStruct().getBoolean(FIELD_IPV6ENABLE);
	}
  
	public boolean isRouterDiscoveryEnabled(){
		return getStruct().getBoolean(FIELD_IPV6ROUTERENABLE);
	}
}
