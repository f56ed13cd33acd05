/*
 * Runs a Requester as a SwingJob and routes its outcome. When given a target, the constructor uses
 * reflection to look up a handleRequest method and, if present, a handleRequestError method, each
 * taking this job and the requester; one of them is called when the job finishes without being
 * cancelled. A default error listener is added in aboutToSchedule rather than in the constructor,
 * so setUseDefaultErrorHandler(false) takes effect only if it is called before the job is
 * scheduled.
 */
package com.calvator.gui;

import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.request.Requester;
import com.calvator.widgets.SwingJob;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RequestJob extends SwingJob
{
    private Requester _req;
    private boolean _useDefaultErrorHandler;

    public RequestJob(Requester req)
    {
        this(req, null, null);
    }

    public RequestJob(Requester req, Component component)
    {
        this(req, component, null);
    }

    public RequestJob(Requester req, Component component, Object target)
    {
        super(req, component);
        _req = req;
        // Default error handling is on unless turned off before scheduling.
        setUseDefaultErrorHandler(true);
        if ( target != null )
        {
            addJobListener(new MethodJobListener(_req, target));
        }
    }

    public void setUseDefaultErrorHandler(boolean v)
    {
        _useDefaultErrorHandler = v;
    }

    public void aboutToSchedule()
    {
        super.aboutToSchedule();
        if ( _useDefaultErrorHandler )
        {
            addJobListener(new RequestErrorJobListener(_req, true));
        }
    }

    /**
     * Bridges job events to methods on the target; both methods are resolved once, at
     * construction.
     */
    private static class MethodJobListener implements JobListener
    {
        private Requester _req;
        private Object _target;
        private Method _success;
        private Method _error;

        public MethodJobListener(Requester req, Object target)
        {
            _req = req;
            _target = target;

            try
            {
                _success = getMethod
                (
                    target,
                    "handleRequest",
                    RequestJob.class,
                    req.getClass()
                );
            }
            catch ( NoSuchMethodException e )
            {
                // A target without handleRequest is rejected at once with an Error, so the problem
                // shows when the job is built rather than when it finishes.
                throw new Error(e);
            }

            try
            {
                _error = getMethod
                (
                    target,
                    "handleRequestError",
                    RequestJob.class,
                    req.getClass()
                );
            }
            catch ( NoSuchMethodException e )
            {
                // ignore //

                // don't complain, thats okay. we just won't call a specific
                // error handling method. the default error handler will do
                // it for us.
            }
        }

        /**
         * Searches the target's class first, then each superclass in turn, so the most derived
         * declaration wins; once Object has been checked, the last NoSuchMethodException is
         * rethrown.
         */
        private Method getMethod(Object target, String name, Class ... parameterTypes)
            throws NoSuchMethodException
        {
            Class clazz = target.getClass();
            while ( true )
            {
                try
                {
                    return getMethod(clazz, name, parameterTypes);
                }
                catch ( NoSuchMethodException e )
                {
                    // try the parent class; rethrow once no parent class is left //
                    clazz = clazz.getSuperclass();
                    if ( clazz == null )
                    {
                        throw e;
                    }
                }
            }
        }

        private Method getMethod(Class clazz, String name, Class ... parameterTypes)
            throws NoSuchMethodException
        {
            Method method;

            // getDeclaredMethod needs the exact parameter types, so a handler whose second
            // parameter is a supertype of the requester's runtime class is not found.
            method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true); // so we can call protected and private methods without throwing an exception //

            return method;
        }

        public void jobEvent(JobEvent ev)
        {
            RequestJob job = (RequestJob)ev.getJob();
            // The requester decides the branch: on success handleRequest is called, otherwise
            // handleRequestError if it exists, and nothing if it does not.
            if ( ev.isDone() && !job.isCancelled() )
            {
                try
                {
                    if ( _req.isSuccess() )
                    {
                        _success.invoke(_target, job, _req);
                    }
                    else
                    {
                        if ( _error != null )
                        {
                            _error.invoke(_target, job, _req);
                        }
                    }
                }
                catch ( IllegalAccessException e )
                {
                    throw new Error(e); // this shouldn't happen //
                }
                catch ( InvocationTargetException e )
                {
                    // An exception thrown inside a handler arrives wrapped and is reported for
                    // this requester instead of propagating out of the listener.
                    RequesterErrorHandler.error(_req, e);
                }
            }
        }
    }

}
