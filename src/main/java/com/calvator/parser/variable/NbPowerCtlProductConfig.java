/*
 * Maps a power control SNMP device between PowerControlDeviceAddModel (or the narrower XML model)
 * and named fields in the Variable's struct, which is the only state; every accessor reads or
 * writes it through getStruct(). updateConfig copies a model into the struct, encoding the SNMP
 * version as an int and keeping only the credentials of the chosen version. toSnmpDeviceAddModel
 * reverses that, decoding the int and rebuilding protocol enums from their stored names. updateXML
 * and toSnmpDeviceXMLAddModel move a smaller set of fields with no version, credentials or
 * multi-switch delay.
 */
package com.calvator.parser.variable;

import com.calvator.device.model.snmp.PowerControlDeviceAddModel;
import com.calvator.device.model.snmp.PowerControlDeviceXMLAddModel;
import com.calvator.device.model.snmp.SnmpAuthenticationProtocol;
import com.calvator.device.model.snmp.SnmpEncryptionProtocol;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.parser.datatype.PasswordType;

/**
 * NbPowerCtlProductConfig is the configuration for a power control SNMP device.
 */
public class NbPowerCtlProductConfig extends Variable {
	/**
	 * Keys of the struct slots; the snmpv1 community keys also hold V2c communities, since
	 * updateConfig writes them whenever the version is not V3.
	 */
	private static final String FIELD_VENDOR = "vendor";
	private static final String FIELD_MODEL = "model";
	private static final String FIELD_V1_RO_COMMUNITY = "snmpv1rocommunity";
	private static final String FIELD_V1_RW_COMMUNITY = "snmpv1rwcommunity";
	private static final String FIELD_HOSTIP = "targetip";
	private static final String FIELD_HOSTNAME = "targetname";
	private static final String FIELD_PORT = "snmpportnum";
	private static final String FIELD_RETRIES = "snmpretry";
	private static final String FIELD_MULTIDELAY = "multiswitchdelay";
	private static final String FIELD_TIMEOUT = "snmptimeout";
	private static final String FIELD_VERSION = "snmpversion";
	private static final String FIELD_V3_USER = "snmpv3user";
	private static final String FIELD_V3_PASSWORD = "snmpv3authkey";
	private static final String FIELD_V3_AUTH_TYPE = "snmpv3authtype";
	private static final String FIELD_V3_ENC_TYPE = "snmpv3encrtype";
	private static final String FIELD_V3_ENC_PASSWORD = "snmpv3encrkey";
	private static final String FIELD_SENSOR_TYPE = "typeid";
	private static final String SLOT_TIMESTAMP = "timestamp";

	public NbPowerCtlProductConfig() {
		// The first argument is the same literal isWriteVariable compares getId() against.
		super("nbPowerCtlProdCfg", "/nbPowerCtlProductConfig");
	}

	public NbPowerCtlProductConfig(NbPowerCtlProductConfig config) {
		super(config);
	}

	/**
	 * Runs the no-arg constructor first so the id and path are set before updateConfig writes the
	 * fields.
	 */
	public NbPowerCtlProductConfig(PowerControlDeviceAddModel product) {
		this();
		this.updateConfig(product);
	}
	
	/**
	 * Which credential fields are written depends on the version: communities are blanked for V3,
	 * the V3 user and both keys are blanked otherwise, and protocol names are written only for V3.
	 */
	public void updateConfig(PowerControlDeviceAddModel product)
	{
		setVendor(product.getVendor());
		setModel(product.getModel());
		setTargetIP(product.getTargetIP());
		setTargetName(product.getTargetName());
		setPort(product.getPort());
		setRetries(product.getRetries());
		setMultiDelay(product.getMultiDelay());
		// The timeout slot holds the model's value in seconds, unconverted.
		setTimeout(product.getTimeoutInSeconds());
		setTypeId(product.getTypeId());

		if ( SnmpVersion.V3.equals( product.getVersion() ) ) {
			setROCommunity("");
			setRWCommunity("");
			setV3User(product.getUser());
			// A null password leaves any stored key in place rather than clearing it.
			if (product.getPassword() != null ) {
				setV3Password(product.getPassword().toCharArray());
			}
			if (product.getEncryptionPassword() != null ) {
				setEncryptionPassword(product.getEncryptionPassword().toCharArray()) ;
			}
			// Protocols are stored by enum constant name, which toSnmpDeviceAddModel turns back
			// with valueOf; both protocols must be non-null here since name() is called on them.
			setEncryptionProtocol(product.getEncryptionProtocol().name());
			setAuthenticationProtocol(product.getAuthenticationProtocol().name());
		} else {
			setROCommunity(product.getROCommunity());
			setRWCommunity(product.getRWCommunity());
			// clear the V3 parameters
			setV3User("");
			// Empty arrays rather than null, so getV3Password later returns a zero-length array,
			// not null.
			setV3Password(new char[0]);
			setEncryptionPassword(new char[0]);
		}
		// Version is encoded as V1 = 0, V2c = 1, V3 = 2; for example a V2c model stores 1, which
		// toSnmpDeviceAddModel maps back to V2c.
		switch (product.getVersion()) {
			case V1:
				setVersion(0);
				break;
			case V2c:
				setVersion(1);
				break;
			case V3:
				setVersion(2);
				break;
		}
	}
	
	/**
	 * Builds a fresh model from the struct; fields not set here keep whatever the model's
	 * constructor gives them.
	 */
	public PowerControlDeviceAddModel toSnmpDeviceAddModel()
	{
		PowerControlDeviceAddModel product = new PowerControlDeviceAddModel();
		product.setTargetIP(getTargetIP());
		product.setTargetName(getTargetName());
		product.setPort(getPort());
		product.setRetries(getRetries());
		product.setMultiDelay(getMultiDelay());
		product.setTimeoutInSeconds(getTimeout());
		product.setModel(getModel());
		product.setVendor(getVendor());
		product.setTypeId(getTypeId());

		// Decodes the stored int with the inverse of updateConfig's mapping; the V3 check below
		// reads the version set here.
		switch (getVersion()) {
		case 0:
			product.setVersion(SnmpVersion.V1);
			break;
		case 1:
			product.setVersion(SnmpVersion.V2c);
			break;
		case 2:
			product.setVersion(SnmpVersion.V3);
			break;
		}

		if ( product.getVersion().equals(SnmpVersion.V3) ) {
			product.setUser(getV3User());

			// Null only when the key slot was never written; the empty array stored for non-V3
			// configs gives an empty string.
			if ( getV3Password() != null )
				product.setPassword(new String(getV3Password()));
			if ( null != getEncryptionPassword() )
				product.setEncryptionPassword(new String(getEncryptionPassword()));

			String encProtocol = getEncryptionProtocol();
			// getStringField returns "" rather than null, so an unset protocol is skipped by its
			// empty name.
			if (null != encProtocol && !encProtocol.isEmpty())
				product.setEncryptionProtocol(SnmpEncryptionProtocol.valueOf(encProtocol));
			String authProtocol = getAuthenticationProtocol();
			// An unset slot reads as "" and leaves the model's protocol as constructed; a
			// non-empty name must match an enum constant or valueOf throws
			// IllegalArgumentException.
			if (null != authProtocol && !authProtocol.isEmpty())
				product.setAuthenticationProtocol(SnmpAuthenticationProtocol.valueOf(authProtocol));
		} else {
			// Non-V3 results get empty V3 strings and NONE protocols whatever the struct still
			// holds for them.
			product.setROCommunity(getROCommunity());
			product.setRWCommunity(getRWCommunity());
			// clear the V3 parameters
			product.setUser("");
			product.setPassword("");
			product.setEncryptionPassword("");
			product.setEncryptionProtocol(SnmpEncryptionProtocol.NONE);
			product.setAuthenticationProtocol(SnmpAuthenticationProtocol.NONE);
		}
		return product;
	}

	/**
	 * Refreshes only fields the XML model carries; target IP, multi-switch delay, communities,
	 * version and credentials keep their stored values.
	 */
	public void updateXML(PowerControlDeviceAddModel product)
	{
		setVendor(product.getVendor());
		setModel(product.getModel());
		setTargetName(product.getTargetName());
		setPort(product.getPort());
		setRetries(product.getRetries());
		setTimeout(product.getTimeoutInSeconds());
		setTypeId(product.getTypeId());
	}

	/**
	 * Exports the fields the XML model carries; version and credentials are not included.
	 */
	public PowerControlDeviceXMLAddModel toSnmpDeviceXMLAddModel()
	{
		PowerControlDeviceXMLAddModel product = new PowerControlDeviceXMLAddModel();
		product.setTargetIP(getTargetIP());
		product.setTargetName(getTargetName());
		product.setPort(getPort());
		product.setRetries(getRetries());
		product.setTimeoutInSeconds(getTimeout());
		product.setModel(getModel());
		product.setVendor(getVendor());
		product.setTypeId(getTypeId());
		return product;
	}

	/**
	 * Returns true if this is the default configuration.
	 */
	public boolean isDefault() {
		return "nbPowerCtlProdCfg_Default".equals(this.getId());
	}

	/**
	 * Returns true if this is the user configuration.
	 */
	public boolean isWriteVariable() {
		// The id compared is the same literal the no-arg constructor hands to Variable.
		return ("nbPowerCtlProdCfg".equals(this.getId()));
	}

	public String getTargetIP() {
		// Read through getStringField, so an unset address comes back as an empty string.
		return this.getStringField(FIELD_HOSTIP);
	}

	public void setTargetIP(String v) {
		this.getStruct().setString(FIELD_HOSTIP, v);
	}
	
	public String getTargetName() {
		return this.getStringField(FIELD_HOSTNAME);
	}

	public void setTargetName(String v) {
		this.getStruct().setString(FIELD_HOSTNAME, v);
	}

	public String getVendor() {
		return this.getStringField(FIELD_VENDOR);
	}

	public void setVendor(String v) {
		this.getStruct().setString(FIELD_VENDOR, v);
	}

	
	public String getModel() {
		return this.getStringField(FIELD_MODEL);
	}

	public void setModel(String v) {
		this.getStruct().setString(FIELD_MODEL, v);
	}
	
	public String getROCommunity() {
		return this.getStringField(FIELD_V1_RO_COMMUNITY);
	}

	public void setROCommunity(String v) {
		this.getStruct().setString(FIELD_V1_RO_COMMUNITY, v);
	}
	
	public String getRWCommunity() {
		return this.getStringField(FIELD_V1_RW_COMMUNITY);
	}
	
	public void setRWCommunity(String v) {
		this.getStruct().setString(FIELD_V1_RW_COMMUNITY, v);
	}
	
	public int getRetries() {
		return this.getStruct().getInt(FIELD_RETRIES);
	}
	
	public void setRetries(int v) {
		this.getStruct().setInt32(FIELD_RETRIES, v);
	}

	public int getMultiDelay() {
		return this.getStruct().getInt(FIELD_MULTIDELAY);
	}
	
	public void setMultiDelay(int v) {
		this.getStruct().setInt32(FIELD_MULTIDELAY, v);
	}
	
	public int getPort() {
		return this.getStruct().getInt(FIELD_PORT);
	}
	
	public void setPort(int v) {
		this.getStruct().setInt32(FIELD_PORT, v);
	}

	public int getTimeout() {
		return this.getStruct().getInt(FIELD_TIMEOUT);
	}

	public void setTimeout(int v) {
		this.getStruct().setInt32(FIELD_TIMEOUT, v);
	}
	
	public void setTypeId(String v)
	{
		// The type id goes in through putVarId rather than setString; getTypeId reads it with
		// getStringValue directly, so unlike the other string getters it can return null.
		this.getStruct().putVarId(FIELD_SENSOR_TYPE, v);
	}
	
	public String getTypeId()
	{
		return this.getStruct().getStringValue(FIELD_SENSOR_TYPE);
	}
    @Override
    public String toString() {
        // Shows only the target IP, which is "" when unset.
        return getTargetIP();
    }

	public int getVersion() {
		return this.getStruct().getInt(FIELD_VERSION);
	}

	public void setVersion(int v) {
		this.getStruct().setInt32(FIELD_VERSION, v);
	}

	public String getV3User() {
		return this.getStringField(FIELD_V3_USER);
	}

	public void setV3User(String v) {
		this.getStruct().setString(FIELD_V3_USER, v);
	}

	public void setV3Password(char[] pwd) {
		// The char array is wrapped in a PasswordType; getV3Password casts the slot back, so the
		// slot must hold that type.
		this.getStruct().put(FIELD_V3_PASSWORD, new PasswordType(pwd));
	}

	public char[] getV3Password() {
		PasswordType password = (PasswordType)getStruct().get(FIELD_V3_PASSWORD);
		if (password != null)
			return password.getValue();
		else
			return null;
	}

	public String getAuthenticationProtocol() {
		return this.getStringField(FIELD_V3_AUTH_TYPE);
	}
	
	public void setAuthenticationProtocol(String v) {
		this.getStruct().setString(FIELD_V3_AUTH_TYPE, v);
	}
	
	public String getEncryptionProtocol() {
		return this.getStringField(FIELD_V3_ENC_TYPE);
	}
	
	public void setEncryptionProtocol(String v) {
		this.getStruct().setString(FIELD_V3_ENC_TYPE, v);
	}
	
	public void setEncryptionPassword(char[] pwd) {
		this.getStruct().put(FIELD_V3_ENC_PASSWORD, new PasswordType(pwd));
	}

	public char[] getEncryptionPassword() {
		PasswordType password = (PasswordType)getStruct().get(FIELD_V3_ENC_PASSWORD);
		if (password != null)
			return password.getValue();
		else
			return null;
	}

	public void setUpdateTimestamp(long timestamp) {
		// A 64-bit slot that none of the model conversions read or write.
		this.getStruct().putInt64(SLOT_TIMESTAMP, timestamp);
	}

	public long getUpdateTimestamp() {
		return this.getStruct().getInt64(SLOT_TIMESTAMP);
	}

	// never returns null
	private String getStringField(String id){
		String rc = this.getStruct().getStringValue(id);
		return (rc == null ? "" : rc);
	}
	/**
	 * Same mapping as the switch in toSnmpDeviceAddModel, giving null for any number outside 0 to
	 * 2.
	 */
	private SnmpVersion getSnmpVersion(int version)
	{
		switch (version) {
		case 0:
			return SnmpVersion.V1;
		case 1:
			return SnmpVersion.V2c;
		case 2:
			return SnmpVersion.V3;
		}
		return null;
	}

	
}
