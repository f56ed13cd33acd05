/*
 * Runs one HTTP POST against a page on a server host and records the outcome in the inherited
 * requester state. run builds the hints from the page and lets subclasses adjust them through
 * decorateHttpHints. It then sends them with doRequest and passes a successful result to
 * handleHttpResult. Afterwards it stores the return code and, for any code other than 200, an
 * error read from the response body. The request counts as a success only when the code is 200 and
 * no problem was recorded.
 */
package com.calvator.request.nbc;

import com.apc.isxc.util.Host;
import com.calvator.gui.nbc.BCApp;
import com.calvator.net.url.HttpError;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.request.Requester;
import com.calvator.xfer.Decoder;

import java.io.IOException;
import java.net.MalformedURLException;

import org.springframework.util.Assert;

/**
 * Base class of all HTTP NBC requests.
 */
public abstract class AbstractServerRequester extends Requester
{
	private String _page;
	private HttpError _error;

	public AbstractServerRequester(Host server, String page)
	{
		super(server);

		// These checks run only after super(server) has already received the host, so a null
		// server still reaches the base constructor first.
		Assert.notNull(server);
		Assert.notNull(page);

		_page = page;
	}

	public AbstractServerRequester(String page)
	{
		// Falls back to the application's current server when no host is given.
		this(((BCApp)BCApp.getInstance()).getCurrentServer(), page);
	}

	/*
	 * Success only if the return code is 200 and there is no problem.
	 */
	public boolean isSuccess()
	{
		return getURLReturnCode() == 200 && getProblem() == null;
	}

	public HttpError getHttpError()
	{
		// On success _error is null, because it is only assigned when the code is not 200. On
		// failure this returns the decoded error if one was built, otherwise the base class's
		// error.
		if (isSuccess() || _error != null)
			return _error;
		else
			return super.getHttpError();
	}

	public final void run()
	{
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		HttpResult result = null;

		try {
			// Runs the request with this class's loader as the context loader; the finally block
			// restores the caller's loader, even after an IOException.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

			HttpHints hints = createHttpHints(_page);
			hints = decorateHttpHints(hints);
			result = doRequest(hints);

			// handleHttpResult runs before setURLReturnCode, so during handling getURLReturnCode
			// still shows the previous value.
			if (result.isSuccess())
				handleHttpResult(result);

			int rc = result.getURLReturnCode();
			setURLReturnCode(rc);
			if (rc != 200)
				_error = getError(result);

		} catch (IOException e) {
			setProblem(e);
		} finally {
			if (result != null)
				result.close();

			Thread.currentThread().setContextClassLoader(cl);
		}
	}

	/**
	 * If we get an error that's in the NLS format, return it.
	 */
	private HttpError getError(HttpResult result)
		throws IOException
	{
		// Returns null when the body string is null. A decodable body is taken as the server's own
		// HttpError. Any other body becomes a localized memo that names this class and the HTTP
		// code and its text.
		HttpError error = null;

		// Try and load an error out of the result
		String resultStr = result.getResultString();
		if (resultStr != null)
		{
			Decoder dec = new Decoder();
			if (dec.isDecodable(resultStr))
			{
				Object obj = dec.fromXml(resultStr);
				// A decodable body holding some other type throws ClassCastException here, and
				// that escapes run's IOException handler.
				error = (HttpError)obj;
			}
			else
			{
				UnresolvedMemo memo = new UnresolvedMemo(
					"requester.error",
					new Object[] { getClass().getName() },
					"requester.error.http",
					new Object[] { Integer.valueOf(result.getURLReturnCode()), result.getURLReturnCodeString() });
				error = new HttpError(memo);
			}
		}

		return error;
	}

	/**
	 * Empty by default; run calls it only when the result reports success.
	 */
	protected void handleHttpResult(HttpResult result)
		throws IOException
	{
	}

	/**
	 * Subclasses may add to or replace the hints before sending; the default returns them
	 * unchanged.
	 */
	protected HttpHints decorateHttpHints(HttpHints hints)
		throws IOException
	{
		return hints;
	}

	private HttpHints createHttpHints(String page)
		throws MalformedURLException
	{
		// The page is resolved against the host. A bad page throws MalformedURLException, which
		// run records as the problem because it is an IOException.
		HttpHints hints = new HttpHints(getHost().createURL(page));
		hints.setMode(HttpHints.POST_MODE);
		hints.setTimeout(getTimeout());

		return hints;
	}
}
