/*
 * Keeps the vendor, model, port, retry, timeout and type-id settings of a power control SNMP
 * device in a Variable's struct and converts them to and from PowerControlDeviceXMLAddModel.
 * updateConfig and toSnmpDeviceXMLAddModel move only those six fields. The version and SNMP v3
 * credential accessors use the same struct keys as NbPowerCtlProductConfig but take no part in
 * either conversion.
 */
package com.calvator.parser.variable;

import com.calvator.device.model.snmp.PowerControlDeviceXMLAddModel;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.parser.datatype.PasswordType;

/**
 * NbPowerCtlProductXMLConfig is the XML configuration for a power control SNMP device.
 */
public class NbPowerCtlProductXMLConfig extends Variable {
	/**
	 * Each key matches the literal of the same name in NbPowerCtlProductConfig; there are no
	 * target IP, host name, multi-switch delay or community keys here.
	 */
	private static final String FIELD_VENDOR = "vendor";
	private static final String FIELD_MODEL = "model";
	private static final String FIELD_PORT = "snmpportnum";
	private static final String FIELD_RETRIES = "snmpretry";
	private static final String FIELD_TIMEOUT = "snmptimeout";
	private static final String FIELD_VERSION = "snmpversion";
	private static final String FIELD_V3_USER = "snmpv3user";
	private static final String FIELD_V3_PASSWORD = "snmpv3authkey";
	private static final String FIELD_V3_AUTH_TYPE = "snmpv3authtype";
	private static final String FIELD_V3_ENC_TYPE = "snmpv3encrtype";
	private static final String FIELD_V3_ENC_PASSWORD = "snmpv3encrkey";
	private static final String FIELD_SENSOR_TYPE = "typeid";
	private static final String SLOT_TIMESTAMP = "timestamp";

	public NbPowerCtlProductXMLConfig() {
		// Same first argument as NbPowerCtlProductConfig, so isDefault and isWriteVariable test
		// the same literals, but with a different path.
		super("nbPowerCtlProdCfg", "/nbPowerCtlProductXMLConfig");
	}

	public NbPowerCtlProductXMLConfig(NbPowerCtlProductXMLConfig config) {
		super(config);
	}

	public NbPowerCtlProductXMLConfig(PowerControlDeviceXMLAddModel product) {
		this();
		// Runs the no-arg constructor first so the id and path are set before the fields are
		// written.
		this.updateConfig(product);
	}


	/**
	 * Copies the six XML fields; version, credentials and timestamp keep their stored values.
	 */
	public void updateConfig(PowerControlDeviceXMLAddModel product)
	{
		setVendor(product.getVendor());
		setModel(product.getModel());
		setPort(product.getPort());
		setRetries(product.getRetries());
		setTimeout(product.getTimeoutInSeconds());
		setTypeId(product.getTypeId());
	}

	public PowerControlDeviceXMLAddModel toSnmpDeviceXMLAddModel()
	{
		// Target IP and name are not set here, so they stay as the new model's constructor leaves
		// them.
		PowerControlDeviceXMLAddModel product = new PowerControlDeviceXMLAddModel();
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
	public boolean isDefault()
	{
		return "nbPowerCtlProdCfg_Default".equals(this.getId());
	}

	/**
	 * Returns true if this is the user configuration.
	 */
	public boolean isWriteVariable()
	{
		return ("nbPowerCtlProdCfg".equals(this.getId()));
	}

	public String getVendor()
	{
		return this.getStringField(FIELD_VENDOR);
	}

	public void setVendor(String v)
	{
		this.getStruct().setString(FIELD_VENDOR, v);
	}

	public String getModel()
	{
		return this.getStringField(FIELD_MODEL);
	}

	public void setModel(String v)
	{
		this.getStruct().setString(FIELD_MODEL, v);
	}

	public int getRetries()
	{
		return this.getStruct().getInt(FIELD_RETRIES);
	}

	public void setRetries(int v)
	{
		this.getStruct().setInt32(FIELD_RETRIES, v);
	}

	public int getPort()
	{
		return this.getStruct().getInt(FIELD_PORT);
	}

	public void setPort(int v)
	{
		this.getStruct().setInt32(FIELD_PORT, v);
	}

	public int getTimeout()
	{
		return this.getStruct().getInt(FIELD_TIMEOUT);
	}

	public void setTimeout(int v)
	{
		this.getStruct().setInt32(FIELD_TIMEOUT, v);
	}

	public void setTypeId(String v)
	{
		this.getStruct().putVarId(FIELD_SENSOR_TYPE, v);
	}

	public String getTypeId()
	{
		// Reads directly rather than through getStringField, so an unset type id can be null.
		return this.getStruct().getStringValue(FIELD_SENSOR_TYPE);
	}
	@Override
	public String toString()
	{
		// Plain concatenation with no separator: vendor "ab" and model "cd" give "abcd"; unset
		// parts add nothing because getStringField turns null into "".
		return getVendor() + getModel();
	}

	public int getVersion()
	{
		return this.getStruct().getInt(FIELD_VERSION);
	}

	public void setVersion(int v)
	{
		this.getStruct().setInt32(FIELD_VERSION, v);
	}

	public String getV3User()
	{
		return this.getStringField(FIELD_V3_USER);
	}

	public void setV3User(String v)
	{
		this.getStruct().setString(FIELD_V3_USER, v);
	}

	public void setV3Password(char[] pwd)
	{
		this.getStruct().put(FIELD_V3_PASSWORD, new PasswordType(pwd));
	}

	public char[] getV3Password()
	{
		PasswordType password = (PasswordType)getStruct().get(FIELD_V3_PASSWORD);
		// Null means the slot was never written; an empty array is returned as is.
		if (password == null)
			return null;
		return password.getValue();
	}

	public String getAuthenticationProtocol()
	{
		return this.getStringField(FIELD_V3_AUTH_TYPE);
	}

	public void setAuthenticationProtocol(String v)
	{
		this.getStruct().setString(FIELD_V3_AUTH_TYPE, v);
	}

	public String getEncryptionProtocol()
	{
		return this.getStringField(FIELD_V3_ENC_TYPE);
	}

	public void setEncryptionProtocol(String v)
	{
		this.getStruct().setString(FIELD_V3_ENC_TYPE, v);
	}

	public void setEncryptionPassword(char[] pwd)
	{
		this.getStruct().put(FIELD_V3_ENC_PASSWORD, new PasswordType(pwd));
	}

	public char[] getEncryptionPassword()
	{
		PasswordType password = (PasswordType)getStruct().get(FIELD_V3_ENC_PASSWORD);
		if (password == null)
			return null;
		return password.getValue();
	}

	public void setUpdateTimestamp(long timestamp)
	{
		// Goes through the Variable's own putInt64 rather than the struct the other setters use,
		// and getUpdateTimestamp reads it back the same way.
		this.putInt64(SLOT_TIMESTAMP, timestamp);
	}

	public long getUpdateTimestamp()
	{
		return this.getInt64(SLOT_TIMESTAMP);
	}

	// never returns null
	private String getStringField(String id)
	{
		String rc = this.getStruct().getStringValue(id);
		return (rc == null ? "" : rc);
	}

	/**
	 * Maps 0, 1 and 2 to V1, V2c and V3, the encoding NbPowerCtlProductConfig writes, and gives
	 * null otherwise.
	 */
	private SnmpVersion getSnmpVersion(int version)
	{
		switch (version)
		{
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
