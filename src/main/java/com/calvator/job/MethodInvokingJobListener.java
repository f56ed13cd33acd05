/*
 * Passes completion events to a handleJob method declared on the target object, found by
 * reflection on each event; cancelled jobs and events other than DONE are ignored.
 */
package com.calvator.job;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvokingJobListener implements JobListener {

    private Object _target;
    
    public MethodInvokingJobListener(Object target) {
        _target = target;
    }

    public void jobEvent(JobEvent ev) {
        
        Job job = ev.getJob();
        
        // Don't call handleJob if job is cancelled
        if (ev.isDone() && !job.isCancelled()) {
            try {
                Class clazz = _target.getClass();
                // The parameter must match the job's exact runtime class, and getDeclaredMethod
                // does not search superclasses of the target, so otherwise an Error follows.
                Method method = clazz.getDeclaredMethod("handleJob", job.getClass(), JobEvent.class);
                method.setAccessible(true);
                method.invoke(_target, job, ev);
            }
            catch (IllegalAccessException e) {
                // When AbstractJob.fireEvent calls this listener, such an Error is caught and
                // logged.
                throw new Error(e);
            }
            catch (InvocationTargetException e) {
                throw new Error(e);
            }
            catch (NoSuchMethodException e) {
                throw new Error(e);
            }

        }
    }
}
