/*
 * Wraps a GetImageRequester so an image fetch can run as a Callable on any thread and return the
 * image bytes.
 */
package com.calvator.request.nbc.image;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.parser.datatype.DataType;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Returns byte[] of an image sensor's image
 */
public class ImageCallable implements Callable<byte[]>
{
	private Host _host;
	private String _name;
	private DataType _value;

	public ImageCallable(Host host, String name, DataType value)
	{
		_host = host;
		_name = name;
		_value = value;
	}

	public byte[] call() throws Exception
	{
		final GetImageRequester req = new GetImageRequester(_host, _name, _value);
		req.run();
		// On failure the warning runs on the Swing event thread, and invokeAndWait blocks until it
		// finishes; the bytes are still returned afterwards, possibly null.
		if (!req.isSuccess())
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					RequesterErrorHandler.warn(req, null);
				}
			};
			SwingUtilities.invokeAndWait(r);
		}
		return req.getBytes();
	}
}
