/*
 * Queues alert profiles to add and profile ids to delete for one variable write; cloning for
 * another host returns null.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertProfile;

public class MassConfigAlertProfileListWriteRequester extends MassConfigWriteRequester
{
	public MassConfigAlertProfileListWriteRequester(Host host)
	{
		super(host);
	}

	public void addProfile(NbAlertProfile profile)
	{
		getVariableWrite().add(profile);
	}

	public void deleteProfile(String varId)
	{
		getVariableWrite().deleteById(varId);
	}

	public MassConfigWriteRequester cloneRequester(Host host)
	{
		return null;
	}
}
