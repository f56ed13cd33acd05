/*
 * Lists the lifecycle states a job reports; toString returns a translated label looked up through
 * NLS by a per-state key, not the constant name.
 */
package com.calvator.job;

import com.calvator.nls.NLS;

public enum JobState {
    IDLE, WAITING, RUNNING, CANCELLED, DONE;

    public boolean isIdle() {
        return IDLE.equals(this);
    }

    public boolean isRunning() {
        return RUNNING.equals(this);
    }

    public boolean isWaiting() {
        return WAITING.equals(this);
    }

    public boolean isCancelled() {
        return CANCELLED.equals(this);
    }

    public boolean isDone() {
        return DONE.equals(this);
    }

    /**
     * Because of this override, string concatenation of a state, as in JobEvent.toString, shows
     * the translated label.
     */
    public String toString() {
        switch (this) {
        case IDLE:
            return NLS.tr("jobState.idle");
        case WAITING:
            return NLS.tr("jobState.waiting");
        case RUNNING:
            return NLS.tr("jobState.running");
        case CANCELLED:
            return NLS.tr("jobState.cancelled");
        case DONE:
            return NLS.tr("jobState.done");
        default:
            throw new IllegalArgumentException("Invalid JobState: " + this);
        }
    }
}
