/*
 * Holds mail server configuration, adding a from address and two flags, SSL and authentication,
 * each kept as the text "true" or "false".
 */
package com.calvator.model.remoteresource;

public class SmtpRemoteResourceConfig extends RemoteResourceConfig{    
    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbSmtpRemoteResourceConfig";

    public static final String SLOT_FROM = "fromaddress";
    public static final String SLOT_SSL = "isssl";
    /**
     * Uses the same slot name as the inherited SLOT_PORT, so getPort and setPort address one slot
     * through either constant.
     */
    public static final String SLOT_PORT = "port";
    public static final String SLOT_AUTH = "isauth";

    public SmtpRemoteResourceConfig()  {
        setClassPath(CLASS_PATH);
    }

    /**
     * Compares with the literal "true" on the left, so a missing value reads as false rather than
     * failing; isAuthenticated below does the same.
     */
    public boolean isSSL()
    {
      if("true".equals(getString(SLOT_SSL)))
       return true;
      return false;
    }

    public boolean isAuthenticated()
    {
      if("true".equals(getString(SLOT_AUTH)))
       return true;
      return false;
    }

    public String getFromAddress()
    {
      return getString(SLOT_FROM);
    }

    public void setSSL(boolean isssl)
    {
     if(isssl)
      putString(SLOT_SSL, "true");
     else
      putString(SLOT_SSL, "false");
    }


    public void setAuthenticated(boolean isauth)
    {
     if(isauth)
      putString(SLOT_AUTH, "true");
     else
      putString(SLOT_AUTH, "false");
    }


    public void setFromAddress(String from )
    {
     putString(SLOT_FROM, from );
    }

}
