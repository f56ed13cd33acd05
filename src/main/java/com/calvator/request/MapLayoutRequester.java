/*
 * Fetches a map's layout by requesting the nbClickMap path with the map id and resolution. It
 * parses the body into the variable set and exposes the NbMapLayout from it. The XML query is
 * empty because run sends its own URL instead of the inherited query.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.variable.NbMapLayout;
import com.calvator.parser.variable.Variable;

public class MapLayoutRequester extends VariableSetRequester
{
	String _mapId;
	int _xres;
	int _yres;

	/**
	 * A resolution of 0 by 0 is passed when none is given.
	 */
	public MapLayoutRequester(Host host, String mapId)
	{	this(host, mapId, 0, 0);
	}

	public MapLayoutRequester(Host host, String mapId, int xres, int yres)
	{
		super(host);
		_mapId = mapId;
		_xres = xres;
		_yres = yres;
		setTimeout(10 * 1000);
	}

	public NbMapLayout getMapLayout()
	{
		Variable var = getVariableSet().getVariable(NbMapLayout.class);

		return (NbMapLayout) var;
	}

	protected String getXMLQuery()
	{	return "";
	}

	public void run()
	{
		HttpResult result = null;

		try
		{
			result = doRequest("/nbClickMap?mapid=" + _mapId + "&xres=" + _xres + "&yres=" + _yres);
			if (result != null)
			{
				if (result.isSuccess())
				{
					// Only a successful result replaces _set. On failure the reason is logged,
					// using the exception's message or, if that is null, its toString.
					_set = RaptorParser.parseVariableSet(result.getInputStream());
				}
				else
				{
					String msg = "";
					Throwable ex = result.getThrowable();
					
					if (ex != null)
					{	msg = ex.getMessage();
						if (msg == null)
							msg = ex.toString();
					}

					LOG.info(NLS.getString("requester.badReturnCode", result.getURL(),
						new Integer(result.getURLReturnCode()), result.getURLReturnCodeString(), msg));
				}
			}
		}
		catch (ParserException  e)
		{
			LOG.warn(NLS.getString("requester.parserException",
					result.getURL(), ""),
					e);
		}
		finally
		{
			if (result != null)
				result.close();
		}
	}
}
