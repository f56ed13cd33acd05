package com.calvator.gui;

/**
 * Thrown when a plug-in module, its descriptor, one of its plug-ins or menus cannot be loaded.
 */
public class PluginException extends Exception
{
    public PluginException(String msg)
    {
        super(msg);
    }

    /**
     * Keeps the underlying failure, for example a malformed plugin URL, as the cause.
     */
    public PluginException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
