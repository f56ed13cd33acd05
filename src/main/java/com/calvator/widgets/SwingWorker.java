package com.calvator.widgets;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;

import com.calvator.threadsched.CancellableJob;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * An abstract class that you subclass to perform GUI-related work in a
 * pooled thread.
 *
 * You must invoke start() on the SwingWorker after creating it.
 */
public abstract class SwingWorker
    implements ThreadJob
{
    /**
     * Holds construct's value or exception; get() blocks until it is set.
     */
    private final FutureResult result = new FutureResult();
    private NBWindow _window;
	private CancellableJob _job;
    private Component _component;
    private Object _userObject;
	private long _delay;

    /** Compute the value to be returned by the <code>get</code> method. */
    protected abstract Object construct() throws Exception;

    /** Called on the event dispatching thread (not on the worker thread)
     *  after the <code>construct</code> method has returned.
     */
    protected abstract void finished();

    public SwingWorker() {
        initialize(null);
    }

    public SwingWorker(Component component) {
        initialize(component);
    }

	/**
	 * Delay in milliseconds before <code>construct</code> is run.
	 */
	public long getDelay() {
		return _delay;
	}
	
	/**
	 * Delay in milliseconds before <code>construct</code> is run.
	 */
	public void setDelay(long delay) {
		_delay = delay;
	}

    public Object getUserObject() {
        return _userObject;
    }
    
    public void setUserObject(Object obj) {
        _userObject = obj;
    }

    public Component getComponent() {
        return _component;
    }

    /**
     * Computes the value to be returned by the <code>get</code> method,
     * then schedules <code>finished</code> on the event dispatching thread.
     */
    public void doJob() {
        Callable function = new Callable() {
            public Object call() throws Exception {
				// The delay sleeps on the pool thread, never on the event thread.
				if (_delay > 0) {
					Thread.sleep(_delay);
				}
                return construct();
            }
        };

        final Runnable doFinished = new Runnable() {
            public void run() { finished(); }
        };

		// Runs construct on the pool thread and stores its result or exception; finished is queued
		// only after that.
		result.setter(function).run();

        SwingUtilities.invokeLater(doFinished);
    }

    public void start() {

        // The window is marked busy before scheduling; WorkerJob clears it on the event thread
        // however the job ends.
        if (_window != null) {
            _window.setBusy(true);
        }
        _job = new WorkerJob(this, _window);
		ThreadPool.getInstance().scheduleJob(_job);
    }
    
    /**
     * Replaces the component and window chosen at construction before starting.
     */
    public void start(Component component) {
        initialize(component);
        start();
    }

    /** Called to interrupt the soon-to-be-finished worker* */
    public synchronized void interrupt() {
		if (_job != null) {
			_job.cancel(true);
		}
        if (_window != null) {
            _window.setBusy(false);
        }
        // Records an InterruptedException as the result so isInterrupted and get report the cancel
        // even when construct never ran.
        result.setException(new InterruptedException());
    }

    public boolean isInterrupted() {
        // The result wraps the exception, so the cause is what shows an interrupt.
        InvocationTargetException e = result.getException();
        return (e != null && e.getCause() instanceof InterruptedException);
    }

    /**
     * Return the value created by the <code>construct</code> method.
     *
     * @return the value created by the <code>construct</code> method
     */
    public Object get() throws InterruptedException, InvocationTargetException {
        return result.get();
    }
    
    public InvocationTargetException getException() {
        return result.getException();
    }

    public boolean isReady() {
        return result.isReady();
    }
    
    public String getKey() {
        // Every worker uses the same empty key.
        return "";
    }

    /**
     * Looks for the nearest visible NBWindow from the component or its popup invoker; none means
     * no busy cursor.
     */
    private void initialize(Component component) {
        _component = component;
        if (component != null) {
            if (! (component instanceof NBWindow)) {
                component = GuiUtils.getPopupInvoker(component);
                component = SwingUtilities.getAncestorOfClass(NBWindow.class,
                                                              component);
            }
            while ((component != null) && !component.isVisible()) {
                // find first visible ancestor
                component = component.getParent();
            }
            if ((component != null) && (component instanceof NBWindow)) {
                _window = (NBWindow)component;
            }
        }
    }
    
    private static class WorkerJob
    	extends CancellableJob
    {
        private NBWindow _window;

    	public WorkerJob(ThreadJob job, NBWindow window) {
    		super(job);
            _window = window;
    	}

        public void doJob() {
        	try {
        		super.doJob();
        	}
        	finally {
                if (_window != null) {
                    Runnable runner =
                        new Runnable() {
                            public void run() {
                                _window.setBusy(false);
                            }
                        };
                    SwingUtilities.invokeLater(runner);
                }
        	}
        }
    }
}
