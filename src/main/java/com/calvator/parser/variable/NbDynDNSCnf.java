/*
 * Wraps the dynamic DNS client configuration stored in the variable's struct. The client sets the
 * enable flag, host name, user, password and the service and IP options; the error flag, last
 * update message, last good IP and its time are only read back. String getters go through
 * getStringField, which turns an absent slot into an empty string. The constructor seeds the error
 * flag and last IP, so those read-only getters already have values on a fresh instance.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;
import com.calvator.parser.datatype.UtcType;

import java.util.Date;

//-----------------------------------------------------------------------------
// NbDynDNSCnf
//-----------------------------------------------------------------------------

/**
 * Dynamic DNS server configuration.
 */

public class NbDynDNSCnf extends Variable
{
    //-------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------

    private static final String FIELD_ENABLE = "enable";
    private static final String FIELD_HOSTNAME = "hostname";
    private static final String FIELD_USER = "userid";
    private static final String FIELD_PASSWORD = "password";
    private static final String FIELD_SERVICE = "svc_opt";
    private static final String FIELD_IP_OPTION = "ip_addr_opt";
    private static final String FIELD_ERROR = "stopped_by_error";
    private static final String FIELD_MSG = "last_update_msg";
    private static final String FIELD_IP = "last_good_ip";
    private static final String FIELD_IP_TIME = "last_good_ip_time";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    public NbDynDNSCnf()
    {
        super("nbDynDNSConfig", "/nbDynDNSCnf");
        
        // Defaults
        getStruct().putBool(FIELD_ERROR, false);
        // With these defaults, a new instance reports isError() as false and getIp() as "".
        getStruct().setString(FIELD_IP, "");
    }

    public boolean isEnabled()
    {
        return getStruct().getBoolean(FIELD_ENABLE);
    }

    public void setEnabled(boolean v)
    {
        getStruct().putBool(FIELD_ENABLE, v);
    }

    public String getHostName()
    {
        return getStringField(FIELD_HOSTNAME);
    }

    public void setHostName(String v)
    {
        getStruct().setString(FIELD_HOSTNAME, v);
    }

    public String getUser()
    {
        return getStringField(FIELD_USER);
    }

    public void setUser(String v)
    {
        getStruct().setString(FIELD_USER, v);
    }

    // PASSWORD: send only
    public void setPassword(char[] v)
    {
        // The password can only be written, wrapped in a PasswordType; no getter exists, so the
        // stored value can't be read back through this class.
        getStruct().put(FIELD_PASSWORD, new PasswordType(v));
    }

    public String getServiceOption()
    {
        return getStringField(FIELD_SERVICE);
    }

    public void setServiceOption(String v)
    {
        getStruct().setString(FIELD_SERVICE, v);
    }

    public String getIpOption()
    {
        return getStringField(FIELD_IP_OPTION);
    }

    public void setIpOption(String v)
    {
        getStruct().setString(FIELD_IP_OPTION, v);
    }

    // IP: read only
    public String getIp()
    {
        return getStringField(FIELD_IP);
    }

    // LAST UPDATED: read only
    public Date getLastUpdated()
    {
    	// Returns null when the time slot is absent, unlike the string getters, which fall back to
    	// "".
    	Date date = null;
    	UtcType v = (UtcType) getStruct().get(FIELD_IP_TIME);
    	if (v != null) {
    		date = v.getDateValue();
    	}
        return date;
    }

    // STATUS MESSAGE: read only
    public String getStatusMessage()
    {
        return getStringField(FIELD_MSG);
    }

    // ERROR: read only
    public boolean isError()
    {
        return getStruct().getBoolean(FIELD_ERROR);
    }
    
    // PRIVATE METHODS /////////////////////////////////////////////////////////

    private String getStringField(String id)
    {
    	// Maps a missing slot to "", so for example a host name that was never set reads as ""
    	// rather than null.
    	String rc = getStruct().getStringValue(id);
    	return (rc != null)? rc : "";
    }
}
