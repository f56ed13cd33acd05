package com.calvator.gui;

import com.calvator.nls.NLS;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * A number of seconds with a localized label built once in the constructor. The unit lengths are
 * fixed at 30-day months and 365-day years.
 */
public class TimeValue implements Comparable {
    /**
     * The shared NumberFormat is not synchronized; building TimeValues on several threads at once
     * could corrupt it.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
    
    static {
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }
    
    private int _secs;
    private String _strValue;

    /**
     * Creates a time value with the given seconds.
     * @param secs the number of seconds
     */
    public TimeValue(int secs) {
        _secs = secs;
        _strValue = getStringValue();
    }
    
    /**
     * Returns a standard string value for the given number of seconds. 
     * @return the string value
     */
    private String getStringValue() {
        StringBuffer sb = new StringBuffer();
        
        int temp = _secs;

        // Append the years
        if (temp >= 31536000) {
            // Each unit step removes the whole multiple of that unit. For example, 90061 seconds
            // gives "1 day 1 hour 1 minute", and the leftover second is dropped.
            int years = (temp / 31536000) * 31536000;
            sb.append(getStringValue(years));
            temp -= years;
        }

        // Append the months
        if (temp >= 2592000) {
            int months = (temp / 2592000) * 2592000;
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(getStringValue(months));
            temp -= months;
        }

        // Append the days
        if (temp >= 86400) {
            int days = (temp / 86400) * 86400;
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(getStringValue(days));
            temp -= days;
        }
    
        // Append the hours
        if (temp >= 3600) {
            int hours = (temp / 3600) * 3600;
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(getStringValue(hours));
            temp -= hours;
        }
    
        // Append the minutes
        if (temp >= 60) {
            int minutes = (temp / 60) * 60;
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(getStringValue(minutes));
            temp -= minutes;
        }

        // Append the seconds
        if ((temp >= 0) && (sb.length() == 0)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(getStringValue(temp));
        }
            
        return sb.toString();
    }
    
    /**
     * Returns a standard string value for the given number of seconds. 
     * @return the string value
     */
    private String getStringValue(int seconds) {
        if (seconds == 0) {
            return NLS.getString("generic.none");
        } else if (seconds < 60) {
            return NLS.getString("timeValue.seconds", new Integer(seconds));
        } else if (seconds < 3600) {
            return format("timeValue.minutes", seconds / 60.0);
        } else if (seconds < 86400) {
            return format("timeValue.hours", seconds / 3600.0);
        } else if (seconds < 2592000) {
            return format("timeValue.days", seconds / 86400.0);
        } else if (seconds < 31536000) {
            return format("timeValue.months", seconds / 2592000.0);
        } else {
            return format("timeValue.years", seconds / 31536000.0);
        }
    }
    
    /**
     * Formats the number.
     * @param key the NLS key
     * @param value the value
     * @return the formatted value
     */
    private String format(String key, double value) {
        String result = NUMBER_FORMAT.format(value);
        try {
            // Formatting and then parsing rounds the value to 2 decimals before it is passed to
            // the message. For example, 5400/3600 = 1.5 hours.
            return NLS.getString(key, NUMBER_FORMAT.parse(result));
        } catch (ParseException e) {
            return NLS.getString(key, new Double(value));
        }
    }
    
    /**
     * @return the secs
     */
    public int getSeconds() {
        return _secs;
    }
    
    public long getMilliSeconds() {
        return ((long)_secs) * 1000;
    }
    
    public int compareTo(Object obj) {
        TimeValue item = (TimeValue)obj;
        // Subtraction is safe from overflow only while both values stay non-negative ints. Objects
        // that are not TimeValues throw ClassCastException.
        return this._secs - item._secs;
    }
    
    /**
     * @return the string value
     */
    public String toString() {
        return _strValue;
    }

    public boolean equals(Object obj) {
        // Exact class equality means a SensorHistory never equals a SensorGraphHistory with the
        // same seconds. hashCode is not overridden to match.
        if ((obj == null) || (!obj.getClass().equals(getClass()))) {
            return false;
        }
        
        TimeValue value = (TimeValue)obj;
        return _secs == value._secs;
    }
}
