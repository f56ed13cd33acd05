/*
 * Exposes the FTP server settings held in the variable's struct: an enable flag, an
 * upgrade-allowed flag, a user id and a password. The flags are written with putBool and read with
 * getBoolean, and the user id is stored as a string. The password is kept as a PasswordType
 * wrapping a char array, and removePassword can drop it from the struct.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.PasswordType;

//-----------------------------------------------------------------------------
// NbFTPDSettings
//-----------------------------------------------------------------------------

/**
 * The FTP server settings variable.
 */

public class NbFTPDSettings extends Variable
{
    //------------------------------------------------------------------------
    // Slot Ids
    //------------------------------------------------------------------------

    private static final String FIELD_ENABLED = "enabled";
    private static final String FIELD_USERID = "uid";
    private static final String FIELD_PASSWORD = "pwd";
    private static final String FIELD_UPGRADEALLOWED = "upgradeallowed";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    public NbFTPDSettings()
    {
        super("nbFTPD", "/nbFTPDSettings");
    }

    public boolean isEnabled()
    {
        return getStruct().getBoolean(FIELD_ENABLED);
    }

    public void setEnabled(boolean enabled)
    {
        getStruct().putBool(FIELD_ENABLED, enabled);
    }

    public boolean isUpgradeAllowed()
    {
        return getStruct().getBoolean(FIELD_UPGRADEALLOWED);
    }

    public void setUpgradeAllowed(boolean upgradeAllowed)
    {
        getStruct().putBool(FIELD_UPGRADEALLOWED, upgradeAllowed);
    }

    public String getUserId()
    {
        return getStruct().getStringValue(FIELD_USERID);
    }

    public void setUserId(String v)
    {
        getStruct().setString(FIELD_USERID, v);
    }

    public char[] getPassword()
    {
    	// The result stays null when no password slot is present, for example after
    	// removePassword.
    	char[] password = null;
        PasswordType v = (PasswordType)getStruct().get(FIELD_PASSWORD);        
        if (v != null) {
        	password = v.getValue();
        }
        return password;
    }

    public void setPassword(char[] password)
    {
        // Each call replaces the slot with a new PasswordType built from the given char array.
        getStruct().put(FIELD_PASSWORD, new PasswordType(password));
    }
    
    public void removePassword()
    {
    	// Drops the slot entirely rather than storing an empty password, so getPassword returns
    	// null afterwards.
    	getStruct().remove(FIELD_PASSWORD);
    }
}
