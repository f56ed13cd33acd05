/*
 * Wraps another Job and forwards identity, group, state, progress, cancellation, waiting and
 * listener calls to it, so the wrapped job holds all real state and this wrapper keeps only the
 * reference. aboutToSchedule reaches the wrapped job only when it is an InitializingJob, and run
 * skips the wrapped job once it reports cancelled.
 */
package com.calvator.job;

import java.util.concurrent.ExecutionException;

public abstract class DelegatingJob implements InitializingJob {

    private Job _job;
    
    public DelegatingJob(Job job) {
        _job = job;
    }
    
    public Job getWrappedJob() {
        return _job;
    }
    
    public void aboutToSchedule() {
        if (_job instanceof InitializingJob) {
            ((InitializingJob)_job).aboutToSchedule();
        }
    }
    
    /**
     * A cancel issued before the pool gets to this wrapper is seen through the wrapped job's
     * isCancelled, so the wrapped run is not entered in that case.
     */
    public void run() {
        // In the unlikely case that a job is cancelled before getting a chance to run,
        // it will be cancelled prior to run() being called
        // Therefore, only run the job if not cancelled
        if (!isCancelled()) {
            _job.run();
        }
    }
    
    public String getId() {
        return _job.getId();
    }
    
    public String getDescription() {
        return _job.getDescription();
    }
    
    public String getGroup() {
        return _job.getGroup();
    }    
    
    public void setGroup(String group) {
        _job.setGroup(group);
    }
    
    public boolean cancel(boolean mayInterruptIfRunning) {
        return _job.cancel(mayInterruptIfRunning);
    }
    
    public boolean isCancelled() {
        return _job.isCancelled();
    }
    
    public boolean isDone() {
        return _job.isDone();
    }
    
    public void await() throws InterruptedException, ExecutionException {
        _job.await();
    }
    
    public JobState getState() {
        return _job.getState();
    }
    
    public int getProgress() {
        return _job.getProgress();
    }
    
    public boolean isProgressIndeterminate() {
        return _job.isProgressIndeterminate();
    }
    
    /**
     * Listeners are registered on the wrapped job itself, because this wrapper keeps no listener
     * list of its own.
     */
    public void addJobListener(JobListener l) {
        _job.addJobListener(l);
    }
    
    public void removeJobListener(JobListener l) {
        _job.removeJobListener(l);
    }
    
    public JobListener[] getJobListeners() {
        return _job.getJobListeners();
    }
}
