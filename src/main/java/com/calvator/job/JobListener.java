package com.calvator.job;

import java.util.EventListener;

/**
 * Told of a job's state changes and progress.
 */
public interface JobListener extends EventListener {
    /**
     * Receives each state change and progress update of a job it was added to.
     */
    void jobEvent(JobEvent event);
}
