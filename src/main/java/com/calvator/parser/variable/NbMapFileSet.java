package com.calvator.parser.variable;

/**
 * The map image saved for an alert: one file.
 */
public class NbMapFileSet extends NbFileSet
{
    /**
     * The appliance path of the map image.
     */
    public String getURL()
    {
        // The set holds a single file, so its path is always at index 0.
        return getURL(0);
    }
}
