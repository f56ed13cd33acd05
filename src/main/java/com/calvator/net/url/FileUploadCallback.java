package com.calvator.net.url;

/**
 * Receives each object the server sends back in answer to a {@link FileUploadJob}.
 */
public interface FileUploadCallback
{
    /**
     * Called once for each returned object; implementations decide what type of item to expect.
     */
    void processUploadItem(Object item);
}
