/*
 * Reads a successful response body as a stream of serialized objects and hands that stream to
 * handleXmlResult, unless the constructor turned XML results off. Subclasses can also turn request
 * objects into XML text with objectToXml, which reuses one lazily created encoder.
 */
package com.calvator.request.nbc;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.xfer.Decoder;
import com.calvator.xfer.Encoder;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Base class of XML HTTP NBC requests.
 */
public abstract class AbstractXmlServerRequester extends AbstractServerRequester
{
	private boolean _isXmlResult;
	private Encoder _encoder;

	public AbstractXmlServerRequester(Host server, String page)
	{
		// Constructors without the flag default to expecting an XML result.
		this(server, page, true);
	}

	public AbstractXmlServerRequester(Host server, String page, boolean isXmlResult)
	{
		super(server, page);

		_isXmlResult = isXmlResult;
	}

	public AbstractXmlServerRequester(String page)
	{
		this(page, true);
	}

	public AbstractXmlServerRequester(String page, boolean isXmlResult)
	{
		super(page);

		_isXmlResult = isXmlResult;
	}

	protected final void handleHttpResult(HttpResult result)
		throws IOException
	{
		try {
			// With the flag off, the body is not read here and handleXmlResult is never called.
			if (_isXmlResult)
			{
				Decoder dec = new Decoder();
				ObjectInputStream ois = dec.createObjectInputStream(result.getInputStream());
				handleXmlResult(ois);
			}
		} catch (ClassNotFoundException ec) {
			// A missing class is rethrown as an Error, so it is not caught by run's IOException
			// handler.
			throw new Error("Class not found", ec);
		}
	}

	protected void handleXmlResult(ObjectInputStream ois)
		throws ClassNotFoundException, IOException
	{
	}

	protected String objectToXml(Object obj)
		throws IOException
	{
		if (_encoder == null)
			_encoder = new Encoder();

		return _encoder.toXml(obj);
	}
}
