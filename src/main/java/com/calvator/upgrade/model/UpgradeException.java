package com.calvator.upgrade.model;

/**
 * Thrown when an upgrade package cannot be read or does not fit the installed software.
 */
public class UpgradeException extends Exception
{
    public UpgradeException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its trace stays available.
     */
    public UpgradeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
