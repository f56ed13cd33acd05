package com.calvator.net.url;

import java.io.IOException;

/**
 * Thrown when reading from a socket timed out, as opposed to a connect timeout.
 */
public class SocketReadTimeoutException extends IOException
{
    /**
     * Carries only a message; no cause is attached.
     */
    public SocketReadTimeoutException(String message)
    {
        super(message);
    }
}
