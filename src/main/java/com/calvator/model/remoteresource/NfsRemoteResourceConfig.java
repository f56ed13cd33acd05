/*
 * Holds NFS configuration: a share and a directory on a server, with no slots beyond those of
 * FilesystemRemoteResourceConfig.
 */
package com.calvator.model.remoteresource;

public class NfsRemoteResourceConfig extends FilesystemRemoteResourceConfig{

    public static final String CLASS_PATH = "/nbRemoteResourceConfig/nbNfsRemoteResourceConfig";

    public NfsRemoteResourceConfig()  {
        setClassPath(CLASS_PATH);
    }

    
    /**
     * Extends the base dump with share and directory, and like the base it leaves out the
     * password.
     */
    public String toString() {
        StringBuffer data = new StringBuffer();
        
        data.append("id = ");
        data.append(getId());
        data.append("; server = ");
        data.append(getServer());
        data.append("; port = ");
        data.append(getPort());
        data.append("; username = ");
        data.append(getUserName());
        data.append("; usedfor = ");
        data.append(getUsedFor());
        data.append("; share = ");
        data.append(getShare());
        data.append("; directory = ");
        data.append(getDirectory());

        return data.toString();
    }
}
