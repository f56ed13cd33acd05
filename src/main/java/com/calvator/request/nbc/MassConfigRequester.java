/*
 * Posts a mass-configuration payload to the server under a request-type path and keeps the object
 * returned inside the final result container. Objects streamed before that container go to the
 * feedback listener. By default they are delivered on the Swing event thread, or directly on the
 * reading thread after setRunInvokeLater(false). The compressed path is used unless
 * setDoUncompressed(true) is called before run.
 */
package com.calvator.request.nbc;

import com.apc.isxc.util.Host;
import com.calvator.xfer.settings.MassConfigPayload;
import com.calvator.xfer.settings.RequestContainer;
import com.calvator.xfer.settings.ResultContainer;

public class MassConfigRequester
	extends NBCRequester
{
	private MassConfigPayload massConfigReq;
	private String requestType;

	//There is also an Object pay load type
	//This is the objectReturned
	private Object resultObject = null;

	private FeedbackListener listener;
	private boolean runInvokeLater;
	private boolean doUncompressed;

	public MassConfigRequester (Host nbcHost, MassConfigPayload mcRequest, String request, FeedbackListener panel)
	{
		super (nbcHost);
		massConfigReq = mcRequest;
		requestType = request;
		listener = panel;
		runInvokeLater =true;
		doUncompressed = false;	//default compress
	}

	public void run ()
	{
		// Starts false. doPostObject sets it true once a response stream opens, and false when a
		// container reports failure.
		ok = false;

		try
		{
			ResultContainer rc = null;
			RequestContainer request = new RequestContainer();
			request.setPayload (massConfigReq);
			request.addParm ("request", requestType);
			if (doUncompressed)
			{
				rc = doPostObject ("/nbc/MassConfig/" + requestType, request,
				                   listener);
			}
			else
			{
				rc = doPostObject ("/nbc/compress/MassConfig/" + requestType,
				                   request, listener);
			}
			// A null container covers both a failed connection and a stream that ended without
			// one, and both count as failure even if doPostObject had set ok.
			if (rc != null)
			{
				resultObject = rc.getReturnedObject();
			}
			else
			{
				ok = false;
			}
		}
		catch (Exception e)
		{
			// log what went wrong
			String errorMsg = e.getMessage ();
			if (errorMsg == null)
			{
				errorMsg = e.getClass ().getName ();
			}
			LOG.warn (errorMsg, e);
			ok = false;
			problem = e;
		}
	}

	/**
	 * Replaces the base logging: it stores the container's problem, where null clears an earlier
	 * one, and marks failure on a problem or an NLS error message without logging anything.
	 */
	protected void logResultError (ResultContainer rc)
	{
		if (rc != null)
		{
			problem = rc.getProblem();
			if (problem != null) ok = false;

			if (rc.getNlsErrorMsg() != null) ok = false;
		}
	}

	public String getRequestType ()
	{
		return requestType;
	}

	public Object getResultObject ()
	{
		return resultObject;
	}

	protected void fireFeedback (FeedbackListener listener, Object event)
	{
		if (runInvokeLater)
		{
			super.fireFeedback (listener, event);
		}
		else
		{
			// Direct delivery runs on the reading thread and needs a non-null listener, whereas
			// the event-thread path skips a null one.
			listener.feedbackReceived (this, event);
		}
	}

	public void setRunInvokeLater (boolean b) { runInvokeLater = b; }
	public MassConfigPayload getMassConfigReq () { return massConfigReq; }
	public void setDoUncompressed (boolean b) { doUncompressed = b; }
}
