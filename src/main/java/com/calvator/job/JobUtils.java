package com.calvator.job;

import com.calvator.threadsched.ThreadPool;

public abstract class JobUtils {

    public static Job createJob(Runnable runnable) {
        return new RunnableJob(runnable);
    }

    public static JobManager createJobManager() {
        return new JobManager(ThreadPool.getInstance());
    }

    /**
     * Convenience method for starting a job on the specified thread pool. If the
     * job previously ran, a new instance of the job should be scheduled.
     */
    public static void start(ThreadPool pool, Job job) {

        // Initialization runs before the WAITING event and before the job is queued.
        if (job instanceof InitializingJob) {
            ((InitializingJob) job).aboutToSchedule();
        }

        JobListener[] listeners = job.getJobListeners();
        try {
            for (JobListener l : listeners) {
                // The WAITING event goes only to listeners registered on this call and does not
                // change the job's stored state.
                l.jobEvent(new JobEvent(job, JobState.WAITING));
            }
            pool.schedule(job);
        } catch (InterruptedException e) {
            // If scheduling is interrupted, the job is cancelled, so its listeners still see it
            // end.
            job.cancel(true);
        }
    }

    private static class RunnableJob extends AbstractJob {

        private Runnable _runnable;

        public RunnableJob(Runnable runnable) {
            _runnable = runnable;
            setId(createId(runnable.getClass().getName()));
            // Each wrapped runnable gets its own group, so cancelGroup affects only that job.
            setGroup(getId());
            setDescription(getId());
        }

        protected void doJob() {
            _runnable.run();
        }
    }
}
