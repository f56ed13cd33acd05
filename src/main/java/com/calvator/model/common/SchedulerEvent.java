/*
 * Carries one scheduler change as a change kind plus the affected entry, both fixed at
 * construction; the generic parameter lets each subclass narrow the entry to its own
 * SchedulerEntry subtype.
 */
package com.calvator.model.common;

import com.calvator.xfer.events.ServerEvent;

/**
 * Represents a change to the scheduler.
 */
public abstract class SchedulerEvent<Entry extends SchedulerEntry> extends ServerEvent {
    
    public enum Type { CREATE, DELETE, UPDATE, STATE};
    
    private Type _type;
    private Entry _entry;
    
    public SchedulerEvent(Type type, Entry entry) {
        _type = type;
        _entry = entry;
    }
    
    public Type getType() {
        return _type;
    }
    
    public Entry getEntry() {
        return _entry;
    }
    
    @Override
    public String toString() {
        return "type = " + _type + "; entry = " + _entry;
    }
}
