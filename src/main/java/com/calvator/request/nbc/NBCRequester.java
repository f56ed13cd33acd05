/*
 * Base for requests to the NBC server. The request helpers share the success flag ok, the server's
 * error text, the inherited problem and a stop flag. doGet, doGetObject and the two-argument
 * doPostObject send through doNbcRequest, which retries a failed connection, and decode a single
 * reply. The listener form of doPostObject and doPostObjectRaw instead read a stream of items
 * until stopped, handing each one to a listener. stopFeedback, called from another thread, ends
 * those loops before the next item is read.
 */
package com.calvator.request.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.request.Requester;
import com.calvator.util.StringUtil;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;
import com.calvator.xfer.settings.RequestContainer;
import com.calvator.xfer.settings.ResultContainer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;

/**
 * Base class for requesting objects from the NBC server.
 * The actual object may be null on error.
 **/

public abstract class NBCRequester extends Requester
{
	/**
	 * Number of attempts doNbcRequest makes before giving up on a connection failure.
	 */
	private static final int NUM_RETRIES_CANNOT_CONNECT = 3;

	/**
	 * doPostObjectRaw reads a header the length of TOKEN_BEGIN_IMAGE that must match it byte for
	 * byte, and skips a trailer the length of TOKEN_END_IMAGE without checking its content.
	 */
	protected static final byte[]
		TOKEN_BEGIN_IMAGE = StringUtil.toAscii("BEGIN IMAGE"),
		TOKEN_END_IMAGE = StringUtil.toAscii("END IMAGE"),
		TOKEN_BEGIN_AUDIO = StringUtil.toAscii("BEGIN AUDIO"),
		TOKEN_END_AUDIO = StringUtil.toAscii("END AUDIO"),
		TOKEN_END_SEQUENCE = StringUtil.toAscii("END SEQUENCE"),
		TOKEN_BEGIN_SGNTR = StringUtil.toAscii("BEGIN SGNTR"),
		TOKEN_END_SGNTR = StringUtil.toAscii("END SGNTR")
		;

	/**
	 * Shared default host used when a constructor is given null.
	 */
	private static Host nbcServer = null;

	public static void setNbcServer(Host host)
	{
		// A null host leaves the earlier default in place.
		if (host != null)
			nbcServer = host;
	}

	protected boolean ok = false;
	protected String errorMsgFromServer = null;
	protected boolean stopFeedback = false;

	protected RequestContainer args;

	public NBCRequester()
	{
		this(null);
	}

	public NBCRequester(Host nbcHost)
	{
		// Only a null host falls back to the static default, which stays null until setNbcServer
		// is called.
		super(nbcHost != null ? nbcHost : nbcServer);
	}

	public boolean wasSuccess()
	{
		return ok;
	}

	public boolean isSuccess()
	{
		return wasSuccess();
	}

	 /**
	  * If getting an error back from the NBC, this is the error message.
	  * Otherwise, the Exception's error message is returned.
	  * If no problem, return null.
	  */
	public String getProblemMessage ()
	{
		// Prefers the exception's message and falls back to the server text when that message is
		// null or empty. toString is used only when neither has text. Example: a problem whose
		// message is null plus server text "x" gives "x".
		if (errorMsgFromServer != null || problem != null)
		{
			String msg = null;
			if (problem != null)
			{
				msg = problem.getMessage();
				if (msg == null && errorMsgFromServer == null)
					msg = problem.toString();
			}
			if (msg == null || msg.length() == 0)	//no localized Exception message
				msg = errorMsgFromServer;

			return msg;
		}
		else
			return null;
	}

	/**
	 * If an error occurred, log it as error and return true.
	 */
	public boolean logError(Logger logger)
	{
		// Returns false both on success and when a failure has no message to log.
		boolean retVal = true;
		if (wasSuccess())
			retVal = false;
		else if (getProblemMessage() != null)
			logger.error(getProblemMessage());
		else if (getErrorMsgFromServer() != null)
			logger.error(getErrorMsgFromServer());
		else
			retVal = false;
		return retVal;
	}

	protected String convertToXml(Object object)
		throws IOException
	{
		return Encoder.staticToXml(object);
	}

	/**
	 * The result that comes back from the server should never be null, and
	 * if problem is not null or returnCode is not 0, the operation failed.
	 */
	protected boolean resultOk(ResultContainer rc)
	{
		// Requires a container with no problem and return code 0; any nonzero code fails.
		if (rc != null && rc.getProblem() == null && rc.getReturnCode() == 0)
			return true;
		return false;
	}

	/**
	 * Log the error if the operation failed.
	 */
	protected void logResultError(ResultContainer rc)
	{
		// The container's problem is stored only when its message is non-null. The NLS text is
		// translated with its arguments and logged as a warning.
		if (rc != null)
		{
			boolean didError = false;
			if (rc.getProblem() != null)
			{
				String msg = rc.getProblem().getMessage();
				if (msg != null)
				{
					LOG.warn(msg);
					didError = true;
					problem = rc.getProblem();
				}
			}
			String nlsError = rc.getNlsErrorMsg();
			if (nlsError != null)
			{
				errorMsgFromServer = NLS.getString(rc.getNlsErrorMsg(), rc.getMessageArgs());
				if (didError)
					LOG.warn(errorMsgFromServer);
				else
					LOG.warn(errorMsgFromServer);
			}
		}
	}

	protected String doGet(String page, String arguments)
	{
		// The cast holds because, with requestObject false, doNbcRequest returns the response text
		// or null.
		return (String)doNbcRequest(false, page, arguments, false);
	}

	protected Object doGetObject(String page, String arguments)
	{
		return doNbcRequest(false, page, arguments, true);
	}

	protected ResultContainer doPostObject(String page, RequestContainer args)
	{
		HttpResult result = null;

		try
		{
			// Goes through the retrying request; after all attempts fail it returns null with ok
			// false.
			result = doNbcRequest(true, page, convertToXml(args));
			if (result.cannotConnect())
				return null;

			// Read the result object
			Decoder dec = new Decoder();
			Object object = dec.readObject(result.getInputStream());
			ResultContainer rc = null;
			// A reply that is not a ResultContainer is treated as empty: the method returns null
			// and ok is left unchanged.
			if (object instanceof ResultContainer)
				rc = (ResultContainer)object;

			// Note the object that comes back should never be null
			if (rc == null)
			{
				// Unless we're logging out, then we don't want to print the warning
				BCApp app = (BCApp)BCApp.getInstance();
				// The empty-reply warning is suppressed while the application is logging out.
				if (!app.loggingOut())
					LOG.warn(NLS.getString("nbc.gotEmptyResult"));
			}
			else if (!resultOk(rc))
			{
				// The translated server message is stored before logResultError, which subclasses
				// may override.
				if (rc.getNlsErrorMsg() != null)
					errorMsgFromServer = NLS.getString(rc.getNlsErrorMsg(), rc.getMessageArgs());
				logResultError(rc); // Log the error msgs
				ok = false;
			}
			else
				ok = true;

			return rc;
		}
		catch (MalformedURLException e)
		{
			problem = e;
			ok = false;
			return null;
		}
		catch (Exception e)
		{
			String msg = e.getLocalizedMessage();
			if (msg != null)
				LOG.warn(msg, e);
			else
				LOG.warn(NLS.getString("requester.failed"), e);
			problem = e;
			ok = false;
			return null;
		}
		catch (Throwable t)
		{
			// rats, swallowed!
			LOG.warn(NLS.getString("requester.failed"), t);
			// Errors other than exceptions are logged, but ok and problem keep their previous
			// values.
			return null;
		}
		finally
		{
			if (result != null)
				result.close();
		}
	}

	public void stopFeedback()
	{
		stopFeedback = true;
	}

	public boolean isFeedbackStopped()
	{
		return stopFeedback;
	}

	public boolean doPostObjectRaw(String page, RequestContainer args, RawFeedbackListener listener)
	{
		return doPostObjectRaw(page, args, listener, false);
	}

	public boolean doPostObjectRaw(String page, RequestContainer args, RawFeedbackListener listener, boolean isNotifyInEventThread)
	{
		// Clears any earlier stop request so a reused requester reads again.
		stopFeedback = false;
		HttpResult result = null;

		try {
			result = doNbcRequest(true, page, convertToXml(args));
			if (result.cannotConnect())
				return false;

			InputStream in = result.getInputStream();
			// ok is set as soon as the stream opens; after that only an exception or a failed
			// close clears it.
			ok = true;

			DataInputStream rdr = new DataInputStream(in);
			byte[] tokenBuf = new byte[TOKEN_BEGIN_IMAGE.length];
			byte[] endBuf = new byte[TOKEN_END_IMAGE.length];
			boolean didReadAnything = false;

			// read on IO thread
			while (stopFeedback == false)
			{
				// Each frame is a header, an 8-byte timestamp, a 4-byte length, the payload and a
				// trailer. For example, a length of 100 gives header + 8 + 4 + 100 + trailer
				// bytes.
				rdr.readFully(tokenBuf);

				// stop if the header is not a valid token
				boolean foundToken = true;
				for (int i = 0; i < tokenBuf.length; i++)
					if (TOKEN_BEGIN_IMAGE[i] != tokenBuf[i])
					{
						foundToken = false;
						break;
					}
				// A header that does not match ends reading as if stopped, so ok stays true.
				if (!foundToken)
				{
					stopFeedback = true;
					break;
				}

				didReadAnything = true;

				long timestamp = rdr.readLong();
				int len = rdr.readInt();

				// len is taken from the stream as is; a negative value throws
				// NegativeArraySizeException, which the general catch records as a failure.
				byte[] buf = new byte[len];

				rdr.readFully(buf);
				rdr.readFully(endBuf);

				// notify the listener, on the event thread if requested
				fireRawFeedback(listener, buf, timestamp, isNotifyInEventThread);
			}
			try
			{
				rdr.close();
				if (didReadAnything == false && stopFeedback == false)
					ok = false;
			}
			catch (IOException e)
			{
				ok = false;
			}
		}
		catch (MalformedURLException e)
		{
			problem = e;
			ok = false;
		}
		catch (EOFException e)
		{
			//Got EOF.  OK.
			LOG.debug("got EOF");
		}
		catch (Exception e)
		{
			String msg = e.getLocalizedMessage();
			if (msg != null)
				LOG.warn(msg, e);
			else
				LOG.warn(NLS.getString("requester.failed"), e);
			problem = e;
			ok = false;
		}
		finally
		{
			if (result != null)
				result.close();
		}

		return ok;
	}

	protected void fireRawFeedback(RawFeedbackListener listener, byte[] buf, long timestamp, boolean isNotifyInEventThread)
	{
		// Event-thread delivery is queued and skips a null listener. Direct delivery finishes on
		// the reading thread before the next frame is read.
		if (isNotifyInEventThread)
			new FireRawFeedbackEvent(this, listener, buf, timestamp).start();
		else
			listener.rawFeedbackReceived(this, buf, timestamp);
	}

	/**
	 * If the request was not successful, GUI can be used to
	 * tell the user what happened.
	 */
	public String getErrorMsgFromServer()
	{
		return errorMsgFromServer;
	}

	protected void setErrorMsgFromServer(String msg)
	{
		errorMsgFromServer = msg;
	}

	protected void fireFeedback(FeedbackListener listener, Object event)
	{
		// Always queued on the Swing event thread, with this requester as the source.
		new FireFeedbackEvent(this, listener, event).start();
	}

	private Object doNbcRequest(boolean post, String page, String args, boolean requestObject)
	{
		HttpResult result = null;
		try {
			// Returns null on connection failure, with ok already cleared by the retry loop.
			result = doNbcRequest(post, page, args);
			if (result.cannotConnect())
				return null;

			if (requestObject)
			{
				Object obj = null;
				Decoder dec = new Decoder();
				obj = dec.readObject(result.getInputStream());
				// A decoded null clears ok, but a non-null object never sets ok to true.
				if (obj == null)
				{
					LOG.warn(NLS.getString("nbc.gotEmptyResult"));
					ok = false;
				}
				return obj;
			}
			else
				return result.getResultString();
		} catch (MalformedURLException e) {
			problem = e;
			ok = false;
			return null;
		} catch (Exception e) {
			LOG.warn(e.getLocalizedMessage(), e);
			problem = e;
			ok = false;
			return null;
		} finally {
			if (result != null)
				result.close();
		}
	}

	protected HttpResult doNbcRequest(boolean post, String page, String args)
		throws MalformedURLException
	{
		HttpResult result = null;
		// Every attempt that cannot connect is closed, the last one included, before it is
		// returned. Callers use it only to check cannotConnect, and then close it again in their
		// finally blocks.
		for (int i = 0; i < NUM_RETRIES_CANNOT_CONNECT; i++)
		{
			result = doRequest(post, page, args);
			if (!result.cannotConnect())
				return result;
			result.close();
		}
		LOG.warn(NLS.getString("requester.error.nbc"));
		// Reached only after every attempt failed to connect.
		ok = false;

		// DON'T CLOSE!!!
		return result;
	}

	protected ResultContainer doPostObject(String page, RequestContainer args, FeedbackListener listener)
	{
		stopFeedback = false;
		// Keeps the last request container in the shared field.
		this.args = args;
		ResultContainer rc = null;
		HttpResult result = null;

		try {
			// Unlike the other post helpers this one does not retry. It sends the container as a
			// serialized object body through ObjectHttpRequest rather than as text from
			// convertToXml.
			HttpHints hints = new HttpHints(createURL(page));
			hints.setMode(HttpHints.POST_MODE);
			hints.setTimeout(getTimeout());
			hints.setHttpRequest(new ObjectHttpRequest(args));

			result = Http.execute(hints);
			if (result.cannotConnect())
				return null;

			result.getInputStream();
			ok = true;

			ObjectInputStream ois = new Decoder().createObjectInputStream(
				result.getInputStream());

			// read on IO thread
			while (stopFeedback == false)
			{
				Object nextThing;
				// Reading ends on a null object, a stop request or the end of the stream. A
				// ResultContainer replaces rc and anything else goes to the listener, so if
				// several containers arrive only the last is returned.
				nextThing = ois.readObject();
				if (nextThing == null)
				{
					break;
				}
				else if (nextThing instanceof ResultContainer)
				{
					rc = (ResultContainer)nextThing;

					// A good container leaves ok as it is; a failed one clears it.
					if (!resultOk(rc))
					{
						if (rc.getNlsErrorMsg() != null)
							errorMsgFromServer = NLS.getString(rc.getNlsErrorMsg(), rc.getMessageArgs());
						logResultError(rc); // Log the error msgs
						ok = false;
					}
				}
				else
				{
					// switch to event thread for user callback
					fireFeedback(listener, nextThing);
				}
			}
			try
			{
				ois.close();
			}
			catch (IOException e)
			{
				//ignore
			}
			return rc;
		}
		catch (EOFException e)
		{
			// End of stream is the normal finish: returns the last container with ok unchanged.
			return rc;
		}
		catch (MalformedURLException e)
		{
			problem = e;
			ok = false;
			return rc;
		}
		catch (Exception e)
		{
			String msg = e.getLocalizedMessage();
			if (msg != null)
				LOG.warn(msg, e);
			else
				LOG.warn(NLS.getString("requester.failed"), e);
			problem = e;
			ok = false;
			return rc;
		}
		finally
		{
			if (result != null)
				result.close();
		}
	}
}
