/*
 * Queues one external event-log write, built from a category, severity and description, on a
 * mass-config write request.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbEventLogExternalWrite;

public class EventLogWriteRequester extends MassConfigWriteRequester 
{
	String _category;
	String _severity;
	String _description;
	public EventLogWriteRequester(Host host, String category, String severity, String description) 
	{
		super(host);
		_category = category;
		_severity = severity;
		_description = description;
		NbEventLogExternalWrite item = new NbEventLogExternalWrite(category, severity, description);
		if(item != null)
		{
			getVariableWrite().add(item);
		}
	}

	/**
	 * Builds a fresh requester for another host from the three stored strings, queuing the same
	 * event-log write.
	 */
	public MassConfigWriteRequester cloneRequester(Host host) 
	{
		return new EventLogWriteRequester(host, _category, _severity, _description);
	}
}
