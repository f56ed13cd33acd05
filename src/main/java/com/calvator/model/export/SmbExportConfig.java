/*
 * Builds an export config tagged with the SMB class path and given a new, empty SMB remote
 * resource config.
 */
package com.calvator.model.export;

import com.calvator.model.remoteresource.SmbRemoteResourceConfig;

/**
 * An export target on a Windows share.
 */
public class SmbExportConfig extends ExportConfig
{
    public static final String CLASS_PATH = "/nbExportConfig/nbSmbExportConfig";

    public SmbExportConfig()
    {
        setClassPath(CLASS_PATH);
        setRemoteResource(new SmbRemoteResourceConfig());
    }
}
