package com.calvator.model.common;

import com.apc.botzware.interfaces.nbVarBoolean;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.calvator.job.JobState;

import org.quartz.Trigger;

/**
 * Base class for nbSchedulerEntry objects.
 */
public abstract class SchedulerEntry extends PersistentImpl {
    
    public static final String CLASS_PATH        = "/nbSchedulerEntry";
    public static final String SLOT_ENABLED    = "enabled";
    
    // One impact from storing job state as a property is that job state will
    // not be persisted before shutdown.
    private JobState _state = JobState.IDLE;
    
    public SchedulerEntry() {
        // The value starts out as a UINT32 of 0.
        setValue(VarUtils.makeUInt32(0));
    }
    
    public abstract String getJobGroup();
    
    public abstract SchedulerEvent createEvent(SchedulerEvent.Type type);
    
    /** @return The name of the JobBean to use for jobs that correspond to this
     * SchedulerEntry. */
    public abstract String getJobBeanName();
    
    public abstract Trigger createTrigger();
    
    /**
     * @return The unique identifier of the job corresponding to this scheduler 
     */
    public String getJobId() {
        // The id is the job group and the entry id joined by one space, so entry 7 in group
        // "report" gives "report 7".
        return getJobGroup() + " " + getId();
    }
    
    public boolean isEnabled() {
        // An entry with no "enabled" slot counts as disabled.
        boolean result = false;
        nbVarValue data = null;
        data = get(SLOT_ENABLED);
        if( null != data ) {
            // The slot is cast to a boolean variable, so a non-boolean value stored under
            // "enabled" throws ClassCastException.
            result = ((nbVarBoolean)data).getValue();
        }
        return result;
    }
    
    public void setEnabled( boolean v ) {
        put(SLOT_ENABLED, VarUtils.makeBoolean(v));
    }
    
    public JobState getJobState() {
        return _state;
    }
    
    public void setJobState(JobState v) {
        // Any finished state is stored as IDLE, so getJobState never returns a done state.
        _state = v.isDone() ? JobState.IDLE : v;
    }
    
    @Override
    public SchedulerEntry clone() {
        // The cast holds because the override keeps the runtime class of this entry.
        return (SchedulerEntry)super.clone();
    }

}
