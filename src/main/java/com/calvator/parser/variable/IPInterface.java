package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;

/**
 * IPInterface defines methods for getting IP configuration information.
 */
public interface IPInterface {
    /**
     * Is the IPv4 interface enabled?
     */
    boolean isEnabled();

    /**
     * Is DHCP enabled for IPv4?
     */
    boolean isDhcp();

    /**
     * Is DHCP enabled for IPv6?
     */
    boolean isIpv6Dhcp();
    
    /**
     * Get the host name.
     */
    String getHostName();

    /**
     * Get the host IPv4 IP address.
     */
    String getIp();

    /**
     * Get the host IPv6 IP address.
     */
    DataType getIpv6Addr();

    /**
     * Is the IPv6 interface enabled?
     */
    boolean isIpv6Enabled();

    /**
     * Is router discovery enabled for IPv6
     */
    boolean isRouterDiscoveryEnabled();
    
    /**
     * Get the network mask.
     */
    String getSubnet();

    /**
     * Get the IP address of the gateway.
     */
    String getGateway();
}
