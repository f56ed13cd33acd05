/*
 * Downloads the server's backup and streams the reply body into the file chosen at construction;
 * getFile gives that file back to the caller after the request.
 */
package com.calvator.request.nbc.restore;

import com.calvator.net.url.HttpResult;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a backup of the server's data and writes it to a file.
 */
public class BackupRequester extends AbstractServerRequester
{
    private File file;

    public BackupRequester(File file)
    {
        super("/nbc/compress/restore/backup");
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    protected void handleHttpResult(HttpResult result) throws IOException
    {
        // Try-with-resources closes both streams even if the copy fails; an existing file is
        // overwritten from its start.
        try (InputStream in = result.getInputStream(); OutputStream out = new FileOutputStream(file))
        {
            in.transferTo(out);
        }
    }
}
