package com.calvator.gui;

import com.calvator.request.Requester;
import com.calvator.widgets.SwingWorker;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.EventListener;
import java.util.EventObject;

/**
 * This class allows a requester to be run in a background thread. When the
 * requester is done executing, the finished method is called on this object.
 * Additionally, a listner can be registered with this worker so that on
 * completion the <code>requestFinished</code> method is called. This method
 * provides the completed requester, and an optional exception that occurred.
 *
 */
public class RequesterWorker extends SwingWorker
{
	/** The requester to be executed. */
	private Requester _requester;
	/** The listener that is called when the process is complete, or null. */
	private Object _listener;

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 * @param req the requester to be executed.
	 */
	public RequesterWorker(Requester req)
	{
		this(req, (Listener) null);
	}

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 * @param req the requester to be executed.
	 * @param listener the listener to be notified when this is complete.
	 */
	public RequesterWorker(Requester req, Listener listener)
	{
		this(null, req, listener);
	}

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 * @param comp the component to disable as we load.
	 * @param req the requester to be executed.
	 * @param listener the listener to be notified when this is complete.
	 */
	public RequesterWorker(Component comp, Requester req, Listener listener)
	{
		super(comp);
		_requester = req;
		_listener = listener;
	}

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 * @param req the requester to be executed.
	 * @param listener the listener to be notified when this is complete.
	 */
	public RequesterWorker(Requester req, Listener2 listener)
	{
		this(null, req, listener);
	}

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 * @param comp the component to disable as we load.
	 * @param req the requester to be executed.
	 * @param listener the listener to be notified when this is complete.
	 */
	public RequesterWorker(Component comp, Requester req, Listener2 listener)
	{
		super(comp);
		_requester = req;
		_listener = listener;
	}

	/**
	 * Throws ClassCastException if the worker was built with the older Listener type.
	 */
	public Listener2 getListener() { return ((Listener2) _listener); }
	public void setListener(Listener2 listener) { _listener = listener; }

	/**
	 * This method returns the requester that is executing in this process.
	 *
	 * @return the requester.
	 */
	public Requester getRequester() { return (_requester); }

	/**
	 * This method is the background process that is used to perform the
	 * requester.
	 */
	protected Object construct() throws Exception
	{
		_requester.run();
		return (_requester);
	}

	/**
	 * This method is called when the requester run method has completed the
	 * execution.
	 */
	protected void finished()
	{
		try
		{
			get();
			// Runs after the background work, with null meaning construct returned normally.
			notifyListener(_requester, null);
		}
		catch (InvocationTargetException e)
		{
			// The wrapping exception is stripped so listeners see what the requester actually
			// threw.
			notifyListener(_requester, e.getTargetException());
		}
		catch (InterruptedException e)
		{
			notifyListener(_requester, e);
		}
	}

	/**
	 * This method is used to notify the listener (if any) that this request has
	 * completed processing.
	 *
	 * @param req the requester that has completed.
	 * @param exception the exception that occurred (if any).
	 */
	protected void notifyListener(Requester req, Throwable exception)
	{
		// Only one listener style is stored; a null listener matches neither branch and nothing is
		// notified.
		if (_listener instanceof Listener)
			((Listener) _listener).requestFinished(req, exception);
		else if (_listener instanceof Listener2)
			((Listener2) _listener).requestFinished(new Event(this, exception));
	}

	/**
	 * This interface is used by RequesterWorker to notify another component that
	 * a requester has finished.
	 *
	 */
	public static interface Listener extends EventListener
	{
		/**
		 * This method event is called when a requester has completed the run.
		 * Regardless of if the requester succeeded or failed, this method is
		 * always called. If the requester had an exception that occurred while it
		 * was running, it is passed as a parameter here. It is very important to
		 * note that not every exception that occurs is a fatal error of the
		 * network poller. The exception could simply be a network error. All
		 * exceptions passed into this method are usually non-fatal, but this
		 * cannot be counted on. Additionally, it is the <b>caller</b> of this
		 * listener that will handle any exceptions that occur. Requesters should
		 * not catch their own exceptions. This allows for interface-level services
		 * such as logging to be provided for all requesters. A standard way of
		 * handling and reporting exceptions thrown can be provided using a
		 * standard Requester listener. Additionally, the requester
		 * <code>isSuccess</code> method can be used to determine if the request
		 * completed sucessfully.
		 *
		 * @param req the requester that completed.
		 * @param exception the exception that occurred, or null.
		 */
		public void requestFinished(Requester req, Throwable exception);
	}

	public static class Event extends EventObject
	{
		/** The exception that occurred. */
		private Throwable _exception;

		public Event(RequesterWorker worker, Throwable exception)
		{
			super(worker);
			_exception = exception;
		}

		public boolean isInterrupted() { return (getWorker().isInterrupted()); }

		public boolean isSuccess()
		{
			// Success needs both no worker exception and the requester's own success flag.
			return ((_exception == null) && (getRequester().isSuccess()));
		}

		public RequesterWorker getWorker() { return ((RequesterWorker) getSource()); }

		public Requester getRequester() { return (getWorker()._requester); }

		public Throwable getThrowable() { return (_exception); }

		public Component getComponent() { return (getWorker().getComponent()); }

		public Object getUserObject() { return (getWorker().getUserObject()); }
	}

	/**
	 * This interface is used by RequesterWorker to notify another component that
	 * a requester has finished.
	 *
	 */
	public static interface Listener2 extends EventListener
	{
		/**
		 * This method is called after the requester is complete, no matter the
		 * outcome. The requester can be obtained from the event to have the results
		 * of the request. If there was an exception that occurred on the worker,
		 * then it is passed in. Otherwise, it will be null.
		 *
		 * @param ev the event.
		 * @see RequesterWorker.Event
		 */
		public void requestFinished(Event ev);
	}
}
