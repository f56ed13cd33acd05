package com.calvator.util;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A group of named preference values. A value is a string, a list of strings or a nested
 * map (for example the settings kept for one appliance); numbers and flags are kept as
 * their string form. Every change is reported to the property change listeners.
 */
public class PreferencesMap {
    protected final Map<String, Object> _values = new TreeMap<String, Object>();
    protected final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

    /**
     * @return the string stored under key, or def if there is none.
     */
    public synchronized String get(String key, String def) {
        Object value = _values.get(key);
        // A key that holds a list or a nested map reads as absent here and gives def.
        return (value instanceof String) ? (String) value : def;
    }

    /**
     * Stores the string under key; a null value removes the key.
     */
    public void put(String key, String value) {
        Object old;
        synchronized (this) {
            old = (value == null) ? _values.remove(key) : _values.put(key, value);
        }
        // The event fires after the lock is released, so listeners run outside this map's lock and
        // may call back into it. PropertyChangeSupport sends nothing when old and new are equal
        // and not null, so storing the same string again reports no change.
        _changes.firePropertyChange(key, old, value);
    }

    public int getInt(String key, int def) {
        try {
            String value = get(key, null);
            // Text that does not parse, such as "12a" or a number beyond the int range, gives def.
            return (value == null) ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    public long getLong(String key, long def) {
        try {
            String value = get(key, null);
            return (value == null) ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void putLong(String key, long value) {
        put(key, Long.toString(value));
    }

    public boolean getBoolean(String key, boolean def) {
        String value = get(key, null);
        // Any stored text other than "true" in any case reads as false, not as def.
        return (value == null) ? def : Boolean.valueOf(value).booleanValue();
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    /**
     * @return the list stored under key; an empty one is stored first if there is none.
     *         Changes to the returned list are kept.
     */
    public synchronized List getList(String key) {
        Object value = _values.get(key);
        if (!(value instanceof List)) {
            value = new ArrayList();
            // The empty list is stored without any change event, and so is the empty map in
            // getMap.
            _values.put(key, value);
        }
        return (List) value;
    }

    /**
     * Stores a copy of the list under key.
     */
    public void putList(String key, List list) {
        Object old;
        synchronized (this) {
            // The map keeps its own copy, but the event reports the caller's list as the new
            // value.
            old = _values.put(key, new ArrayList(list));
        }
        _changes.firePropertyChange(key, old, list);
    }

    /**
     * @return the map stored under key; an empty one is stored first if there is none.
     */
    public synchronized PreferencesMap getMap(String key) {
        Object value = _values.get(key);
        if (!(value instanceof PreferencesMap)) {
            value = new PreferencesMap();
            _values.put(key, value);
        }
        return (PreferencesMap) value;
    }

    public synchronized boolean containsKey(String key) {
        return _values.containsKey(key);
    }

    public void remove(String key) {
        Object old;
        synchronized (this) {
            old = _values.remove(key);
        }
        _changes.firePropertyChange(key, old, null);
    }
}
