/*
 * Fetches the raw bytes of one image sensor's image. decorateHttpHints sends the sensor name plus
 * the type and string form of the given value, and handleHttpResult keeps the unparsed response
 * body for getBytes.
 */
package com.calvator.request.nbc.image;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.datatype.DataType;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

/**
 * Get an image sensor's image
 */
public class GetImageRequester extends AbstractServerRequester
{
	private String _name;
	private DataType _value;
	private byte[] _bytes;

	public GetImageRequester(Host host, String name, DataType value)
	{
		super(host, "/nbc/image/get");
		_name = name;
		_value = value;
	}
	/**
	 * Null until handleHttpResult has stored a response.
	 */
	public byte[] getBytes()
	{
		return _bytes;
	}

	protected void handleHttpResult(HttpResult result) throws IOException
	{
		_bytes = result.getResult();
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);
		hints.addParameter("name", _name);
		hints.addParameter("type", _value.getType());
		hints.addParameter("value", _value.getStringValue());
		return hints;
	}
}
