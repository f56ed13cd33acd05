/*
 * Carries one job notification whose source is the job: a state change, a progress update, or
 * completion with a throwable. Progress events report RUNNING with isProgress true, and failure
 * events report DONE, so listeners testing isDone also see failed runs.
 */
package com.calvator.job;

import java.util.EventObject;

public class JobEvent extends EventObject {

    private boolean _isProgress;
    private int _progress;
    private JobState _state;
    private Throwable _throwable;

    /**
     * Copies every field from ev but makes job the new source.
     */
    public JobEvent(Job job, JobEvent ev) {
        super(job);
        _isProgress = ev.isProgress();
        _progress = ev.getProgress();
        _state = ev.getState();
        _throwable = ev.getThrowable();
    }
    
    public JobEvent(Job job, int progress) {
        this(job, JobState.RUNNING);
        _isProgress = true;
        _progress = progress;
    }

    public JobEvent(Job job, JobState state) {
        super(job);
        _state = state;
    }

    public JobEvent(Job job, Throwable throwable) {
        super(job);
        _state = JobState.DONE;
        _throwable = throwable;
    }

    public Job getJob() {
        return (Job) this.getSource();
    }

    public Throwable getThrowable() {
        return _throwable;
    }

    public boolean isProgress() {
        return _isProgress;
    }

    public int getProgress() {
        return _progress;
    }

    public JobState getState() {
        return _state;
    }

    public boolean isWaiting() {
        return _state.isWaiting();
    }

    public boolean isRunning() {
        return _state.isRunning();
    }

    public boolean isCancelled() {
        return _state.isCancelled();
    }

    public boolean isDone() {
        return _state.isDone();
    }
    
    /**
     * A state-only event prints progress = 0, the field's default.
     */
    public String toString() {
        return "state = " + getState() + "; progress = " + getProgress();
    }
}
