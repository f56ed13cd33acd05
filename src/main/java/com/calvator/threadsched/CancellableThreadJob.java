package com.calvator.threadsched;

/**
 * A task that can be told to stop its work, as {@link CancellableJob#cancel} does.
 */
public interface CancellableThreadJob extends ThreadJob
{
    /**
     * Asks the job to stop; the job decides how doJob notices.
     */
    void cancel();
}
