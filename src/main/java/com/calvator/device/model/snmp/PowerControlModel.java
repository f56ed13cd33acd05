package com.calvator.device.model.snmp;

/**
 * Defines common or standard SNMP properties that are management-related.
 */
public interface PowerControlModel extends SnmpModel {
   
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getPort()
	 */
    public int getPort();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setPort(int)
	 */
    public void setPort(int port);
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getTimeoutInSeconds()
	 */
    public int getTimeoutInSeconds();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setTimeoutInSeconds(int)
	 */
    public void setTimeoutInSeconds(int timeout);
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getRetries()
	 */
    public int getRetries();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setRetries(int)
	 */
    public void setRetries(int retries);
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getVersion()
	 */
    public SnmpVersion getVersion();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setVersion(com.calvator.device.model.snmp.SnmpVersion)
	 */
    public void setVersion(SnmpVersion version);
    
    /**
     * Read community; the implementations shown back it with the same field as getCommunity.
     */
    public java.lang.String getROCommunity();
    
    /**
     * In the implementations shown, this overwrites the value that getCommunity returns.
     */
    public void setROCommunity(java.lang.String community);
    
    /**
     * Write community, kept separate from the read community.
     */
    public java.lang.String getRWCommunity();
    
    /**
     * Stores the write community only; the read community is not changed.
     */
    public void setRWCommunity(java.lang.String community);
    
	/**
	 * Device model string shown on the form.
	 */
	public java.lang.String getModel();

	public void setModel(java.lang.String model);
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getUser()
	 */
	public java.lang.String getUser();
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setUser(java.lang.String)
	 */
	public void setUser(java.lang.String user);

	/**
	 * Vendor string for the device.
	 */
	public java.lang.String getVendor();

	public void setVendor(java.lang.String vendor);

	/**
	 * Host as an IP address or hostname; the shown validator uses the "targetIP" property and
	 * checks it with checkHostname.
	 */
	public java.lang.String getTargetIP();

	/**
	 * Sets the host that the validator checks as "targetIP".
	 */
	public void setTargetIP(java.lang.String targetIP);

	/**
	 * Display name, kept apart from the target host.
	 */
	public java.lang.String getTargetName();

	public void setTargetName(java.lang.String targetName);
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getPassword()
	 */
	public java.lang.String getPassword();
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setPassword(java.lang.String)
	 */
	public void setPassword(java.lang.String password);
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getAuthenticationProtocol()
	 */
    public SnmpAuthenticationProtocol getAuthenticationProtocol();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setAuthenticationProtocol(com.calvator.device.model.snmp.SnmpAuthenticationProtocol)
	 */
    public void setAuthenticationProtocol(SnmpAuthenticationProtocol protocol);
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#getEncryptionProtocol()
	 */
    public SnmpEncryptionProtocol getEncryptionProtocol();
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.SnmpModel#setEncryptionProtocol(com.calvator.device.model.snmp.SnmpEncryptionProtocol)
	 */
    public void setEncryptionProtocol(SnmpEncryptionProtocol protocol);
	
    /**
     * Gets the encryption password.
     * @return the encryption password
     */
    public java.lang.String getEncryptionPassword();
    
    /**
     * Sets the encryption password.
     * @param password the encryption password
     */
    public void setEncryptionPassword(java.lang.String password);
}
