package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertProfile;

/**
 * Writes one alert action, keyed by its id.
 */
public class AlertActionWriteRequester extends VariableWriteRequester
{
	private NbAlertAction _action;

	public AlertActionWriteRequester( Host host, NbAlertAction action )
	{
		super(host);

		_action = action;

		setRequestKey( _action.getId() );

		// new actions and actions with nbc ids are added, all others updated
		if (action.isNew())
			getVariableWrite().add(action);
		else
		{
			if ( action.getId().endsWith( "nbc" ) )
			{
				getVariableWrite().add(action);
			}
			else
			{
				getVariableWrite().update(action);
			}
		}
	}

	public NbAlertAction getNbAlertAction()
	{
		return _action;
	}

	/**
	 * Updates an alert profile to have the alert action associated.
	 * @param alertProfile
	 */
	public void updateAlertProfile( NbAlertProfile alertProfile )
	{
		if ( alertProfile != null )
		{
			getVariableWrite().add(alertProfile);
		}
	}

	public void run()
	{
		// a new action with an nbc id is deleted from the host
		// before it is written
		if ( _action.getId().endsWith("nbc") && _action.isNew() )
		{
			DeleteRequester deleter = new DeleteRequester( getHost(), _action );
			deleter.run();
		}

		super.run();
	}
}
