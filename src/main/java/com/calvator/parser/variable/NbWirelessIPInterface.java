/*
 * Extends the IP interface variable with wireless settings held as slots of its struct value:
 * band, channel, ESSID, mode, authentication type, and WEP and LEAP options. Integer settings are
 * written with setUInt32 and read back with getInt. Keys and passwords are wrapped in PasswordType
 * slots, and passing null to their setters removes the slot, so the matching getter then returns
 * null.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

public class NbWirelessIPInterface extends NbIPInterface
{
	/**
	 * Values that setMode takes and getMode returns.
	 */
	public static final int MODE_AUTO = 0;
	public static final int MODE_ADHOC = 1;
	public static final int MODE_MANAGED = 2;
    
    /**
     * Values that setBand takes and getBand returns.
     */
    public static final int BAND_AUTO = 0;
    public static final int BAND_11a = 1;
    public static final int BAND_11b = 2;
    public static final int BAND_11g = 3;
    public static final int BAND_11aTurbo = 4;

	/**
	 * Slot names inside the struct value; getStruct creates an empty struct first if the variable
	 * has no value yet.
	 */
	private static final String
	FIELD_BAND = "band",
	FIELD_CHANNEL = "channel",
	FIELD_ESSID = "essid",
	FIELD_LEAPUSER = "leapuser",
	FIELD_LEAPPASS = "leappass",
	FIELD_LEAPENABLE = "leapenable",
	FIELD_MODE = "mode",
	FIELD_WEPKEY = "wepkey",
	FIELD_WEPKEYASCII = "wepkeyascii",
	FIELD_WEPENABLE = "wepenable",
	FIELD_AUTH_TYPE = "auth";

	public NbWirelessIPInterface()
	{
		super();
	}
	
	public NbWirelessIPInterface(NbWirelessIPInterface ip)
	{
		super(ip);
	}

    public int getBand()
    {
        return getStruct().getInt(FIELD_BAND);
    }

    public void setBand(int v)
    {
        getStruct().setUInt32(FIELD_BAND, v);
    }

	public String getESSID()
	{
		return getStruct().getStringValue(FIELD_ESSID);
	}

	public void setESSID(String id)
	{
		getStruct().setString(FIELD_ESSID, id);
	}
	
	public int getMode()
	{
		return getStruct().getInt(FIELD_MODE);
	}
	
	public void setMode(int mode)
	{
		getStruct().setUInt32(FIELD_MODE, mode);
	}

    public int getAuthType()
    {
        return getStruct().getInt(FIELD_AUTH_TYPE);
    }

    public void setAuthType(int authType)
    {
        getStruct().setUInt32(FIELD_AUTH_TYPE, authType);
    }

	public int getChannel()
	{
		return getStruct().getInt(FIELD_CHANNEL);
	}
	
	public void setChannel(int channel)
	{
		getStruct().setUInt32(FIELD_CHANNEL, channel);
	}
	
	public char[] getWepKey()
	{
		PasswordType pass = (PasswordType) getStruct().get(FIELD_WEPKEY);
		// Gives null when no key slot exists; the cast assumes that a present slot holds a
		// PasswordType.
		return (pass != null ? pass.getValue() : null);
	}
	
	public void setWepKey(char[] key)
	{
		// A null key removes the slot rather than storing an empty key, so getWepKey returns null
		// afterwards.
		if (key == null)
			getStruct().remove(FIELD_WEPKEY);
		else
        {
            PasswordType pass = new PasswordType(key);
			getStruct().put(FIELD_WEPKEY, pass);
        }
	}

	public boolean isWepEnabled()
	{
		return getStruct().getBoolean(FIELD_WEPENABLE);
	}

	public void setWepEnabled(boolean enable)
	{
		// The flag is kept separate from the key slot, so WEP can be disabled without discarding
		// the stored key.
		getStruct().putBool(FIELD_WEPENABLE, enable);
	}

	public boolean isWepKeyAscii()
	{
		return getStruct().getBoolean(FIELD_WEPKEYASCII);
	}

	public void setWepKeyAscii(boolean v)
	{
		getStruct().putBool(FIELD_WEPKEYASCII, v);
	}

	public boolean isLeapEnabled()
	{
		return getStruct().getBoolean(FIELD_LEAPENABLE);
	}

	public void setLeapEnabled(boolean v)
	{
		getStruct().putBool(FIELD_LEAPENABLE, v);
	}

	public String getLeapUser()
	{
		return getStruct().getStringValue(FIELD_LEAPUSER);
	}

	public void setLeapUser(String v)
	{
		getStruct().setString(FIELD_LEAPUSER, v);
	}

	public char[] getLeapPassword()
	{
		// Like getWepKey, this gives null when the slot is absent.
		PasswordType pass = (PasswordType) getStruct().get(FIELD_LEAPPASS);
		return (pass != null ? pass.getValue() : null);
	}

	public void setLeapPassword(char[] pass)
	{
		// A null password removes the slot, so getLeapPassword then returns null.
		if (pass == null)
            getStruct().remove(FIELD_LEAPPASS);
		else
			getStruct().put(FIELD_LEAPPASS, new PasswordType(pass));
	}
}
