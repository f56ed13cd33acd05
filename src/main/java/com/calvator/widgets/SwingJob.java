/*
 * Wraps a Job to run on the shared thread pool, optionally after a sleep. Every listener is
 * wrapped so that it receives its events on the event dispatch thread. Scheduling must begin on
 * that thread, and a busy indicator listener is attached then if a component is set.
 */
package com.calvator.widgets;

import com.calvator.job.DelegatingJob;
import com.calvator.job.Job;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.job.JobUtils;
import com.calvator.threadsched.ThreadPool;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * <p>Job events are delivered to listeners on the event dispatch thread,
 * via {@link SwingUtilities#invokeLater} when needed.
 */
public class SwingJob
	extends DelegatingJob
{
	private Component _component;
	private Object _userObject;
	/**
	 * Milliseconds to sleep in run before the wrapped job runs; zero or a negative value means no
	 * wait.
	 */
	private long _delay;
	
	public SwingJob(Runnable runnable) {
		this(JobUtils.createJob(runnable));
	}
	
	public SwingJob(Runnable runnable, Component component) {
		this(runnable);
		setComponent(component);
	}
	
	public SwingJob(Job job) {
		this(job, null);
	}

	public SwingJob(Job job, Component component) {
		super(job);
		setComponent(component);
	}

	public Component getComponent() {
		return _component;
	}

	public void setComponent(Component component) {
		_component = component;
	}

	public Object getUserObject() {
		return _userObject;
	}

	public void setUserObject(Object obj) {
		_userObject = obj;
	}
	
	public long getDelay() {
		return _delay;
	}
	
	public void setDelay(long delay) {
		_delay = delay;
	}

	public void start() {
		JobUtils.start(ThreadPool.getInstance(), this);
	}

	public void aboutToSchedule() {
		if (SwingUtilities.isEventDispatchThread()) {
			// The busy listener goes through addJobListener, so it also receives its events on the
			// event dispatch thread.
			if (_component != null)
				addJobListener(new BusyIndicatorJobListener(_component));
			super.aboutToSchedule();
		}
		else {
			throw new IllegalStateException("SwingJob must be started from the event thread");
		}
	}
	
	public void run() {
		if (_delay > 0) {
			try {
				// An interrupt during the sleep is swallowed, and the wrapped job still runs.
				Thread.sleep(_delay);
			}
			catch (InterruptedException ex) {
			}
		}
		super.run();
	}

	public void addJobListener(JobListener l) {
		getWrappedJob().addJobListener(new RunInEventDispatchListener(l));
	}

	public void removeJobListener(JobListener l) {
		// Removal finds the stored listener because a new wrapper equals the stored one when both
		// hold the same listener.
		getWrappedJob().removeJobListener(new RunInEventDispatchListener(l));
	}

	private class RunInEventDispatchListener
		implements JobListener
	{
		private JobListener _listener;

		public RunInEventDispatchListener(JobListener l) {
			_listener = l;
		}

		public void jobEvent(JobEvent event) {
			// A new event is built from this SwingJob and the original event, and that new event
			// is what the listener receives.
			final JobEvent newEvent = new JobEvent(SwingJob.this, event);
			if (SwingUtilities.isEventDispatchThread()) {
				_listener.jobEvent(newEvent);
			}
			else {
				Runnable r = new Runnable() {
					public void run() {
						_listener.jobEvent(newEvent);
					}
				};
				SwingUtilities.invokeLater(r);
			}
		}

        public boolean equals(Object obj) {
            if(obj instanceof RunInEventDispatchListener) {
                RunInEventDispatchListener other = (RunInEventDispatchListener)obj;
                return _listener == other._listener;
            } else {
                return false;
            }
        }
	}
}
