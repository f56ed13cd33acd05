package com.calvator.parser.variable;

//-----------------------------------------------------------------------------
// NbDevMonitorFeature
//-----------------------------------------------------------------------------

/**
 * Devices feature variable.
 */

public class NbDevMonitorFeature extends NbFeature
{
    /**
     * Constructs a new DevMonitorFeature variable.
     */
    public NbDevMonitorFeature()
    {
        // Adds no slots of its own; the type exists so this feature can be told apart from other
        // NbFeature variables.
        super();
    }
}
