/*
 * Wraps a PPP interface variable's struct with getter/setter pairs, each keyed by a field-name
 * constant. finishParse strips the password and PIN from the struct, so this class only ever
 * writes them (as PasswordType values) and never reads them back. String getters go through
 * getStringField, which turns a missing field into an empty string. The interface is tied to a
 * modem by comparing its "modem" varid field with a settings variable's id. The alert dial-out
 * choices come from a slot on the variable itself rather than from its struct.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.ListType;
import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.VaridType;

public class NbPPPInterface extends Variable
{
    /**
     * Each FIELD_ constant is a key into the struct value. The SLOT_ constant below is instead
     * looked up on the variable.
     */
    private static final String FIELD_ALERT_DIALOUT =
        "alert_dialout";
    private static final String FIELD_ALERT_HOLD_TIME =
        "alert_hold_time";
    private static final String FIELD_COUNTRY = 
        "country";
    private static final String FIELD_DEBUG = 
        "debug";
    private static final String FIELD_DIALIN_ENABLE = 
        "dialin_enable";
    private static final String FIELD_DIALIN_SCHEDULE = 
        "dialin_schedule";
    private static final String FIELD_DIALOUT_ENABLE = 
        "dialout_enable";
    private static final String FIELD_DIALOUT_SCHEDULE = 
        "dialout_schedule";
    private static final String FIELD_EXCLUSIVE_ROUTE = 
        "exclusive_route";
    private static final String FIELD_EXTRASTRING = 
        "extrastring";
    private static final String FIELD_HOSTNAME = 
        "hostname";
    private static final String FIELD_INITSTRING = 
        "initstring";
    private static final String FIELD_IP_NOTIFY = 
        "ip_notify";
    private static final String FIELD_LCP_ECHO = 
        "lcp_echo";
    private static final String FIELD_PASSWORD =
        "password";
    private static final String FIELD_PHONENUM =
        "phonenum";
    private static final String FIELD_PIN =
        "pin";
    private static final String FIELD_USE_DEFAULTS = 
        "use_modem_defaults";
    private static final String FIELD_USERID =
        "userid";
    
    // Slot ID's
    private static final String SLOT_ENUM_ALERT_DIALOUT = "nbEnum_alert_dialout";
    
    // methods required by super class

	@Override
	public void finishParse()
	{
        // Remove the password and pin
        
        getStruct().remove (FIELD_PASSWORD);
        // After these removals the struct holds no password or PIN until setPassword or setPin
        // puts a new PasswordType under the same key.
        getStruct().remove (FIELD_PIN);
	}

    /**
     * Returns true if this PPPInterface is using the modem with the
     * given id.
     *
     * @param settings the Variable whose ID to check against
     * @return true if the given modem is in use
     */
    public boolean isSettings(NbModemSettings settings)
    {
        // A missing "modem" field means no modem is linked, so the result is false. When the field
        // exists, settings must be non-null because its id is read.
        VaridType varid = (VaridType)getStruct().get("modem");
        if (varid != null)
        {
            return settings.getId().equals(varid.getValue());
        }
        else
        {
            return false;
        }
    }
    
    // Choices for the alert dial-out response
    public String[] getAlertDialOutChoices()
    {
        // Read with get() on the variable, not with getStruct().get(), so the choices live beside
        // the struct rather than inside it. A missing slot gives an empty array.
        ListType list = (ListType)get(SLOT_ENUM_ALERT_DIALOUT);
        return (list == null) ? new String[0] : list.toStringArray();
    }

    // Access methods to the fields
    public String getHostName()
    {
        // Goes through getStringField, so an absent hostname comes back as "" instead of null. The
        // same holds for every string getter below.
        return getStringField(FIELD_HOSTNAME);
    }
    
    public void setHostName(String v)
    {
        getStruct().setString(FIELD_HOSTNAME, v);
    }
    
    public String getCountry()
    {
        return getStringField(FIELD_COUNTRY);
    }
    
    public void setCountry(String v)
    {
        getStruct().setString(FIELD_COUNTRY, v);
    }
    
    public String getPhoneNumber()
    {
        return getStringField(FIELD_PHONENUM);
    }
    
    public void setPhoneNumber(String v)
    {
        getStruct().setString(FIELD_PHONENUM, v);
    }
    
    public String getUserID()
    {
        return getStringField(FIELD_USERID);
    }
    
    public void setUserID(String v)
    {
        getStruct().setString(FIELD_USERID, v);
    }

    /**
     * Only a setter exists because finishParse removes this field after parsing. The chars are
     * wrapped in a PasswordType rather than stored as a plain string.
     */
    public void setPassword(char[] v)
    {
        getStruct().put(FIELD_PASSWORD, new PasswordType(v));
    }
    
    public String getEmailAddresses()
    {
        return getStringField(FIELD_IP_NOTIFY);
    }
    
    public void setEmailAddresses(String v)
    {
        getStruct().setString(FIELD_IP_NOTIFY, v);
    }
    
    public boolean isDialOutEnabled()
    {
        return getStruct().getBoolean(FIELD_DIALOUT_ENABLE);
    }
    
    public void setDialOutEnabled(boolean v)
    {
        getStruct().putBool(FIELD_DIALOUT_ENABLE, v);
    }
    
    public String getDialOutSchedule()
    {
        return getStringField(FIELD_DIALOUT_SCHEDULE);
    }
    
    public void setDialOutSchedule(String v)
    {
        getStruct().setString(FIELD_DIALOUT_SCHEDULE, v);
    }
    
    public boolean isDialInEnabled()
    {
        return getStruct().getBoolean(FIELD_DIALIN_ENABLE);
    }
    
    public void setDialInEnabled(boolean v)
    {
        getStruct().putBool(FIELD_DIALIN_ENABLE, v);
    }
    
    public String getDialInSchedule()
    {
        return getStringField(FIELD_DIALIN_SCHEDULE);
    }
    
    public void setDialInSchedule(String v)
    {
        getStruct().setString(FIELD_DIALIN_SCHEDULE, v);
    }

    public int getAlertDialOutResponse()
    {
        // The value is read as an int but written with setUInt32, so it is kept as an unsigned
        // 32-bit type in the struct.
        return getStruct().getInt(FIELD_ALERT_DIALOUT);
    }
    
    public void setAlertDialOutResponse(int v)
    {
        getStruct().setUInt32(FIELD_ALERT_DIALOUT, v);
    }
    
    public int getAlertHoldTime()
    {
        return getStruct().getInt(FIELD_ALERT_HOLD_TIME);
    }
    
    public void setAlertHoldTime(int v)
    {
        // Same unsigned-write and int-read pairing as the alert response.
        getStruct().setUInt32(FIELD_ALERT_HOLD_TIME, v);
    }

    public boolean isUseModemDefaults()
    {
        return getStruct().getBoolean(FIELD_USE_DEFAULTS);
    }
    
    public void setUseModemDefaults(boolean v)
    {
        getStruct().putBool(FIELD_USE_DEFAULTS, v);
    }

    public String getInitString()
    {
        return getStringField(FIELD_INITSTRING);
    }
    
    public void setInitString(String v)
    {
        getStruct().setString(FIELD_INITSTRING, v);
    }
    
    public String getExtraString()
    {
        return getStringField(FIELD_EXTRASTRING);
    }
    
    public void setExtraString(String v)
    {
        getStruct().setString(FIELD_EXTRASTRING, v);
    }
    
    public void setPin(char[] v)
    {
        // Stored like the password, and likewise stripped by finishParse, so there is no matching
        // getter.
        getStruct().put(FIELD_PIN, new PasswordType(v));
    }

    public boolean isLcpEcho()
    {
        return getStruct().getBoolean(FIELD_LCP_ECHO);
    }

    public void setLcpEcho(boolean v)
    {
        getStruct().putBool(FIELD_LCP_ECHO, v);
    }
    
    public boolean isExclusiveRoute()
    {
        return getStruct().getBoolean(FIELD_EXCLUSIVE_ROUTE);
    }

    public void setExclusiveRoute(boolean v)
    {
        getStruct().putBool(FIELD_EXCLUSIVE_ROUTE, v);
    }

    public boolean isDebug()
    {
        return getStruct().getBoolean(FIELD_DEBUG);
    }

    public void setDebug(boolean v)
    {
        getStruct().putBool(FIELD_DEBUG, v);
    }

    private String getStringField(String id)
    {
        String rc = getStruct().getStringValue(id);
        // Maps a missing field (null) to "", which is why none of the string getters above return
        // null.
        return (rc == null) ? "" : rc;
    }
}
