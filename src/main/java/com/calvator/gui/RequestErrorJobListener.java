/*
 * Reports the outcome of a finished job through RequesterErrorHandler, as an error or a warning
 * depending on the flag given at construction, and ignores events for unfinished or cancelled
 * jobs.
 */
package com.calvator.gui;

import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.request.Requester;

public class RequestErrorJobListener implements JobListener
{
    private Requester _req;
    private boolean _error;

    public RequestErrorJobListener(Requester req, boolean error)
    {
        _req = req;
        _error = error;
    }

    public void jobEvent(JobEvent ev)
    {
        if ( ev.isDone() && !ev.getJob().isCancelled() )
        {
            if ( _error )
            {
                RequesterErrorHandler.error(_req, ev.getThrowable());
            }
            else
            {
                RequesterErrorHandler.warn(_req, ev.getThrowable());
            }
        }
    }
}
