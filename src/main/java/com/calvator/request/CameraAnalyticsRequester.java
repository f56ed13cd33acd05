package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.parser.variable.NbCamera;

/**
 * CameraAnalyticsRequester is a class that subclasses Requester. It sends
 * a camera event request to the appliance as an HTTP GET of the form:
 * <pre>
 * /cgi-bin/nbUPNPEventCGI?camid=3
 * </pre>
 */
public class CameraAnalyticsRequester extends Requester
{
	private String _page;
	private boolean _result;

	/**
	 * Public constructor
	 */
	public CameraAnalyticsRequester(Host host, NbCamera camera)
	{
		super(host);
		// The page is built once, here; later changes to the camera do not affect the request.
		_page = getConfigURL(camera);
		_result = false;
	}
	
	/**
	 * @param camera the NbCamera object.
	 * 
	 * @return the web page URI portion for the Config click button.
	 */
	public static String getConfigURL(NbCamera camera)
	{
		StringBuffer buf = new StringBuffer();

		buf.append("/cgi-bin/nbUPNPEventCGI?camid=");
		buf.append(camera.getId());
		
		return buf.toString();
	}

	/**
	 * Returns true if the request returned a successful result. run() must
	 * have been called before calling this function.
	 * @return true if the request succeeded; false otherwise.
	 */
	public boolean isSuccess()
	{
		return _result;
	}

	public void run()
	{
		HttpResult result = null;

		// Only a non-null result with a success status sets the flag; a failed run leaves it false
		// and never resets an earlier true.
		result = doRequest(_page);
		if( result != null && result.isSuccess())
			_result = true;
	}
}
