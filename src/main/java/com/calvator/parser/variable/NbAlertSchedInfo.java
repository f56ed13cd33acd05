package com.calvator.parser.variable;

/**
 * Defines the general information that attaches itself to a Variable
 * in order to provide the GUI with more detail in modularization 
 * of the Alert Schedule Wizard.
 *
 */
public class NbAlertSchedInfo extends Variable
{
	/**
	 * Binds this info to a variable id and class path for the Alert Schedule Wizard.
	 */
	public NbAlertSchedInfo(String id, String classPath)
	{
		super(id, classPath);
	}
	
	/**
	 * This constructor should be called by the poll() in order to get a populated
	 * object with the current settings for this feature set.
	 */
	public NbAlertSchedInfo()
	{
		super();
	}

	/**
	 * Copies the id, class path and slots from the given variable.
	 */
	public NbAlertSchedInfo(Variable var)
	{
		super(var);
	}
	
}
