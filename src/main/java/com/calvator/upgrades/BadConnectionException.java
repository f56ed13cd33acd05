package com.calvator.upgrades;

/**
 * Thrown when the upgrade files or version information cannot be read from a host.
 */
public class BadConnectionException extends Exception
{
    /**
     * Carries only a message; no cause is kept.
     */
    public BadConnectionException(String message)
    {
        super(message);
    }
}
