/*
 * Builds an export config tagged with the FTP class path and given a new, empty FTP remote
 * resource config.
 */
package com.calvator.model.export;

import com.calvator.model.remoteresource.FtpRemoteResourceConfig;

/**
 * An export target on an FTP server.
 */
public class FtpExportConfig extends ExportConfig
{
    public static final String CLASS_PATH = "/nbExportConfig/nbFtpExportConfig";

    public FtpExportConfig()
    {
        setClassPath(CLASS_PATH);
        setRemoteResource(new FtpRemoteResourceConfig());
    }
}
