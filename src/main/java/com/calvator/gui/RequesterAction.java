/*
 * Base action that runs a Requester on a RequesterWorker and receives the result itself. An
 * interrupted request is dropped. A request counts as successful only when no throwable was raised
 * and the requester reports success; every other case goes to handleError.
 */
package com.calvator.gui;

import com.calvator.request.Requester;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

public abstract class RequesterAction extends NBAction implements RequesterWorker.Listener2 {
    public RequesterAction(String name) {
        super(name);
    }

    public final void requestFinished(RequesterWorker.Event ev) {
        if (!ev.isInterrupted()) {
            Throwable exception = ev.getThrowable();
            Requester req = ev.getRequester();
            if ((exception == null) && (req.isSuccess())) {
                handleRequest(ev);
            } else {
                handleError(req, exception);
            }
        }
    }

    protected void runRequest(ActionEvent ev, Requester req) {
        runRequest(ev, req, null);
    }
    
    /**
     * The user object is set on the worker before start, so it is in place before the request
     * runs.
     */
    protected void runRequest(ActionEvent ev, Requester req, Object userObject) {
        RequesterWorker worker = new RequesterWorker(getComponent(ev), req, this);
        worker.setUserObject(userObject);
        worker.start();
    }

    protected void handleError(Requester req, Throwable exception) {
        RequesterErrorHandler.error(req, exception);
    }

    protected void handleRequest(RequesterWorker.Event ev) {
        // Do nothing
    }
}
