/*
 * Wraps one locale settings variable for a mass config write. Cloning for another host re-adds the
 * first NbLocaleSettings found among the added variables.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbLocaleSettings;

import java.util.Iterator;

public class LocaleWriteRequester extends MassConfigWriteRequester
{
	public LocaleWriteRequester(Host host, NbLocaleSettings locale)
	{
		super(host);
		getVariableWrite().add(locale);
	}

	public MassConfigWriteRequester cloneRequester(Host host)
	{
		LocaleWriteRequester retval = null;

		NbLocaleSettings locale = getCurrentLocale();
		// If no locale settings variable is present, cloning yields null instead of a requester.
		if (locale != null)
		{	retval = new LocaleWriteRequester(host, locale);
		}

		return retval;
	}
	
	private NbLocaleSettings getCurrentLocale()
	{
		NbLocaleSettings retval = null;

		Iterator counter = getVariableWrite().getAddVariables();
		while (counter.hasNext())
		{
			Object var = counter.next();
			if (var instanceof NbLocaleSettings)
			{
				retval = (NbLocaleSettings) var;
				break;
			}
		}
		return retval;
	}
}
