/*
 * Holds one IP interface's settings as named fields of the variable's struct, with getters and
 * setters for IPv4 addressing, DHCP, IPv6, link media and MTU. Booleans go through putBool and
 * getBoolean, and numbers through setUInt32 and getInt. NbIPInterfaceStatus reads these getters to
 * build its own snapshot.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;

public class NbIPInterface extends Variable implements IPInterface {
  /**
   * Link media codes stored in the media field through setMedia. 0 selects auto, and each other
   * code pairs a speed with full or half duplex.
   */
  public static final int MEDIA_AUTO = 0;
  public static final int MEDIA_FULL_100 = 1;
  public static final int MEDIA_HALF_100 = 2;
  public static final int MEDIA_FULL_10 = 3;
  public static final int MEDIA_HALF_10 = 4;
  public static final int MEDIA_FULL_1000 = 5;
  
  private static final String FIELD_ENABLE = "enable";
  private static final String FIELD_HOSTNAME = "hostname";
  private static final String FIELD_IP = "ip";
  private static final String FIELD_SUBNET = "subnet";
  private static final String FIELD_GATEWAY = "gateway";
  private static final String FIELD_USEDHCP = "usedhcp";
  /**
   * DHCP for IPv6 has its own flag apart from usedhcp, so each address family is switched on its
   * own.
   */
  private static final String FIELD_IPV6USEDHCP = "ipv6UseDhcp";
  private static final String FIELD_NATALIAS = "natalias";
  private static final String FIELD_MEDIA = "media";
  private static final String FIELD_MTU = "mtu";
  private static final String FIELD_IPV6ADDR = "ipv6Addr";
  private static final String FIELD_IPV6ENABLE = "ipv6Enable";
  private static final String FIELD_IPV6ROUTERENABLE = "ipv6EnableRouterDiscovery";
  
  public NbIPInterface() {
    super();
  }
  
  /**
   * Besides whatever the superclass copy does, the source's label is set explicitly on the new
   * instance.
   */
  public NbIPInterface( NbIPInterface ip ) {
    super(ip);
    setLabel(ip.getLabel());
  }
  
  public boolean isEnabled() {
    return getStruct().getBoolean(FIELD_ENABLE);
  }
  
  public void setEnabled( boolean flag ) {
    getStruct().putBool(FIELD_ENABLE, flag);
  }
  
  public String getHostName(){
    return getStruct().getStringValue(FIELD_HOSTNAME);
  }

  public void setHostName(String name){
    getStruct().setString(FIELD_HOSTNAME, name);
  }
  
  public String getIp() { 
    return getStruct().getStringValue(FIELD_IP);
  }
  
  public void setIp(String ip) {
    getStruct().setString(FIELD_IP, ip);
  }
  
  public String getSubnet() { 
    return getStruct().getStringValue(FIELD_SUBNET);
  }
  
  public void setSubnet(String net) {
    getStruct().setString(FIELD_SUBNET, net);
  }
  
  public String getGateway() { 
    return getStruct().getStringValue(FIELD_GATEWAY);
  }
  
  public void setGateway(String gtwy) {
    getStruct().setString(FIELD_GATEWAY, gtwy);
  }
  
  public boolean isDhcp() {
    return getStruct().getBoolean(FIELD_USEDHCP);
  }
  
  public void setDhcp(boolean flag){
    getStruct().putBool(FIELD_USEDHCP, flag);
  }

  public boolean isIpv6Dhcp(){
    return getStruct().getBoolean(FIELD_IPV6USEDHCP);
  }
  
  public void setIpv6Dhcp(boolean flag){
    getStruct().putBool(FIELD_IPV6USEDHCP, flag);
  }

  public String getNatAlias() { 
    return getStruct().getStringValue(FIELD_NATALIAS);
  }
  
  public void setNatAlias(String nat) { 
    getStruct().setString(FIELD_NATALIAS, nat);
  }

  public int getMedia() { 
    return getStruct().getInt(FIELD_MEDIA);
  }

  public void setMedia( int media) { 
    // Stored as an unsigned 32-bit field. Once it is written, isMediaSupported reports true.
    getStruct().setUInt32(FIELD_MEDIA, media);
  }

  /**
   * Support is judged by whether the field exists in the struct, not by its value, so a struct
   * without media yields false.
   */
  public boolean isMediaSupported() { 
    return (getStruct().get(FIELD_MEDIA) != null);
  }

  /**
   * Same presence test as isMediaSupported, applied to the mtu field.
   */
  public boolean isMTUSupported() { 
    return (getStruct().get(FIELD_MTU) != null);
  }

  public int getMTU() { 
    return getStruct().getInt(FIELD_MTU);
  }

  public void setMTU( int mtu) { 
    getStruct().setUInt32(FIELD_MTU, mtu);
  }

  /**
   * The IPv6 address value is stored and returned as a raw DataType with no conversion.
   */
  public void setIpv6Addr( DataType ips) { 
    getStruct().put(FIELD_IPV6ADDR, ips);
  }
  
  public DataType getIpv6Addr() { 
    return getStruct().get(FIELD_IPV6ADDR);
  }
  public void setIpv6Enabled( boolean flag ){
    getStruct().putBool(FIELD_IPV6ENABLE, flag);
  }
  
  public boolean isIpv6Enabled(){
    return getStruct().getBoolean(FIELD_IPV6ENABLE);
  }

  /**
   * Router discovery has its own flag, separate from ipv6Enable.
   */
  public void setRouterDiscoveryEnabled( boolean flag ){
    getStruct().putBool(FIELD_IPV6ROUTERENABLE, flag);
  }
  
  public boolean isRouterDiscoveryEnabled(){
    return getStruct().getBoolean(FIELD_IPV6ROUTERENABLE);
  }
}
