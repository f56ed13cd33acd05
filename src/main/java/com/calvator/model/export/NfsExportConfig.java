/*
 * Builds an export config tagged with the NFS class path and given a new, empty NFS remote
 * resource config.
 */
package com.calvator.model.export;

import com.calvator.model.remoteresource.NfsRemoteResourceConfig;

/**
 * An export target on an NFS share.
 */
public class NfsExportConfig extends ExportConfig
{
    public static final String CLASS_PATH = "/nbExportConfig/nbNfsExportConfig";

    public NfsExportConfig()
    {
        setClassPath(CLASS_PATH);
        setRemoteResource(new NfsRemoteResourceConfig());
    }
}
