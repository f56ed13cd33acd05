package com.calvator.job;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Base job whose lifecycle is driven by one FutureTask, so run, cancel, isCancelled, isDone and
 * await all agree on a single outcome. Subclasses supply doJob and must set an id and group before
 * the job runs.
 */
public abstract class AbstractJob implements Job {

    protected final Logger log = Logger.getLogger(getClass());

    private static final AtomicInteger _nextId = new AtomicInteger();

    /**
     * Ids are unique within this class loader because the counter is shared by every subclass; for
     * example, two calls with prefix "a" give "a0" and "a1".
     */
    protected static String createId(String prefix) {
        return prefix + _nextId.getAndIncrement();
    }
    
    private AtomicReference<JobState> _state;
    private AtomicInteger _progress;
    /**
     * Guards against firing the cancel event twice: once from cancel() and again from
     * JobFuture.done().
     */
    private AtomicBoolean _hasRunCancelEvent;
    private FutureTask<Object> _future;
    private String _id;
    private String _description;
    private String _group;
    private boolean _indeterminate;
    private ConcurrentLinkedQueue<JobListener> _listeners;

    public AbstractJob() {
        this(true);
    }
    
    public AbstractJob(boolean indeterminate) {
        _state = new AtomicReference<JobState>(JobState.WAITING);
        _progress = new AtomicInteger();
        _listeners = new ConcurrentLinkedQueue<JobListener>();
        _indeterminate = indeterminate;
        // The future is created once per instance, so a job can run only one time; later run()
        // calls on a finished FutureTask do nothing.
        _future = new JobFuture(new JobCallable());
        _hasRunCancelEvent = new AtomicBoolean();
    }
    
    private class JobCallable implements Callable<Object> {
        
        public Object call() throws Exception {
            // Checked here rather than in the constructor so that subclasses can set id and group
            // after super() returns.
            Assert.notNull(getId(), "ID must not be null");
            Assert.notNull(getGroup(), "Group must not be null");
            
            setState(JobState.RUNNING);
            fireEvent(new JobEvent(AbstractJob.this, JobState.RUNNING));
            
            if (log.isDebugEnabled()) {
                String desc = getDescription();
                if (desc != null) {
                    log.debug(getId() + " job for [" + desc + "] started");
                }
                else {
                    log.debug(getId() + " job started");
                }
            }
            
            // In the unlikely case that a job is cancelled before getting a chance to run,
            // it will be cancelled prior to run() being called
            // Therefore, only run doJob if not cancelled. If it is cancelled, we still call
            // JobFuture.done() where cancelled is handled
            if (!isCancelled()) {
                doJob();
            }
            
            return null;
        }
    }
    
    private class JobFuture extends FutureTask<Object> {
        
        public JobFuture(JobCallable callable) {
            super(callable);
        }
        
        /**
         * FutureTask calls this exactly once, after normal completion, failure or cancellation,
         * including cancellation before the job ever ran.
         */
        @Override
        protected void done() {
            Throwable throwable = null;
            
            try {
                // The task is already complete at this point, so get() returns without blocking
                // and only sorts the outcome.
                await();
            }
            catch (CancellationException e) {
                // will be handled by isCancelled
            }
            catch (ExecutionException e) {
                throwable = e;
            }
            catch (InterruptedException e) {
                throwable = e;
            }

            // Do not move the JobCallable.call() doJob call into this method
            // because AbstractJob.this.done is called for all jobs, even those
            // that were cancelled prior to being scheduled/run. Whereas doJob is
            // not - doJob should only be called for jobs that actually ran            
            
            try {
                if (isCancelled()) {
                    // if the job was cancelled, notify listeners
                    // but don't treat as an exception
                    fireCancelEvent();                    
                }
            }
            finally {
                // The subclass hook runs before the DONE state and event, even if firing the
                // cancel event throws.
                AbstractJob.this.done();
            }

            // A cancelled job ends in DONE, not CANCELLED, once this line runs, and listeners also
            // get a DONE event after the CANCELLED one.
            setState(JobState.DONE);

            if (throwable != null) {
                fireEvent(new JobEvent(AbstractJob.this, throwable));
            }
            else {
                fireEvent(new JobEvent(AbstractJob.this, JobState.DONE));
            }

            if (log.isDebugEnabled()) {
                String desc = getDescription();
                if (desc != null) {
                    log.debug(getId() + " job for [" + desc + "] completed");
                }
                else {
                    log.debug(getId() + " job completed");
                }
            }    
        }
    }

    public void addJobListener(JobListener l) {
        _listeners.add(l);
    }
    
    public void removeJobListener(JobListener l) {
        _listeners.remove(l);
    }
    
    public JobListener[] getJobListeners() {
        return _listeners.toArray(new JobListener[_listeners.size()]);
    }

    public String getId() {
        return _id;
    }
    
    public void setId(String v) {
        _id = v;
    }
    
    public String getGroup() {
        return _group;
    }
    
    public void setGroup(String v) {
        _group = v;
    }
    
    public String getDescription() {
        return _description;
    }
    
    /** Optional description used for log messages and currently running jobs display */
    public void setDescription(String v) {
        _description = v;
    }
    
    /**
     * Final so that every execution goes through the FutureTask and its done() callback.
     */
    public final void run() {
        _future.run();
    }
    
    protected abstract void doJob() throws Exception;
    
    protected void done() {
        // intentionally empty
    }
    
    public boolean cancel(boolean mayInterruptIfRunning) {
        // FutureTask returns false if the task has already completed or been cancelled, so no
        // event is fired then.
        boolean rc = _future.cancel(mayInterruptIfRunning);
        if (rc) {
            fireCancelEvent();
        }
        return rc;
    }
    
    private void fireCancelEvent() {
        // determine if we won the event cancel race
        if (_hasRunCancelEvent.compareAndSet(false, true)) {
            if (log.isDebugEnabled()) {
                String desc = getDescription();
                if (desc != null) {
                    log.debug(getId() + " job for [" + desc + "] cancelled");
                }
                else {
                    log.debug(getId() + " job cancelled");
                }
            }
                    
            setState(JobState.CANCELLED);
            fireEvent(new JobEvent(this, JobState.CANCELLED));
        }        
    }
    
    public final boolean isCancelled() {
        return _future.isCancelled();
    }

    public final boolean isDone() {
        return _future.isDone();
    }

    public void await() throws InterruptedException, ExecutionException {
        _future.get();
    }

    public JobState getState() {
        return _state.get();
    }
    
    /**
     * Derived jobs can use this method to set progress
     * to a value between 0 and the specified total inclusive.
     * 
     * Derived jobs that are not indeterminate, must call this method.
     * 
     * @param step current step, must be between 0 and total inclusive
     * @param total total steps
     * @throws IllegalArgumentException if the resulting percentage is out of range
     * @throws IllegalArgumentException if isProgressIndeterminate returns true
     */ 
    protected void setProgress(int step, int total) {
        // The fraction is truncated, not rounded; for example, step 2 of total 3 gives 66. A total
        // of 0 gives NaN or infinity, and the cast then yields 0 or Integer.MAX_VALUE.
        double percent = (double) step / (double) total;
        setProgress((int) (percent * 100));
    }
    
    /**
     * Derived jobs that are not indeterminate must call this method.
     * 
     * @param v value between 0 and 100
     * @throws IllegalArgumentException if isProgressIndeterminate returns true
     */
    protected void setProgress(int v) {
        if (isProgressIndeterminate()) {
            throw new IllegalArgumentException("Cannot set progress for indeterminate job");
        }
        if (v < 0 || v > 100) {
            throw new IllegalArgumentException("Progress value must be between 0 and 100 inclusive");
        }

        // Listeners are notified only when the value actually changes, so repeated equal updates
        // are silent.
        if (_progress.getAndSet(v) != v) {
            fireEvent(new JobEvent(this, v));
        }
    }
    
    /**
     * If !isProgressIndeterminate, the value is interpreted as the
     * progress percentage, with a value between 0 and 100. 
     */
    public int getProgress() {
        return _progress.get();
    }
    
    /**
     * If true, derived jobs must not call setProgress
     * and getProgress must not be called.
     */
    public boolean isProgressIndeterminate() {
        return _indeterminate;
    }

    private void setState(JobState state) {
        _state.set(state);
    }
    
    /**
     * Listener failures are logged and swallowed, so one faulty listener cannot stop the others or
     * the job lifecycle.
     */
    protected void fireEvent(JobEvent event) {
        for (JobListener l : _listeners) {
            try {
                l.jobEvent(event);
            }
            catch (Throwable e) {
                log.error("Uncaught exception running job [" + event.getJob().getId() + "] listener", e);
            }
        }
    }
    
    /**
     * Equality and hash use only the id, and both throw NullPointerException while the id is
     * unset.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof Job) {
            Job other = (Job) obj;
            return getId().equals(other.getId());
        }
        return false;
    }
    
    public int hashCode() {
        return getId().hashCode();
    }
    
    public String toString() {
        String desc = getDescription();
        return (desc != null) ? desc : getId();
    }
}
