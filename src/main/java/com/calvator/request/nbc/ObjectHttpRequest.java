/*
 * Request body that writes one object through the encoder's object stream, labelled
 * application/xml and reporting a length of -1.
 */
package com.calvator.request.nbc;

import com.calvator.net.url.HttpRequest;
import com.calvator.xfer.Encoder;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

class ObjectHttpRequest
	implements HttpRequest
{
	private Object _arg;

	public ObjectHttpRequest(Object arg)
	{
		_arg = arg;
	}

	public String getContentType()
	{
		return "application/xml";
	}

	public int getContentLength()
	{
		return -1;
	}

	public void write(OutputStream out)
		throws IOException
	{
		Encoder enc = new Encoder();
		ObjectOutputStream oos = enc.createObjectOutputStream(out);
		oos.writeObject(_arg);
		// Flushes but leaves the output stream open, since the caller owns it.
		oos.flush();
	}
}
