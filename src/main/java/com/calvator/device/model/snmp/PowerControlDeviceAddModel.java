/*
 * Mutable form bean holding the settings for adding an SNMP power-control device, from target
 * address and port to SNMP v3 credentials and protocols. Each accessor reads or writes one private
 * field with no checks or conversion, so null, blank or negative values are kept as given.
 * PowerControlDeviceAddModelValidator examines the bean afterwards through property names such as
 * targetIP, port, user and encryptionPassword. The DEFAULT_ constants are not assigned here, so a
 * new instance holds 0 in every int field and null elsewhere until setters run.
 */
package com.calvator.device.model.snmp;

import com.calvator.parser.Severity;

/**
 * This object holds form information used to add a new SNMP power control
 * device.
 */
public class PowerControlDeviceAddModel implements PowerControlModel {
    
    /** The default timeout value for the SNMP protocol. */
    public static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;
    
    /** The default number of retries. */
    public static final int DEFAULT_RETRIES = 3;
    
    /** The default SNMP port. */
    public static final int DEFAULT_PORT = 161;
    
    /** The default severity of when the device goes offline. */
    public static final Severity DEFAULT_OFFLINE_SEVERITY = Severity.FAIL;
    
    /**
     * Target host name or address. The bean property is targetIP, not host, because only
     * getTargetIP and setTargetIP touch this field, and the validator binds its errors to
     * targetIP.
     */
    private java.lang.String _host;
    private int _port;
    private java.lang.String _name;
    private java.lang.String _model;
    private java.lang.String _vendor;
    /**
     * Exposed as the timeoutInSeconds property; neither the setter nor the validator applies a
     * lower or upper bound.
     */
    private int _timeout;
    private int _retries;
    /**
     * Backs the multiDelay property, which PowerControlModel does not declare and
     * PowerControlDeviceXMLAddModel does not have, so code holding the interface type cannot reach
     * it.
     */
    private int _multidelay;
    private SnmpVersion _version;
    /**
     * Read-only community, shared by two property names: community and ROCommunity both read and
     * write this one field.
     */
    private java.lang.String _rocommunity;
    /**
     * Read-write community, reached only through the RWCommunity accessors.
     */
    private java.lang.String _rwcommunity;
    /**
     * For SNMP v3 the validator requires this user to be non-empty; for other versions it is not
     * checked.
     */
    private java.lang.String _user;
    /**
     * Authentication password; under v3 the validator rejects it only when it is non-empty and
     * shorter than 8 characters.
     */
    private java.lang.String _password;
    private SnmpAuthenticationProtocol _authentication;
    private SnmpEncryptionProtocol _encryption;
    /**
     * Encryption password; its length is checked only under v3 with an encryption protocol other
     * than NONE.
     */
    private java.lang.String _encryptPassword;
    /**
     * Type identifier kept as a string; its accessors are not part of PowerControlModel.
     */
    private java.lang.String _typeId;
    
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getTargetIP()
	 */
	public java.lang.String getTargetIP() {
        return _host;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setTargetIP(java.lang.String)
	 */
	public void setTargetIP(java.lang.String targetIP) {
        // Stored as given; null and blank values are rejected later by the validator's
        // isValidHostAddress, not here.
        _host = targetIP;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getTargetName()
	 */
	public java.lang.String getTargetName(){
        return _name;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setTargetName(java.lang.String)
	 */
    public void setTargetName(java.lang.String targetName){
        _name = targetName;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getPort()
	 */
    public int getPort() {
        return _port;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setPort(int)
	 */
	public void setPort(int port) {
        // Accepts any int, including 0 or a negative number; NBValidate.isValidPort in the
        // validator decides which ports pass.
        _port = port;
    }
	public java.lang.String getModel() {
        return _model;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setModel(java.lang.String)
	 */
	public void setModel(java.lang.String model){
        _model = model;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getVendor()
	 */
	public java.lang.String getVendor() {
        return _vendor;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setVendor(java.lang.String)
	 */
	public void setVendor(java.lang.String vendor){
        _vendor = vendor;
    }

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getTimeoutInSeconds()
	 */
	public int getTimeoutInSeconds() {
        return _timeout;
    }
   
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setTimeoutInSeconds(int)
	 */
	public void setTimeoutInSeconds(int timeout) {
        _timeout = timeout;
    }
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getRetries()
	 */
	public int getRetries() {
        return _retries;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setRetries(int)
	 */
	public void setRetries(int retries){
        _retries = retries;
    }
	
    /**
     * Not declared by PowerControlModel, so this getter and its setter are not available through
     * the interface type.
     */
    public int getMultiDelay()
    {
    	return _multidelay;
    }
   
	
	public void setMultiDelay(int multiDelay){
        _multidelay = multiDelay;
    }

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getVersion()
	 */
	public SnmpVersion getVersion() {
        return _version;
    }

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setVersion(com.calvator.device.model.snmp.SnmpVersion)
	 */
	public void setVersion(SnmpVersion version){
        // The validator calls SnmpVersion.V3.equals on this value, so a null version simply skips
        // every v3 check.
        _version = version;
    }
	
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getCommunity()
	 */
	public java.lang.String getCommunity(){
        // Reads the same field as getROCommunity, so the two getters always return the same value.
        return _rocommunity;
    }

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setCommunity(java.lang.String)
	 */
	public void setCommunity(java.lang.String community){
        // Shares its field with setROCommunity, so the later call wins: setCommunity("a") then
        // setROCommunity("b") leaves both getters returning "b".
        _rocommunity = community;
    }
    
    public java.lang.String getROCommunity(){
        return _rocommunity;
    }
    
    public void setROCommunity(java.lang.String community){
        _rocommunity = community;
    }
    
    public java.lang.String getRWCommunity(){
        return _rwcommunity;
    }
    
    public void setRWCommunity(java.lang.String community){
        // Independent of the read-only community; setting it leaves getCommunity unchanged.
        _rwcommunity = community;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getUser()
	 */
	public java.lang.String getUser(){
        return _user;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setUser(java.lang.String)
	 */
	public void setUser(java.lang.String user){
        _user = user;
    }

	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getPassword()
	 */
	public java.lang.String getPassword() {
        return _password;
    }
    
	/* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setPassword(java.lang.String)
	 */
	public void setPassword(java.lang.String password){
        _password = password;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getAuthenticationProtocol()
	 */
    public SnmpAuthenticationProtocol getAuthenticationProtocol() {
        return _authentication;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setAuthenticationProtocol(com.calvator.device.model.snmp.SnmpAuthenticationProtocol)
	 */
    public void setAuthenticationProtocol(SnmpAuthenticationProtocol protocol) {
        _authentication = protocol;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getEncryptionProtocol()
	 */
    public SnmpEncryptionProtocol getEncryptionProtocol() {
        return _encryption;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setEncryptionProtocol(com.calvator.device.model.snmp.SnmpEncryptionProtocol)
	 */
    public void setEncryptionProtocol(SnmpEncryptionProtocol protocol) {
        // Under v3, any value other than NONE, null included, makes the validator check the
        // encryption password length, because the test is !NONE.equals(value).
        _encryption = protocol;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#getEncryptionPassword()
	 */
    public java.lang.String getEncryptionPassword() {
        return _encryptPassword;
    }
    
    /* (non-Javadoc)
	 * @see com.calvator.device.model.snmp.PowerControlModel#setEncryptionPassword(java.lang.String)
	 */
    public void setEncryptionPassword(java.lang.String password) {
        _encryptPassword = password;
    }
    
    public java.lang.String getTypeId(){
        return _typeId;
    }
    
    public void setTypeId(java.lang.String type){
        _typeId = type;
    }
    
}
