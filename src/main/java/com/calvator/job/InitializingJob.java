package com.calvator.job;

/**
 * A job that prepares itself when it is handed to a thread pool (see
 * {@link JobUtils#start}), on the caller's thread, before it is queued.
 */
public interface InitializingJob extends Job {
    /**
     * Called on the scheduling thread, before the job is queued and can run.
     */
    void aboutToSchedule();
}
