package com.calvator.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time (such as an alert's start or a device's last contact) shown as a date
 * and time string, and sorted by time. Display mode 1 shows a 12-hour clock, mode 2 a
 * 24-hour clock, mode 0 the locale's date and time. A time of 0 or less means none and
 * shows as an empty string.
 */
public class UptimeString implements Comparable<UptimeString> {
    /**
     * Milliseconds since the epoch; a value of 0 or less means no time.
     */
    private long _time;
    private int _mode;

    public UptimeString(long timeInMillis) {
        this(timeInMillis, 0);
    }

    public UptimeString(long timeInMillis, int displayMode) {
        _time = timeInMillis;
        _mode = displayMode;
    }

    public void setDisplayMode(int displayMode) {
        _mode = displayMode;
    }

    public void setDate(long timeInMillis) {
        _time = timeInMillis;
    }

    public long getTimeInMillis() {
        return _time;
    }

    public int compareTo(UptimeString other) {
        // Compares the raw millis, so a time of 0 or less, shown as empty, sorts before any real
        // time.
        return Long.compare(_time, other._time);
    }

    public String toString() {
        if (_time <= 0) {
            return "";
        }
        Date date = new Date(_time);
        DateFormat time;
        if (_mode == 1) {
            time = new SimpleDateFormat("hh:mm:ss a");
        } else if (_mode == 2) {
            time = new SimpleDateFormat("HH:mm:ss");
        } else {
            // Each call clones the shared format, because a DateFormat holds mutable state and is
            // not thread-safe.
            return ((DateFormat) NBConstants.DATE_TIME_FORMAT.clone()).format(date);
        }
        return ((DateFormat) NBConstants.DATE_FORMAT.clone()).format(date) + ' ' + time.format(date);
    }
}
