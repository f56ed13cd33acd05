package com.calvator.gui;

import com.calvator.request.Requester;
import com.calvator.threadsched.ThreadPool;
import com.calvator.widgets.SwingWorker;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * This class allows a list of requesters to be executed in the background. The
 * method <code>add</code> is called in order to add requesters to the list to
 * execute. The method <code>start</code> is then called in order to begin the
 * execution of these requesters. The requesters are executed in a thread pool,
 * and are all executed. When all of them have completed, the
 * <code>requestListFinished</code> method is called on the listener, which
 * allows other processing to continue.
 *
 */
public class RequesterListWorker extends SwingWorker
{
	/** The array of requesters to execute. */
	private ArrayList _requesters;
	/** The listener that is called when the process is complete, or null. */
	private Listener _listener;
	/** Used to execute the tasks */
	private ThreadPool _threadPool;

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 */
	public RequesterListWorker(Listener listener)
	{
		this(null, listener);
	}

	/**
	 * This constructor allows a fully-functioning requester to be run.
	 *
	 */
	public RequesterListWorker(Component comp, Listener listener)
	{
		super(comp);
		_listener = listener;
		_requesters = new ArrayList();
		// At most 5 requesters run at once; the rest wait in the pool.
		_threadPool = new ThreadPool(5, "RequestListWorker");	/* Run 5 tasks at a time */
	}

	/**
	 * This method is used to add a requester to be executed.
	 *
	 */
	public void add(Requester req)
	{
		_requesters.add(req);
	}

	/**
	 * This method is the background process that is used to perform the
	 * requesters.
	 *
	 */
	protected Object construct() throws Exception
	{
		// Blocks this background thread until every requester has finished, so finished() only
		// ever sees the completed list.
		_threadPool.scheduleAndWait(_requesters);
		return (_requesters);
	}

	/**
	 * This method is called when the requester run method has completed the
	 * execution.
	 *
	 */
	protected void finished()
	{
		// The listener is always called exactly once, with null on normal completion, the
		// unwrapped cause when construct threw, or the interrupt itself.
		try
		{
			get();
			// The listener is not null-checked, so a worker built with a null listener fails here.
			_listener.requestListFinished(new Event(this, null));
		}
		catch (InvocationTargetException e)
		{
			_listener.requestListFinished(new Event(this, e.getTargetException()));
		}
		catch (InterruptedException e)
		{
			_listener.requestListFinished(new Event(this, e));
		}
	}

	/**
	 * This method allows an embedded internal class to access the requesters list
	 * directly.
	 *
	 */
	protected List getRequesters()
	{
		return (_requesters);
	}

	/**
	 * This interface is used by RequesterListWorker to notify the completion of
	 * the entire list of requesters.
	 *
	 */
	public static interface Listener extends EventListener
	{
		/**
		 * This method event is called when <i>all</i> of the requesters have
		 * completed the run. Regardless of the failures of individual requesters,
		 * this method is always called after all of the requesters have existed.
		 *
		 * @param ev the event object.
		 */
		public void requestListFinished(Event ev);
	}

	public static class Event extends EventObject
	{
		/** The exception that occurred, or null. */
		private Throwable _exception;

		public Event(RequesterListWorker worker, Throwable exception)
		{
			super(worker);
			_exception = exception;
		}

		public RequesterListWorker getWorker() {
			return ((RequesterListWorker) getSource());
		}

		public List getRequesters() { return getWorker().getRequesters(); }

		public Requester getRequester(int i) {
			// Indexes follow the order in which add was called.
			return ((Requester) getWorker()._requesters.get(i));
		}

		public boolean isInterrupted() { return getWorker().isInterrupted(); }

		public Throwable getThrowable() { return (_exception); }
	}
}
