/*
 * Wraps a ThreadJob so that it runs at most once and can be cancelled before or during its run.
 * One atomic reference holds the whole state: null before start, the running Thread while doJob
 * executes, then one of two marker objects for finished or cancelled. doJob claims the job by
 * swapping null for the current thread, so a job cancelled first is skipped. cancel forwards to
 * the wrapped job when it is a CancellableThreadJob and may interrupt the recorded thread.
 */
package com.calvator.threadsched;

import java.util.concurrent.atomic.AtomicReference;

public class CancellableJob implements ThreadJob
{
    private AtomicReference runner = new AtomicReference(null);

    private static final Object DONE = new Object();

    private static final Object CANCELLED = new Object();

    private ThreadJob job;

    public CancellableJob(ThreadJob job)
    {
        this.job = job;
    }

    public boolean cancel(boolean mayInterruptIfRunning)
    {
        Object r = runner.get();
        if (r == DONE || r == CANCELLED) { return false; }

        if (job instanceof CancellableThreadJob)
        {
            ((CancellableThreadJob)job).cancel();
        }

        // Interrupts only another thread that is still recorded as the runner, and only if the
        // swap to CANCELLED wins; if the swap loses, the else branch still records CANCELLED.
        if (mayInterruptIfRunning && r != null
                && r instanceof Thread
                && r != Thread.currentThread()
                // If another thread is setting the runner to cancelled,
                // don't interrupt
                && runner.compareAndSet(r, CANCELLED))
        {
            ((Thread)r).interrupt();
        }
        else
        {
            runner.set(CANCELLED);
        }

        return true;
    }

    public boolean isCancelled()
    {
        return (runner.get() == CANCELLED);
    }

    public boolean isDone()
    {
        Object r = runner.get();
        return (r == DONE || r == CANCELLED);
    }

    protected void setCancelled()
    {
        runner.set(CANCELLED);
    }

    /**
     * Retries the swap to DONE but leaves an existing DONE or CANCELLED state alone, so a cancel
     * that lands during the run is still reported by isCancelled.
     */
    protected void setDone()
    {
        // Handle race between cancel and run
        for (;;)
        {
            Object r = runner.get();
            if (r == DONE || r == CANCELLED)
            {
                break; 
            }
            if (runner.compareAndSet(r, DONE))
            {
                break;
            }
        }
    }

    protected boolean setRunning()
    {
        // Succeeds only from the initial null state, which keeps a cancelled or finished job from
        // running again.
        return runner.compareAndSet(null, Thread.currentThread());
    }

    public void doJob()
    {
        if (setRunning())
        {
            try
            {
                job.doJob();
            }
            finally
            {
                setDone();
            }
        }
    }

    public String getKey()
    {
        return job.getKey();
    }
}
