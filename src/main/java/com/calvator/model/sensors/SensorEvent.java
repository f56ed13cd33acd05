/*
 * Holds a set of device ids for a server event. Ids can be added after construction and are read
 * back through getDeviceIds.
 */
package com.calvator.model.sensors;

import com.calvator.xfer.events.ServerEvent;

import java.util.HashSet;
import java.util.Set;

public class SensorEvent extends ServerEvent {
    private Set<String> _ids;

    public SensorEvent() {
        this(new HashSet<String>());
    }

    public SensorEvent(String id) {
        this(new HashSet<String>());
        add(id);
    }

    /**
     * Keeps the caller's set itself, not a copy, so later add calls also change that set.
     */
    public SensorEvent(Set<String> ids) {
        _ids = ids;
    }

    public void add(String id) {
        _ids.add(id);
    }

    public Iterable<String> getDeviceIds() {
        return _ids;
    }
}
