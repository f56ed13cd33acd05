package com.calvator.widgets;

import com.calvator.job.Job;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;

/**
 * To use, just add an instance of this class to any job that you want
 * displayed in the dialog box.
 */
public class ProgressMonitorJobListener
	implements JobListener
{
	private ProgressMonitor _monitor;

	public ProgressMonitorJobListener(ProgressMonitor monitor) {
		_monitor = monitor;
	}

	public void jobEvent(JobEvent ev) {
		Job job = ev.getJob();

		if (ev.isProgress()) {
			setProgress(job, ev.getProgress());
		}
		else if (ev.isWaiting()) {
			// Only a ProgressDialog has a delayed pop-up to arm while the job waits.
			if (_monitor instanceof ProgressDialog) {
				((ProgressDialog) _monitor).start();
			}
		}
		else if (ev.isRunning()) {
			if (job.isProgressIndeterminate()) {
				ProgressUtils.setIndeterminate(_monitor, true);
			}
		}
		else if (ev.isDone()) {
			if (job.isProgressIndeterminate()) {
				ProgressUtils.setIndeterminate(_monitor, false);
			}

			// Make sure the monitor reaches completion
			if (!job.isCancelled() && job.getProgress() < 100) {
				ProgressUtils.setProgress(_monitor, 100);
			}
		}
	}

	private void setProgress(Job job, int value) {
		// Values from an indeterminate job are ignored so they cannot fight the animation.
		if (!job.isProgressIndeterminate()) {
			ProgressUtils.setProgress(_monitor, value);
		}
	}
}
