/*
 * Gathers the ids of persistent objects and sends them to the server's variable delete page, one
 * id parameter per distinct id, when the HTTP hints are built.
 */
package com.calvator.request.nbc.variable;

import com.apc.isxc.util.Host;
import com.apc.varlib.Persistent;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DeleteVariableRequester extends AbstractServerRequester
{
	private Set<String> _ids = new HashSet<String>();

	public DeleteVariableRequester(Host host)
	{
		super(host, "/nbc/compress/variable/delete");
	}

	public DeleteVariableRequester(Host host, Persistent obj)
	{
		this(host);

		add(obj);
	}

	public void add(Persistent obj)
	{
		_ids.add(obj.getId());
	}

	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		hints = super.decorateHttpHints(hints);

		// Duplicate ids collapse in the set. If nothing was added, no id parameter is sent.
		for (String id : _ids)
			hints.addParameter("id", id);

		return (hints);
	}
}
