/*
 * Holds Windows share configuration: the share and directory slots of
 * FilesystemRemoteResourceConfig plus a domain string.
 */
package com.calvator.model.remoteresource;

public class SmbRemoteResourceConfig extends FilesystemRemoteResourceConfig {

    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbSmbRemoteResourceConfig";

    public static final String SLOT_DOMAIN = "domain";

    public SmbRemoteResourceConfig() {
        setClassPath(CLASS_PATH);
    }

    public String getDomain() {
        return getString(SLOT_DOMAIN);
    }
    public void setDomain( String v ) {
       putString(SLOT_DOMAIN, v);
    }
}
