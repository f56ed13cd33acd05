/*
 * Exposes a power control enclosure's settings as typed getters and setters over three struct
 * slots. Connection data holds the SNMP target, communities, version, timing and v3 credentials;
 * identity data holds vendor and model; outlet parameters hold the type id and multi-switch delay.
 * Each accessor fetches its slot struct afresh, so the slots must already hold structs before any
 * accessor runs. getConfig copies these values into a new NbPowerCtlProductConfig and setConfig
 * writes one back, which lets callers edit a detached copy. compareTo orders enclosures by IP
 * address when both have one and otherwise defers to the superclass.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.IPAddress;
import com.calvator.device.model.snmp.SnmpVersion;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.StructType;

public class NbPowerCtlEnclosure extends NbEnclosure
{
	/**
	 * Slot read by most accessors. No method here creates it; the accessors assume it is present.
	 */
	public static final String SLOT_CONNECTION_DATA = "nbEncConnectionData";

	private static final String FIELD_V1_RO_COMMUNITY					= "snmpv1rocommunity";
	private static final String FIELD_V1_RW_COMMUNITY					= "snmpv1rwcommunity";
	private static final String FIELD_HOSTIP								= "targetip";
	private static final String FIELD_HOSTNAME								= "targetname";
	private static final String FIELD_PORT								= "snmpportnum";
	private static final String FIELD_RETRIES							= "snmpretry";
	private static final String FIELD_TIMEOUT							= "snmptimeout";
	private static final String FIELD_VERSION               	 			= "snmpversion";
	private static final String FIELD_V3_USER               	 			= "snmpv3user";
	private static final String FIELD_V3_PASSWORD           	 			= "snmpv3authkey";
	private static final String FIELD_V3_AUTH_TYPE          	 			= "snmpv3authtype";
	private static final String FIELD_V3_ENC_TYPE           	 			= "snmpv3encrtype";
	private static final String FIELD_V3_ENC_PASSWORD   					= "snmpv3encrkey";
	private static final String FIELD_MULTIDELAY        	 				= "multiswitchdelay";
	private static final String FIELD_SENSOR_TYPE           	 			= "typeid";
	
	/**
	 * Slot read by getVendor, getModel and getOutletTypeId; nothing in this class writes to it.
	 */
	public static final String SLOT_ID_DATA  							= "nbIdComponents";	

	private static final String FIELD_VENDOR            	 			= "vendor";
	private static final String FIELD_MODEL             				= "model";	

	/**
	 * Slot holding the type id and multi-switch delay, kept apart from the connection data.
	 */
	public static final String SLOT_OUTLET_PARAMS						= "nbOutletParams";	

	/**
	 * Consulted only by compareTo; while it is null on either side, the superclass ordering
	 * applies.
	 */
	private IPAddress _ipAddress;
	
	protected NbPowerCtlEnclosure()
	{
		super();
	}

	public StructType getConnectionData()
	{
		return (StructType)get(SLOT_CONNECTION_DATA);
	}

	public StructType getIDData()
	{
		return (StructType)get(SLOT_ID_DATA);
	}

	public StructType getOutletParams()
	{
		return (StructType)get(SLOT_OUTLET_PARAMS);
	}
		
	/**
	 * Two enclosures that both have addresses compare by IPAddress. Any other object, or a missing
	 * address on either side, falls through to super.compareTo.
	 */
	public int compareTo(Object obj)
	{
		if(_ipAddress != null)
		{
			if(obj instanceof NbPowerCtlEnclosure)
			{
				NbPowerCtlEnclosure other = (NbPowerCtlEnclosure)obj;
				if(other._ipAddress != null)
					return _ipAddress.compareTo(other._ipAddress);
			}
		}
		return super.compareTo(obj);		
	}
	
	public String getTargetIP()
	{
		return getConnectionData().getString(FIELD_HOSTIP);
	}

	public void setTargetIP(String v)
	{
		getConnectionData().setString(FIELD_HOSTIP, v);
	}

	/**
	 * Goes through getStringField, so a missing host name comes back as an empty string.
	 * getTargetIP reads getString directly, without that substitution.
	 */
	public String getTargetName()
	{
		return getStringField(FIELD_HOSTNAME);
	}

	public void setTargetName(String v)
	{
		getConnectionData().setString(FIELD_HOSTNAME, v);
	}

	public String getROCommunity()
	{
		return getStringField(FIELD_V1_RO_COMMUNITY);
	}

	public void setROCommunity(String v)
	{
		getConnectionData().setString(FIELD_V1_RO_COMMUNITY, v);
	}

	public String getRWCommunity()
	{
		return getStringField(FIELD_V1_RW_COMMUNITY);
	}

	public void setRWCommunity(String v)
	{
		getConnectionData().setString(FIELD_V1_RW_COMMUNITY, v);
	}

	public int getRetries()
	{
		return getConnectionData().getInt(FIELD_RETRIES);
	}

	public void setRetries(int v)
	{
		getConnectionData().setInt32(FIELD_RETRIES, v);
	}

	public int getPort()
	{
		return getConnectionData().getInt(FIELD_PORT);
	}

	public void setPort(int v)
	{
		getConnectionData().setInt32(FIELD_PORT, v);
	}

	public int getTimeout()
	{
		return getConnectionData().getInt(FIELD_TIMEOUT);
	}

	public void setTimeout(int v)
	{
		getConnectionData().setInt32(FIELD_TIMEOUT, v);
	}

	public String getVendor()
	{
		return getIDData().getString(FIELD_VENDOR);
	}

	public String getModel()
	{
		return getIDData().getString(FIELD_MODEL);
	}

	/**
	 * Reads the "model" field of the identity data, the same value getModel returns.
	 */
	public String getOutletTypeId()
	{
		return getIDData().getString(FIELD_MODEL);
	}
	
	/**
	 * Stored as a var id in the outlet parameters, while getTypeId reads it back as a plain string
	 * value.
	 */
	public void setTypeId(String v)
	{
		getOutletParams().putVarId(NbPowerCtlEnclosure.FIELD_SENSOR_TYPE, v);
	}

	public String getTypeId()
	{
		return getOutletParams().getStringValue(NbPowerCtlEnclosure.FIELD_SENSOR_TYPE);
	}

	public int getMultiDelay()
	{
		return getOutletParams().getInt(FIELD_MULTIDELAY);
	}

	public void setMultiDelay(int v)
	{
		getOutletParams().setInt32(FIELD_MULTIDELAY, v);
	}

	public int getSnmpVersion()
	{
		return getConnectionData().getInt(FIELD_VERSION);
	}

	public void setSnmpVersion(int v)
	{
		getConnectionData().setInt32(FIELD_VERSION, v);
	}

	public String getV3User()
	{
		return getConnectionData().getString(FIELD_V3_USER);
	}

	public void setV3User(String v)
	{
		getConnectionData().setString(FIELD_V3_USER, v);
	}

	/**
	 * Wraps the array in a PasswordType under the auth key field, replacing any earlier key.
	 */
	public void setV3Password(char[] pwd)
	{
		getConnectionData().put(FIELD_V3_PASSWORD, new PasswordType(pwd));
	}

    /**
     * Null when no auth key has been stored, or after clearV3Keys removed it.
     */
    public char[] getV3Password()
	{
        PasswordType password = (PasswordType) getConnectionData().get(FIELD_V3_PASSWORD);
        if(password != null)
            return password.getValue();
        return null;
    }

	public String getAuthenticationProtocol()
	{
		return getStringField(FIELD_V3_AUTH_TYPE);
	}

	public void setAuthenticationProtocol(String v)
	{
		getConnectionData().setString(FIELD_V3_AUTH_TYPE, v);
	}

	public String getEncryptionProtocol()
	{
		return getStringField(FIELD_V3_ENC_TYPE);
	}

	public void setEncryptionProtocol(String v)
	{
		getConnectionData().setString(FIELD_V3_ENC_TYPE, v);
	}

    public void setEncryptionPassword(char[] pwd)
	{
		getConnectionData().put(FIELD_V3_ENC_PASSWORD, new PasswordType(pwd));
	}

    public char[] getEncryptionPassword()
	{
        PasswordType password = (PasswordType) getConnectionData().get(FIELD_V3_ENC_PASSWORD);
        if(password != null)
            return password.getValue();
        return null;
    }

    /**
     * Builds a new config on each call; editing it does not touch this enclosure until it is
     * passed to setConfig.
     */
    public NbPowerCtlProductConfig getConfig()
	{
        NbPowerCtlProductConfig config;
        config = new NbPowerCtlProductConfig();
        config.setTargetIP(getTargetIP());
        config.setTargetName(getTargetName());
        config.setPort(getPort());
        config.setRetries(getRetries());
        config.setTimeout(getTimeout());
        config.setROCommunity(getROCommunity());
        config.setRWCommunity(getRWCommunity());
        config.setVersion(getSnmpVersion());
        config.setV3Password(getV3Password());
        config.setV3User(getV3User());
        config.setAuthenticationProtocol(getAuthenticationProtocol());
        config.setEncryptionPassword(getEncryptionPassword());
        config.setEncryptionProtocol(getEncryptionProtocol());
        config.setVendor(getVendor());
        config.setModel(getModel());
        config.setTypeId(getTypeId());
        config.setMultiDelay(getMultiDelay());
        return config;
    }
    
    /**
     * Vendor and model are not written back, since this class has no setters for the identity
     * data. A null v3 or encryption password leaves the stored key as it was, so callers that want
     * a key gone must call clearV3Keys.
     */
    public void setConfig(NbPowerCtlProductConfig config)
	{
        setTargetIP(config.getTargetIP());
        setTargetName(config.getTargetName());
        setPort(config.getPort());
        setRetries(config.getRetries());
        setTimeout(config.getTimeout());
        setROCommunity(config.getROCommunity());
        setRWCommunity(config.getRWCommunity());
        setSnmpVersion(config.getVersion());
        if(config.getV3Password() != null)
            setV3Password(config.getV3Password());
        setV3User(config.getV3User());
        setAuthenticationProtocol(config.getAuthenticationProtocol());
        if(config.getEncryptionPassword() != null)
        	setEncryptionPassword(config.getEncryptionPassword());
        setEncryptionProtocol(config.getEncryptionProtocol());
        setMultiDelay(config.getMultiDelay());
        setTypeId(config.getTypeId());
    }
    
	/**
	 * Removes both v3 secrets from the connection data. The password getters then return null, and
	 * setConfig with null passwords will not restore them.
	 */
	public void clearV3Keys()
	{
		this.getConnectionData().remove(FIELD_V3_ENC_PASSWORD);
		this.getConnectionData().remove(FIELD_V3_PASSWORD);
	}
	
	/**
	 * Maps a missing string value to "". For example, an unset read-only community yields ""
	 * rather than null.
	 */
	private String getStringField(String id)
	{
		String rc = getConnectionData().getStringValue(id);
		return (rc == null ? "" : rc);
	}
	
	private SnmpVersion getSnmpVersion(int version)
	{
		switch(version)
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
