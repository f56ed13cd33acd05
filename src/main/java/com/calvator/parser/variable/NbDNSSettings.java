/*
 * Holds the appliance's DNS settings as named string slots in the variable's struct: a search
 * domain and three name servers, kept once for IPv4 and once again for IPv6. Every getter reads
 * one slot through getStruct().getStringValue and every setter writes one slot through setString.
 * The object keeps no state of its own beyond the struct, so getters and setters may be called in
 * any order.
 */
package com.calvator.parser.variable;

//-----------------------------------------------------------------------------
// NbDNSSettings
//-----------------------------------------------------------------------------

/**
 * The DNS settings variable.
 */

public class NbDNSSettings extends Variable
{
    //------------------------------------------------------------------------
    // Slot Ids
    //------------------------------------------------------------------------

    private static final String FIELD_DOMAIN = "domain";
    /**
     * The three IPv4 server slots are independent; nothing here requires dns1 to be filled before
     * dns2 or dns3.
     */
    private static final String FIELD_DNS1 = "dns1";
    private static final String FIELD_DNS2 = "dns2";
    private static final String FIELD_DNS3 = "dns3";
    /**
     * The IPv6 slots use their own names, so setting a value for one address family never changes
     * the other.
     */
    private static final String FIELD_IPV6DOMAIN = "ipv6domain";
    private static final String FIELD_IPV6DNS1 = "ipv6dns1";
    private static final String FIELD_IPV6DNS2 = "ipv6dns2";
    private static final String FIELD_IPV6DNS3 = "ipv6dns3";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    public NbDNSSettings()
    {
        super("nbDNS", "/nbDNSSettings");
    }

    public String getDomain() {
    	return getStruct().getStringValue(FIELD_DOMAIN);
    }
    
    public String getDns1() {
    	return getStruct().getStringValue(FIELD_DNS1);
    }

    public String getDns2() {
    	return getStruct().getStringValue(FIELD_DNS2);
    }

    public String getDns3() {
    	return getStruct().getStringValue(FIELD_DNS3);
    }

    public String getIpv6Domain() {
    	return getStruct().getStringValue(FIELD_IPV6DOMAIN);
    }
    
    public String getIpv6Dns1() {
    	return getStruct().getStringValue(FIELD_IPV6DNS1);
    }

    public String getIpv6Dns2() {
    	return getStruct().getStringValue(FIELD_IPV6DNS2);
    }

    public String getIpv6Dns3() {
    	return getStruct().getStringValue(FIELD_IPV6DNS3);
    }

    /**
     * Values are stored as given, with no format check of domain or address, so any string passes
     * straight into the struct.
     */
    public void setDomain(String domain) {
    	getStruct().setString(FIELD_DOMAIN, domain);
    }
    
    public void setDns1(String dns) {
    	getStruct().setString(FIELD_DNS1, dns);
    }

    public void setDns2(String dns) {
    	getStruct().setString(FIELD_DNS2, dns);
    }

    public void setDns3(String dns) {
    	getStruct().setString(FIELD_DNS3, dns);
    }

    public void setIpv6Domain(String domain) {
    	getStruct().setString(FIELD_IPV6DOMAIN, domain);
    }
    
    public void setIpv6Dns1(String dns) {
    	getStruct().setString(FIELD_IPV6DNS1, dns);
    }

    public void setIpv6Dns2(String dns) {
    	getStruct().setString(FIELD_IPV6DNS2, dns);
    }

    public void setIpv6Dns3(String dns) {
    	getStruct().setString(FIELD_IPV6DNS3, dns);
    }
}
