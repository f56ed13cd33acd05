package com.calvator.threadsched;

/**
 * A task run by a {@link ThreadPool}.
 */
public interface ThreadJob
{
    /** Does the work, on a worker thread of the pool. */
    void doJob();

    /** Returns a key naming the task, e.g. the URL it fetches. */
    String getKey();
}
