/*
 * Exposes the DNS status of a remote unit as read-only accessors over the variable's struct: an
 * IPv4 domain with three servers, plus an IPv6 domain with three servers. Each server has a raw
 * string getter and an IPAddress getter, and every IPAddress getter parses the raw string through
 * one shared helper.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;

/**
 * The DNS settings used on the remote CalvaTor.
 */
public class NbDNSSettingsStatus extends Variable {

	public static final String dnsStatusVarid = "nbDNS_status";
	private static final String FIELD_DOMAIN =			"domain";
	private static final String FIELD_DNS1 =			"dns1";
	private static final String FIELD_DNS2 =			"dns2";
	private static final String FIELD_DNS3 =			"dns3";
	private static final String FIELD_IPV6DOMAIN =		"ipv6domain";
	private static final String FIELD_IPV6DNS1 = 		"ipv6dns1"; 
	private static final String FIELD_IPV6DNS2 =		"ipv6dns2"; 
	private static final String FIELD_IPV6DNS3 =		"ipv6dns3"; 
	
	public String getDomain() {
		return getStruct().getStringValue(FIELD_DOMAIN);
	}

	public String getDns1() {
		return getStruct().getStringValue(FIELD_DNS1);
	}
	
	/**
	 * Parses dns1 on each call and caches nothing, so a change to the struct shows up on the next
	 * read.
	 */
	public IPAddress getDns1IPAddress() {
		return getIPAddress(getDns1());
	}

	public String getDns2() {
		return getStruct().getStringValue(FIELD_DNS2);
	}
	
	public IPAddress getDns2IPAddress() {
		return getIPAddress(getDns2());
	}

	public String getDns3() {
		return getStruct().getStringValue(FIELD_DNS3);
	}
	
	public IPAddress getDns3IPAddress() {
		return getIPAddress(getDns3());
	}
	
    /**
     * Returns null for a null or empty string and for any text that IPAddressFactory.create
     * rejects with IllegalArgumentException. An unset or malformed server therefore reads as null
     * instead of throwing.
     */
    private IPAddress getIPAddress(String dns) {
        IPAddress rc = null;
        if (dns!=null && dns.length()>0) {
            try {
                rc = IPAddressFactory.create(dns);
            } catch (IllegalArgumentException e) {
                rc = null;
            }
        }
        return rc;
    }

	public String getIpv6Domain() {
		return getStruct().getStringValue(FIELD_IPV6DOMAIN);
	}
	
    public String getIpv6Dns1() {
		return getStruct().getStringValue(FIELD_IPV6DNS1);
	}
    
	public IPAddress getIpv6Dns1IPAddress() {
		return getIPAddress(getIpv6Dns1());
	}
	
	public String getIpv6Dns2() {
		return getStruct().getStringValue(FIELD_IPV6DNS2);
	}
	
	public IPAddress getIpv6Dns2IPAddress() {
		return getIPAddress(getIpv6Dns2());
	}

	public String getIpv6Dns3() {
		return getStruct().getStringValue(FIELD_IPV6DNS3);
	}
	
	public IPAddress getIpv6Dns3IPAddress() {
		return getIPAddress(getIpv6Dns3());
	}
}
