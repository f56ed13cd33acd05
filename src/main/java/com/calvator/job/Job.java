package com.calvator.job;

import java.util.concurrent.ExecutionException;

/**
 * A unit of work that runs once, on a thread pool or inline, and reports its state and
 * progress to its listeners. A job can be cancelled and awaited like a Future.
 */
public interface Job extends Runnable {

    /** Returns the id; a JobManager runs at most one job of an id at a time. */
    String getId();

    /** Returns the description shown for the job, or null. */
    String getDescription();

    /** Returns the group, by which jobs can be cancelled together. */
    String getGroup();

    /**
     * Sets the group that later cancellation by group matches on.
     */
    void setGroup(String group);

    /**
     * Cancels the job if it has not ended.
     * @return false if the job had already ended or been cancelled.
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * True only if cancel ended the job; a cancelled job is also done.
     */
    boolean isCancelled();

    /** Returns whether the job has ended, normally, by a failure or by being cancelled. */
    boolean isDone();

    /**
     * Waits until the job has ended.
     * @throws ExecutionException if the job failed.
     * @throws java.util.concurrent.CancellationException if the job was cancelled.
     */
    void await() throws InterruptedException, ExecutionException;

    JobState getState();

    /** Returns the progress in percent, if the progress is not indeterminate. */
    int getProgress();

    /**
     * While true, getProgress carries no percentage.
     */
    boolean isProgressIndeterminate();

    void addJobListener(JobListener l);

    void removeJobListener(JobListener l);

    /**
     * Lists the listeners currently added.
     */
    JobListener[] getJobListeners();
}
