/*
 * Adapts a ThreadJob to Runnable for the executor. run raises the worker thread to the requested
 * priority, runs the job, then restores the old priority and notifies the listener, if one is set,
 * even when the job throws.
 */
package com.calvator.threadsched;

class Job implements Runnable
{
    private ThreadJob _job;
    private ThreadReply _listener;
    private int _priority;


    public Job(ThreadJob job, ThreadReply listener, int priority)
    {
        // Rejected here so that run and toString never meet a null job.
        if (job == null)
        {
            throw new IllegalArgumentException("ThreadJob is null");
        }
        _job = job;
        _listener = listener;
        _priority = priority;
    }

    public void run()
    {
        Thread thread = Thread.currentThread();
        int oldPriority = thread.getPriority();
        try
        {
            thread.setPriority(_priority);
            _job.doJob();
        }
        finally
        {
            // Put the thread back to its original priority
            thread.setPriority(oldPriority);
            if (_listener != null)
            {
                _listener.jobComplete(_job, true);
            }
        }
    }

    public String toString()
    {
        return _job.getKey();
    }
}
