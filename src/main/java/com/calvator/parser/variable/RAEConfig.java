package com.calvator.parser.variable;

import com.calvator.parser.Severity;
import com.calvator.parser.datatype.Int32Type;

/**
 * Provides a base class for XD configurations. Its sole responsibility is to keep parsing stuff in common place.
 *
 */
public abstract class RAEConfig extends Variable
{
    private static final String
    FIELD_UNPLUG_SEV = "unplugsev"; // Removed alert severity level of the XD's sensors

    /**
     * Constructor
     * @param id the configuration id.
     * @param path the configuration class path.
     */
    public RAEConfig(final String id, final String path)
    {
        super(id, path);
    }
    
    /**
     * Retrieves the unplugged severity of the XD to all of its sensors.
     * @return the unplugged severity of the XD to all of its sensors.
     */
    public Severity getUnplugSeverity()
    {
        int sev;
        Int32Type slot = (Int32Type)getStruct().get(FIELD_UNPLUG_SEV);
        if (slot != null)
        {
            sev = slot.intValue();
            // The value -1 is stored to mean no severity, and a missing slot means ERROR. The
            // setter writes the same -1 for NONE, so the two methods must stay in step.
            if (sev == -1)
            {
                return Severity.NONE;
            }
            return Severity.getInstance(sev);
        }
        else 
        {
            return Severity.ERROR; // the default severity
        }
    }
    
    /**
     * Sets the unplugged severity of the XD to all of its sensors.
     * @param sev the unplugged severity of the XD to all of its sensors.
     */
    public void setUnplugSeverity(final Severity sev)
    {
        // A null argument throws here.
        if (sev.equals(Severity.NONE))
            getStruct().setInt32(FIELD_UNPLUG_SEV, -1);
        else
            getStruct().setInt32(FIELD_UNPLUG_SEV, sev.intValue());
    }
}
