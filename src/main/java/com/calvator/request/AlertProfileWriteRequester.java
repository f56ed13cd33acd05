/*
 * Writes one alert profile to a host by adding it to the variable write at construction.
 * cloneRequester builds the same write for another host around the same profile object.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertProfile;

public class AlertProfileWriteRequester extends MassConfigWriteRequester
{
	private NbAlertProfile _profile;

	public AlertProfileWriteRequester( Host host, NbAlertProfile profile )
	{
		super(host);

		_profile = profile;
		getVariableWrite().add(profile);
	}

	public NbAlertProfile getAlertProfile()
	{
		return _profile;
	}

	public MassConfigWriteRequester cloneRequester(Host host)
	{
		return new AlertProfileWriteRequester( host, _profile );
	}

}
