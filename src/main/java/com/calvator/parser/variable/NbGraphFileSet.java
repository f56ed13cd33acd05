package com.calvator.parser.variable;

/**
 * The graph image saved for an alert: one file.
 */
public class NbGraphFileSet extends NbFileSet
{
    /**
     * The appliance path of the graph image.
     */
    public String getURL()
    {
        // The set holds a single file, so its path is always at index 0.
        return getURL(0);
    }
}
