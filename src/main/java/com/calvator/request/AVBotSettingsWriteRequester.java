/*
 * Thin wrapper that queues variables to add or delete in a single variable write to one host.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.Variable;

public class AVBotSettingsWriteRequester extends VariableWriteRequester
{
	public AVBotSettingsWriteRequester(Host host)
	{
		super(host);
	}

	public void add( Variable var )
	{
		getVariableWrite().add(var);
	}

	public void delete( Variable var )
	{
		getVariableWrite().delete(var);
	}
}
