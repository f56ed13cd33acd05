/*
 * Cancels the job, passing true, when an NBDialog event reports the dialog was cancelled; other
 * events are ignored.
 */
package com.calvator.widgets;

import com.calvator.job.Job;

public class CancelJobDialogListener implements NBDialog.Listener {

    private Job _job;
    
    public CancelJobDialogListener(final Job job) {
        _job = job;
    }

    public void nbDialogEvent(NBDialog.Event ev) {
        if(ev.isCancelled()) {
            _job.cancel(true);
        }
    }
}
