/*
 * Abstract base for configurations that address a share and a directory on a server, adding those
 * two string slots to the RemoteResourceConfig fields. It keeps the base class path, and each
 * subclass sets its own.
 */
package com.calvator.model.remoteresource;

public abstract class FilesystemRemoteResourceConfig extends RemoteResourceConfig {

   public static final String SLOT_SHARE = "share";
   public static final String SLOT_DIRECTORY = "directory";

    public String getShare() {
        return getString(SLOT_SHARE);
    }
    public void setShare( String v ) {
        putString(SLOT_SHARE, v);
    }
    
    public String getDirectory() {
        return getString(SLOT_DIRECTORY);
    }
    public void setDirectory( String v ) {
        putString(SLOT_DIRECTORY, v);
    }
}
