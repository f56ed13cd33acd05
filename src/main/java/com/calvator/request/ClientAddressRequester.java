/*
 * Fetches the bot's "/clienthost.xml" page through doRequest and, on success, parses the response
 * into the variable set held by the superclass. getIp and getHostName then read the "ipaddr" and
 * "hostname" variables from that set, so they should only be called after run has finished.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.ParserException;
import com.calvator.parser.RaptorParser;
import com.calvator.parser.variable.Variable;

/**
 * This class retrieves the ip address and hostname
 * of the requester connecting to the bot.
 */
public class ClientAddressRequester extends VariableSetRequester
{
	/**
	 * Create an instance of the requester for the given host.
	 */
	public ClientAddressRequester(Host host)
	{
		super(host);
		setTimeout(10000);
	}

	public String getIp()
	{
		// Returns null when the response had no "ipaddr" variable; getHostName does the same for
		// "hostname".
		Variable var = getVariableSet().getVariable("ipaddr");
		if(var != null) return var.getStringValue();
		return null;
	}

	public String getHostName()
	{
		Variable var = getVariableSet().getVariable("hostname");
		if(var != null) return var.getStringValue();
		return null;
	}

	//only exists to implement the superclass
	protected String getXMLQuery()
	{
		// The empty query is never sent, because run requests the page by path instead of posting
		// an XML query.
		return "";
	}

	public void run()
	{
		HttpResult result = null;
		try
		{
			result = doRequest("/clienthost.xml");

			if(result != null)
			{
				if(result.isSuccess())
				{
					// _set is replaced only on a successful reply; on failure it keeps whatever it
					// held before.
					_set = RaptorParser.parseVariableSet(result.getInputStream());
				}
				else
				{
					String msg = "";

					Throwable ex = result.getThrowable();

					if(ex!=null)
					{
						msg = ex.getMessage();
						// Some throwables carry no message, so toString is used to keep the log
						// line informative.
						if(msg==null) msg=ex.toString();
					}

					LOG.info(NLS.getString("requester.badReturnCode",
						result.getURL(), new Integer(result.getURLReturnCode()),
						result.getURLReturnCodeString(),msg));
				}
			}
		}
		catch(ParserException e)
		{
			// result is non-null here, since a ParserException can only come from parsing a
			// successful reply.
			LOG.warn(NLS.getString("requester.parserException",result.getURL(),""),e);
			return;
		}
		finally
		{
			// Closing in finally releases the result on the success, failure and parser-error
			// paths alike.
			if(result!=null) result.close();
		}
	}
}//ClientAddressRequester
