/*
 * Routes each finished request to one of three overridable handlers, testing interruption before
 * success, so an interrupted request never reaches handleSuccess or handleError.
 */
package com.calvator.gui;

public class DefaultRequestWorkerListener implements RequesterWorker.Listener2 {
    public final void requestFinished(RequesterWorker.Event ev) {
        if (ev.isInterrupted()) {
            handleInterruption(ev);
        } else if (ev.isSuccess()){
            handleSuccess(ev);
        } else {
            handleError(ev);
        }
    }
    
    protected void handleInterruption(RequesterWorker.Event ev) {
        // Do nothing
    }
    
    protected void handleError(RequesterWorker.Event ev) {
        // Unless a subclass overrides this, errors are reported through RequesterErrorHandler.
        RequesterErrorHandler.error(ev);
    }
    
    protected void handleSuccess(RequesterWorker.Event ev) {
        // Do nothing
    }
}
