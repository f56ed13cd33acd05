package com.calvator.threadsched;

/**
 * Told when a task scheduled on a {@link ThreadPool} has finished.
 */
public interface ThreadReply
{
    /**
     * @param job the task that finished.
     * @param success whether it finished (it is also true when the task threw).
     */
    void jobComplete(ThreadJob job, boolean success);
}
