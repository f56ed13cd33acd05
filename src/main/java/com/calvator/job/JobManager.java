package com.calvator.job;

import com.calvator.threadsched.ThreadPool;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

/** 
 * Provides a basic container for managing jobs. Can be used to cancel all jobs.
 * NOTE: The ideal use for this class is to manage jobs within a limited scope.
 * Don't use this as a global job manager.
 */
public class JobManager {

    protected final Logger log = Logger.getLogger(getClass());

    private ThreadPool _threadPool;
    private JobListener _jobListener;
    /**
     * Keyed by job id; an entry exists only from start or run until the job's DONE event.
     */
    private ConcurrentMap<String, Job> _jobs;

    public JobManager() {
        this(null);
    }
    
    public JobManager(ThreadPool threadPool) {
        _jobs = new ConcurrentHashMap<String, Job>();
        _jobListener = new JobHandler();
        _threadPool = threadPool;
    }
    
    public void setThreadPool(ThreadPool threadPool) {
        _threadPool = threadPool;
    }
    
    public Job getJob(String id) {
        return _jobs.get(id);
    }

    public Job start(Job job) {
        // putIfAbsent makes starting a job with the same id at most once, even when callers race;
        // a duplicate id returns the job already queued.
        Job jobInQueue = _jobs.putIfAbsent(job.getId(), job);
        
        if (jobInQueue != null) {
            if (log.isDebugEnabled()) {
                log.debug("Job [" + jobInQueue + "] already running");
            }
        }
        else {
            jobInQueue = job;
            // The handler is attached before scheduling so that the DONE event always removes the
            // entry; otherwise a finished id would block later starts.
            jobInQueue.addJobListener(_jobListener);
            JobUtils.start(_threadPool, job);
        }
        
        return jobInQueue;
    }

    /**
     * Unlike start, this method blocks until the job is done.
     */
    public void run(Job job) throws InterruptedException, ExecutionException {
        Job jobInQueue = _jobs.putIfAbsent(job.getId(), job);
        
        if (jobInQueue != null) {
            if (log.isDebugEnabled()) {
                log.debug("Job [" + jobInQueue + "] already running");
            }            
            // A duplicate id waits for the job already queued instead of running the new instance,
            // and rethrows that job's failure.
            jobInQueue.await();
        }
        else {
            jobInQueue = job;
            jobInQueue.addJobListener(_jobListener);
            jobInQueue.run();
        }
    }
    
    /**
     * Cancels the specified job id
     * 
     * @param jobId the job id to cancel
     * @param mayInterruptIfRunning true if the thread executing this
     *        job should be interrupted; otherwise, in-progress tasks are allowed
     *        to complete
     */
    public void cancel(String jobId, boolean mayInterruptIfRunning) {
        Job job = _jobs.get(jobId);
        if (job != null) {
            job.cancel(mayInterruptIfRunning);
        }
    }

    public void cancelGroup(String group, boolean mayInterruptIfRunning) {
        for (Job job : _jobs.values()) {
            // group is the receiver, so a null group throws, while jobs whose group is null are
            // simply skipped.
            if (group.equals(job.getGroup())) {
                job.cancel(mayInterruptIfRunning);
            }
        }
    }
    
    /** Cancels all active or pending jobs in this job manager */
    public void cancelAll(boolean mayInterruptIfRunning) {
        for (Job job : _jobs.values()) {
            job.cancel(mayInterruptIfRunning);
        }
    }
    
    /**
     * Cleans up on DONE only; because a cancelled AbstractJob also ends with a DONE event,
     * cancelled ids are removed as well.
     */
    private class JobHandler implements JobListener {
        public void jobEvent(JobEvent event) {
            Job job = event.getJob();
            if (event.isDone()) {
                _jobs.remove(job.getId());
            }
        }
    }
}
