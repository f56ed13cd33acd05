/*
 * A SensorHistory whose text puts the localized "time.ago" string after the duration, separated by
 * a space.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

public class SensorGraphHistory extends SensorHistory {
    public SensorGraphHistory(int secs) {
        super(secs);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return super.toString() + " " + NLS.getString("time.ago");
    }
}
