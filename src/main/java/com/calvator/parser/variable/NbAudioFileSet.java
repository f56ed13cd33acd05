package com.calvator.parser.variable;

import com.calvator.parser.datatype.UtcMsecType;

/**
 * The audio recorded with an alert's camera pictures: one file, starting at "starttime".
 */
public class NbAudioFileSet extends NbFileSet
{
    private static final String FIELD_START_TIME = "starttime";

    /**
     * The appliance path of the audio file.
     */
    public String getURL()
    {
        // Only the first file of the set is returned; index 0 is the single recording.
        return getURL(0);
    }

    /**
     * The time the recording starts, in milliseconds; 0 when not set.
     */
    public long getStartTime()
    {
        // A field of another type under "starttime" throws ClassCastException.
        UtcMsecType time = (UtcMsecType) getStruct().get(FIELD_START_TIME);
        return (time != null ? time.getValue() : 0);
    }
}
