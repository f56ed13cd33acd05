package com.calvator.upgrade.model;

/**
 * UpgradeFileType defines the allowable types of files that can be 
 * included in an upgrade package.
 */
public enum UpgradeFileType 
{
    /** Red Hat Package Manager (RPM) file. */
    RPM, 
    
    /** Notification file. */
    INFO,

    /** File that is not above types.  Cannot be installed/executed yet. */ 
    OTHER;
    
    /**
     * Returns true if the file type is RPM.
     * @return
     */
    public boolean isRPM()
    {
        // Only RPM counts; both INFO and OTHER return false.
        return this == RPM;
    }
}
