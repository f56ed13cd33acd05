/*
 * Gives callers a named pool that runs ThreadJobs or Runnables on worker threads from the
 * package's ThreadPoolExecutor. Scheduling methods adapt Runnables into ThreadJobs, wrap the work
 * in a Job carrying priority and listener, and hand it to the executor. A new pool registers
 * itself with ThreadManager for reporting, and waitForJobs or shutdown unregister it. getInstance
 * lazily creates a shared pool with a maximum of 25 workers.
 */
package com.calvator.threadsched;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class ThreadPool
{
    private static final int    DEFAULT_KEEP_ALIVE = 5 * 60 * 1000; // 5 min
    private static ThreadPool   _instance;

    private ThreadPoolExecutor  _executor = new ThreadPoolExecutor();
	private String _name;
        
    /**
     * Synchronized so that concurrent first calls create only one shared pool.
     */
    public static synchronized ThreadPool getInstance()
    {
        if (_instance == null)
        {
            _instance = new ThreadPool(25, "Main");
        }

        return _instance;
    }

    public ThreadPool()
    {
        this(10, "default");
    }
    
    public ThreadPool(int maxNumWorkers, String name)
    {

        _executor.setMaximumPoolSize(maxNumWorkers);
        setName(name);
        ThreadManager.register(this);
    }

    public String getName()
    {
        return _name;
    }
    
    public void setName(String name)
    {
        // The reported name gets a prefix, while worker threads take the bare name; for example
        // "Main" gives threads named "Main worker 0", "Main worker 1".
        _name = "ThreadPool - " + name;
        _executor.setName(name);
    }

    public int getWorkerCount()
    {
        return _executor.getPoolSize();
    }

    public int getMaximumWorkerCount()
    {
        return _executor.getMaximumPoolSize();
    }
  
    public void setMaximumWorkerCount(int max)
    {
        _executor.setMaximumPoolSize(max);
    }

    public int getIdleWorkerCount()
    {
        return _executor.getIdleWorkerCount();
    }

    public void setKeepAliveTime(int msecs)
    {
        _executor.setKeepAliveTime(msecs);
    }
      
    public void schedule(Runnable runnable) throws InterruptedException
    {
        schedule(createThreadJob(runnable));
    }
    
    public void scheduleJob(Runnable runnable)
    {
        scheduleJob(createThreadJob(runnable));
    }
    
    private ThreadJob createThreadJob(final Runnable runnable)
    {
        ThreadJob job = 
            new ThreadJob()
            {
                public void doJob()
                {
                    runnable.run();
                }
                public String getKey()
                {
                    // The adapter has a null key, so Job.toString returns null for such jobs.
                    return null;
                }
            };
        return job;
    }
    
    public void scheduleJob(ThreadJob job)
   {
       scheduleJob(job, null, Thread.NORM_PRIORITY);
   }

   public void scheduleJob(ThreadJob job, 
                           ThreadReply listener)
   {
       scheduleJob(job, listener, Thread.NORM_PRIORITY);
   }

   /**
    * Logs an interruption during hand-off instead of propagating it; schedule(ThreadJob) is the
    * variant that throws.
    */
   public void scheduleJob(ThreadJob aTask, 
                           ThreadReply listener, 
                           int priority)
    {
        try
        {
            _executor.execute(new Job(aTask, listener, priority));
        }
        catch(InterruptedException e)
        {
            error(e.getMessage(), e);
        }
    }

    public void schedule(ThreadJob job) throws InterruptedException
    {
        _executor.execute(new Job(job, null, Thread.NORM_PRIORITY));
    }

    public void cancelPendingJobs()
    {
        _executor.drain();
    }
    
    public void interruptAll()
    {
        _executor.interruptAll();
    }

    /**
     * Shutdown after processing all queued tasks and waits for them to
     * complete.
     * 
     * @throws InterruptedException
     */
    public void waitForJobs()
            throws InterruptedException
    {
        // Queued work still runs. The await then blocks until the workers have exited, and only
        // after that is the pool unregistered.
        _executor.shutdownAfterProcessingCurrentlyQueuedTasks();
        _executor.awaitTerminationAfterShutdown();
        
        ThreadManager.unregister(this);
    }
    
    public void shutdown()
    {
        _executor.shutdownNow();
        ThreadManager.unregister(this);
    }

    /**
     * Schedules every Runnable or ThreadJob in the collection and waits
     * until all of them have finished.
     */
    public void scheduleAndWait(Collection jobs)
        throws InterruptedException
    {
        // Each element counts the latch down once: scheduled ones when their ParallelJob finishes,
        // invalid ones right away. For example, three Runnables and one String give three
        // scheduled jobs and one immediate count-down, and await returns after the three runs.
        CountDownLatch countDown = new CountDownLatch(jobs.size());

        Iterator iter = jobs.iterator();
        while (iter.hasNext())
        {
            Object job = iter.next();
            // An object that is both Runnable and ThreadJob runs as a Runnable because this test
            // comes first.
            if (job instanceof Runnable)
            {
                schedule(new ParallelJob((Runnable)job, countDown));
            }
            else if (job instanceof ThreadJob)
            {
                schedule(new ParallelJob((ThreadJob)job, countDown));
            }
            else
            {
                countDown.countDown();
                error("Invalid job: " + job + ", " + job.getClass(), null);
            }
        }
        
        countDown.await();
    }

    private void error(String msg, Throwable exception)
    {
        // Logger for this file
        Logger log = Logger.getLogger(this.getClass());
        log.error(msg, exception);
    }
}
