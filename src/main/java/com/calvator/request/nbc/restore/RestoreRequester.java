/*
 * Uploads a backup: decorateHttpHints reads the whole file into memory, decodes it as UTF-8 and
 * adds it as the backup parameter, so the file is read only when the request is built.
 */
package com.calvator.request.nbc.restore;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Restores the server's data from a backup file made by BackupRequester.
 */
public class RestoreRequester extends AbstractXmlServerRequester
{
    private File file;

    public RestoreRequester(File file)
    {
        super("/nbc/compress/restore/restore", false);
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        // A missing or unreadable file makes readAllBytes throw an IOException, which leaves this
        // method before any parameter is added.
        hints.addParameter("backup", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return hints;
    }
}
