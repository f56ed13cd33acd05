package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.UInt32Type;

import java.util.List;

public class NbWirelessSensorCnf extends Variable {

    private static final String FIELD_DISCOVER = "discover";
    private static final String FIELD_EXCLUDE = "exclude";
    private static final String FIELD_TIMEOUT = "timeout";

    /**
     * Return the wireless discovery mode
     * @return wireless discovery mode
     */
    public int getDiscoveryMode() {
        // This reads with getInt, while the setter writes an unsigned 32-bit value.
        return getStruct().getInt(FIELD_DISCOVER);
    }

    /**
     * Set the wireless discovery mode
     * @param dmode wireless discovery mode
     */
    public void setDiscoveryMode(int dmode) {
        getStruct().setUInt32(FIELD_DISCOVER, dmode);
    }

    /**
     * The the exclude list for the wireless discovery
     * @return the list of serial numbers to exclude
     */
    public String[] getExcludeList() {
        StringListType str = (StringListType) getStruct().get(FIELD_EXCLUDE);
        // Throws a NullPointerException when no exclude list has been set.
        return str.toStringArray();
    }

    /**
     * Set the exclude list for wireless discovery
     * @param list the list of serials to exclude
     */
    public void setExcludeList(List list) {
        // The capacity is the list size; each element is stored as its toString(), so a null
        // element throws.
        StringListType str = new StringListType(list.size());
        for (int i = 0; i < list.size(); i++) {
            str.add(new StringType(list.get(i).toString()));
        }
        getStruct().put(FIELD_EXCLUDE, str);
    }

    /**
     * Return the wireless discovery timeout value in seconds.
     * @return discovery timeout in seconds, default is 600.
     */
    public int getTimeOut() {
        UInt32Type val = (UInt32Type)getStruct().get(FIELD_TIMEOUT);
        // A missing timeout falls back to 600 seconds.
        return val != null ? val.intValue() : 600;
    }

    /**
     * Set the discovery timeout value, in seconds
     * @param seconds  discovery timeout in seconds
     */
    public void setTimeout(int seconds) {
        getStruct().setUInt32(FIELD_TIMEOUT, seconds);
    }
}
