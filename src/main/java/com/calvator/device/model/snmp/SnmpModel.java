package com.calvator.device.model.snmp;

/**
 * I represent the data that is used to connect to a device by SNMP.
 */
public interface SnmpModel {
	/**
	 * @return 
	 * The SNMP port number.
	 */
	public int getPort();
	
	/**
	 * @param port
	 * The SNMP port number.
	 */
	public void setPort( int port );
	
	/**
	 * @return 
	 * The SNMP timeout in seconds.
	 */
	public int getTimeoutInSeconds();
	
	/**
	 * @param s 
	 * The SNMP timeout in seconds.
	 */
	public void setTimeoutInSeconds( int s );
	
	/**
	 * @return 
	 * The number of retries used in SNMP communication.
	 */
	public int getRetries();
	
	/**
	 * @param r 
	 * The number of retries used in SNMP communication.
	 */
	public void setRetries( int r );
	
	/**
	 * @return 
	 * The version of the SNMP protocol.
	 */
	public SnmpVersion getVersion();
	
	/**
	 * @param v 
	 * The version of the SNMP protocol.
	 */
	public void setVersion( SnmpVersion v );
	
	/**
	 * @return 
	 * The community selected for the SNMP protocol versions 1 and 2.
	 */
	public String getCommunity();
	
	/**
	 * @param v 
	 * The community selected for the SNMP protocol versions 1 and 2.
	 */
	public void setCommunity( String v );
	
	/**
	 * @return 
	 * The user name selected for the SNMPv3 protocol.
	 */
	public String getUser();
	
	/**
	 * @param v 
	 * The user name selected for the SNMPv3 protocol.
	 */
	public void setUser( String v );
	
	/**
	 * @return 
	 * The password selected for the SNMPv3 protocol.
	 */
	public String getPassword();
	
	/**
	 * @param v 
	 * The password selected for the SNMPv3 protocol.
	 */
	public void setPassword( String v );
	
	/**
	 * @return 
	 * The authentication protocol (for version 3 SNMP protocol).
	 */
	public SnmpAuthenticationProtocol getAuthenticationProtocol();
	
	/**
	 * @param p 
	 * The authentication protocol (for version 3 SNMP protocol).
	 */
	public void setAuthenticationProtocol( SnmpAuthenticationProtocol p );
	
	/**
	 * @return 
	 * The encryption protocol (for version 3 SNMP protocol).
	 */
	public SnmpEncryptionProtocol getEncryptionProtocol();
	
	/**
	 * @param p 
	 * The encryption protocol (for version 3 SNMP protocol).
	 */
	public void setEncryptionProtocol( SnmpEncryptionProtocol p );
	
	/**
	 * @return 
	 * The password used for encryption protocol (for version 3 SNMP protocol).
	 */
	public String getEncryptionPassword();
	
	/**
	 * @param v 
	 * The password used for encryption protocol (for version 3 SNMP protocol).
	 */
	public void setEncryptionPassword( String v );
}
