package com.calvator.parser.variable;

import com.calvator.parser.datatype.UtcMsecListType;

/**
 * The camera pictures captured for an alert: one JPEG file per picture, with each picture's
 * capture time in the "capturetimes" list.
 */
public class NbJPEGSeqFileSet extends NbFileSet
{
    private static final String FIELD_CAPTURE_TIMES = "capturetimes";

    /**
     * The capture time of the picture with the given index, in milliseconds; 0 when the set holds
     * no time for it.
     */
    public long getCaptureTime(int index)
    {
        // Without a capturetimes list, every index reads 0.
        UtcMsecListType times = (UtcMsecListType) getStruct().get(FIELD_CAPTURE_TIMES);
        // Only the upper bound is checked, so a negative index is passed on to times.get.
        if (times != null && index < times.size()) {
            return times.get(index).getValue();
        }
        return 0;
    }
}
