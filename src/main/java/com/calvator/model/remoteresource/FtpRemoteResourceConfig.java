/*
 * Holds FTP configuration, adding a target string and a passive flag that is stored as text.
 */
package com.calvator.model.remoteresource;

public class FtpRemoteResourceConfig extends RemoteResourceConfig {    
    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbFtpRemoteResourceConfig";

    public static final String SLOT_TARGET = "target";
    public static final String SLOT_PASSIVE = "passive";

    public FtpRemoteResourceConfig()  {
        setClassPath(CLASS_PATH);
    }

    
    public String getTarget() {
        return getString(SLOT_TARGET);
    }
    
    public void setTarget( String target ) {
        putString(SLOT_TARGET, target);
    }
        
    /**
     * Passive only when the stored text is exactly "true". The setter accepts any string, so
     * values such as "TRUE" or "yes" read as false.
     */
    public boolean isPassive() {
       if(getString(SLOT_PASSIVE).equals("true"))
         return true;
       return false;
    }

    public void setPassive(String passive) {
      putString(SLOT_PASSIVE,passive);
    }

}
