package com.calvator.net.url;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body that writes itself to the connection, for uploads and streams.
 */
public interface HttpRequest
{
    /** Returns the MIME type of the body. */
    String getContentType();

    /** Returns the length of the body, or -1 if not known (the body is then sent chunked). */
    int getContentLength();

    /** Writes the body; may be called again if the request has to be repeated. */
    void write(OutputStream out) throws IOException;
}
