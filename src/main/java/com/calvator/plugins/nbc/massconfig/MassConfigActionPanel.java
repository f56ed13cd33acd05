/*
 * Panel that wraps a single AlertAction built from an action class and its parameters and shows
 * that action's own component.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.plugins.config.alert.AlertAction;

import java.awt.BorderLayout;
import java.util.List;

public class MassConfigActionPanel extends MassConfigActionConfigPanel
{
	private AlertAction _action;
	
	public MassConfigActionPanel()
	{
		super(new BorderLayout(5,5));		
	}
	
	/**
	 * Each call replaces the held action; removeAll first ensures only the new action's component
	 * is shown.
	 */
	public void createContents(NbAlertActionClass actionClass, List actionParms)
	{
		_action = new AlertAction(actionClass, actionParms);
		
		removeAll();
		add(_action.getComponent(), BorderLayout.CENTER);
		invalidate();
		doLayout();
	}

	public boolean verify()
	{
		// createContents must have run first, because before it the held action is null.
		return _action.verify();
	}

	public AlertAction getAction()
	{
		return _action;
	}

}
