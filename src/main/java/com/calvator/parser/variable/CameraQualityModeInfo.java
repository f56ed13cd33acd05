package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

/**
 * Holds the maxrate and typsize arrays used for determining maximum rate and typical size
 * per resolution and quality mode.
 */
public class CameraQualityModeInfo {
    private StructType _struct;

    /**
     * The struct holds one list per quality, under the keys "maxrate_<quality>" and
     * "typsize_<quality>". The mode indexes into that list.
     */
    CameraQualityModeInfo(StructType struct) {
        _struct = struct;
    }

    /**
     * Get the maximum rate for the given resolution and quality mode.
     */
    public double getMaximumRate(int quality, int mode) {
        // For example, quality 2 reads the list under "maxrate_2", and mode selects its element.
        StringListType list = (StringListType)_struct.get("maxrate_" + quality);
        String rate = list.get(mode).getValue();
        try {
            // Text that is not a number yields 10 rather than an exception.
            return Double.parseDouble(rate);
        } catch (NumberFormatException e) {
            // Default when the value can't be parsed.
            return 10;
        }
    }
    
    /**
     * Get the typical size for the given resolution and quality mode.
     */
    public int getTypicalSize(int quality, int mode) {
        StringListType list = (StringListType)_struct.get("typsize_" + quality);
        String size = list.get(mode).getValue();
        try {
            // Text that is not an integer also falls back to 10.
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            // Default when the value can't be parsed.
            return 10;
        }
    }
}
