/*
 * Holds DNS values as public fields, filled by DNSEditPanel or left for callers after the empty
 * constructor. The IPv4 getters route through getValue, which substitutes "e" whenever DHCP is on
 * or the field is null or empty, while the IPv6 accessors read and write the raw fields.
 */
package com.calvator.icu;

class DNSSettings
{
	public String  domain;
	public String  dns1;
	public String  dns2;
	public String  dns3;
	// IPv6 Settings
	public String  ipv6domain;
	public String  ipv6dns1;
	public String  ipv6dns2;
	public String  ipv6dns3;
	public boolean  ipv6dhcp;
	
	public boolean dhcp;
	public boolean ipv6enabled;

	/**
	 * Creates a new DNSSettings.
	 */
	public DNSSettings()
	{
	}

	/**
	 * Creates a new DNSSettings.
	 */
	public DNSSettings(String domain, String dns1, String dns2, String dns3,
			boolean dhcp, 
			String ipv6domain, String ipv6dns1, String ipv6dns2, String ipv6dns3, boolean ipv6dhcp, boolean ipv6enabled)
	{
		this.domain   = domain;
		this.dns1     = dns1;
		this.dns2     = dns2;
		this.dns3     = dns3;
		this.dhcp     = dhcp;
		this.ipv6domain   = ipv6domain;
		this.ipv6dns1     = ipv6dns1;
		this.ipv6dns2     = ipv6dns2;
		this.ipv6dns3     = ipv6dns3;
		this.ipv6dhcp     = ipv6dhcp;
		this.ipv6enabled = ipv6enabled;
	}

	/**
	 * Returns the domain name.
	 *
	 * @return the domain name.
	 */
	public String getDomain()
	{
		return getValue(domain);
	}

	/**
	 * Returns the primary DNS server.
	 *
	 * @return the primary DNS server
	 */
	public String getDNS1()
	{
		return getValue(dns1);
	}

	/**
	 * Returns the secondary DNS server.
	 *
	 * @return the secondary DNS server
	 */
	public String getDNS2()
	{
		return getValue(dns2);
	}

	/**
	 * Returns the tertiary DNS server.
	 *
	 * @return the tertiary DNS server
	 */
	public String getDNS3()
	{
		return getValue(dns3);
	}

	/**
	 * Prints raw fields rather than the getter values; the IPv6 block only when ipv6enabled, and
	 * neither DHCP flag.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("Domain: " + domain + '\n');
		buf.append("  DNS1: " + dns1   + '\n');
		buf.append("  DNS2: " + dns2   + '\n');
		buf.append("  DNS3: " + dns3   + '\n');
		
		if(ipv6enabled)
		{
			buf.append("IPV6 Domain: " + ipv6domain + '\n');
			buf.append("  IPV6 DNS1: " + ipv6dns1   + '\n');
			buf.append("  IPV6 DNS2: " + ipv6dns2   + '\n');
			buf.append("  IPV6 DNS3: " + ipv6dns3   + '\n');
		}

		return buf.toString();
	}

	/**
	 * For example, dhcp false and dns2 empty give "e" from getDNS2, and dhcp true gives "e" from
	 * every IPv4 getter even when dns1 holds an address; the result is never null.
	 */
	private String getValue(String value)
	{
		if(dhcp)
		{
			return "e";
		}else
		{
			if(value == null || value.length() == 0)
			{
				return "e";
			}else
			{

				return value;
			}
		}
	}

	/**
	 * Unlike the IPv4 getters these return the stored value, null or empty included.
	 */
	public String getIpv6Domain() {
		return ipv6domain;
	}

	public void setIpv6Domain(String ipv6domain) {
		this.ipv6domain = ipv6domain;
	}

	public String getIpv6DNS1() {
		return ipv6dns1;
	}

	public void setIpv6DNS1(String ipv6dns1) {
		this.ipv6dns1 = ipv6dns1;
	}

	public String getIpv6DNS2() {
		return ipv6dns2;
	}

	public void setIpv6DNS2(String ipv6dns2) {
		this.ipv6dns2 = ipv6dns2;
	}

	public String getIpv6DNS3() {
		return ipv6dns3;
	}

	public void setIpv6DNS3(String ipv6dns3) {
		this.ipv6dns3 = ipv6dns3;
	}

	public boolean isIpv6dhcp() {
		return ipv6dhcp;
	}

	public void setIpv6dhcp(boolean ipv6dhcp) {
		this.ipv6dhcp = ipv6dhcp;
	}
}
