/*
 * Wraps either a Runnable or a ThreadJob so that it counts down a shared latch when it finishes,
 * which lets a caller wait for a whole batch. Each constructor sets only one target; toString,
 * getKey and doJob use the ThreadJob when it is present and otherwise the Runnable.
 */
package com.calvator.threadsched;

import java.util.concurrent.CountDownLatch;

 class ParallelJob implements ThreadJob
 {
    private CountDownLatch _countDown;
    private ThreadJob _job;
    private Runnable _runner;

    public ParallelJob(Runnable runner,
                       CountDownLatch countDown)
    {
        _runner = runner;
        _countDown = countDown;
    }

    public ParallelJob(ThreadJob job,
                       CountDownLatch countDown)
    {
        _job = job;
        _countDown = countDown;
    }

    public String toString()
    {
        if (_job != null)
        {
            return _job.toString();
        }
        else
        {
            return _runner.toString();
        }
    }

    public void doJob()
    {
        try
        {
            if (_job != null)
            {
                _job.doJob();
            }
            else
            {
                _runner.run();
            }
        }
        finally
        {
            // Done in finally so that a task that throws still releases the waiting caller.
            _countDown.countDown();
        }
    }

    public String getKey()
    {
        if (_job != null)
        {
            return _job.getKey();
        }
        else
        {
            // A Runnable has no key of its own, so its class name serves as one.
            return _runner.getClass().getName();
        }
    }
}
