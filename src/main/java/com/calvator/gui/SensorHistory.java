package com.calvator.gui;

import java.util.Arrays;

/**
 * Fixed set of history durations in seconds, plus NONE for 0. TIMES must stay sorted ascending for
 * the binary search in getValue.
 */
public class SensorHistory extends TimeValue {
    private static final int[] TIMES = {
        300,        // 5 minutes
        900,        // 15 minutes
        1800,       // 30 minutes
        3600,       // 1 hour
        7200,       // 2 hours
        10800,      // 3 hours
        14400,      // 4 hours
        21600,      // 6 hours
        28800,      // 8 hours
        43200,      // 12 hours
        64800,      // 18 hours
        86400,      // 1 day
        172800,     // 2 days
        259200,     // 3 days
        345600,     // 4 days
        604800,     // 1 week
        1209600,    // 2 weeks
        2592000,    // 1 month
        5184000,    // 2 months
        7776000,    // 3 months
        10368000,   // 4 months
        15552000,   // 6 months
        23328000,  // 9 months
        31536000,   // 1 year
        47088000,  // 18 months
        63072000   // 2 years
    };
    
    private static final SensorHistory[] OBJECTS = new SensorHistory[TIMES.length];
    private static final SensorHistory NONE = new SensorHistory(0);
    
    static {
        for (int i = 0; i < TIMES.length; i++) {
            OBJECTS[i] = new SensorHistory(TIMES[i]);
        }
    }
    
    /**
     * 
     * @param maxHistory the maximum history in seconds
     * @return the history values up to the maximum
     */
    public static SensorHistory[] getValues(int maxHistory) {
        return getValues(maxHistory, false);
    }
    
    /**
     * @param maxHistory the maximum history in seconds
     * @param includeNone true to prepend the "none" value
     * @return the history values up to the maximum
     */
    public static SensorHistory[] getValues(int maxHistory, boolean includeNone) {
        // Find the largest index based on the max history
        int maxIndex = 0;
        // If maxHistory is below 300, maxIndex stays 0, so the 5-minute entry is still returned.
        // For example, maxHistory 4000 gives indexes 0 to 3, up to 1 hour.
        for (int i = TIMES.length - 1; i >= 0; i--) {
            if (TIMES[i] <= maxHistory) {
                maxIndex = i;
                break;
            }
        }
        
        // Pick the array to copy to
        SensorHistory[] rc = null;
        if (includeNone) {
            // One extra slot holds NONE in front of the shifted entries.
            rc = new SensorHistory[maxIndex + 2];
            rc[0] = NONE;
            for (int i = 1; i <= maxIndex + 1; i++) {
                rc[i] = OBJECTS[i - 1];
            }
        } else {
            rc = new SensorHistory[maxIndex + 1];
            for (int i = 0; i <= maxIndex; i++) {
                rc[i] = OBJECTS[i];
            }
        }
        return rc;
    }
    
    /**
     * @param secs the history in seconds
     * @return the matching history value
     */
    public static SensorHistory getValue(int secs) {
        // Zero or a negative value means none. Any positive value that is not in TIMES throws.
        if (secs > 0) {
            int index = Arrays.binarySearch(TIMES, secs);
            if (index < 0) {
                throw new IllegalArgumentException("Invalid sensor history value: " + secs);
            }
            return OBJECTS[index];
        } else {
            return NONE;
        }
    }
    
    public SensorHistory(int secs) {
        super(secs);
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString();
    }
}
