package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.FormPanel;

import java.util.List;

/**
*	element to configure a parameter of an alert action,
*	for example, a List to select the list of sites.
*/

public abstract class AlertElement
	{
	/**
	 * parameter definition from the action class that this element edits.
	 */
	private NbAlertActionClass.Parameter _actionClassParm;
	/**
	 * field id taken from the action's parameter, kept so the value can be written back to the
	 * same field; null if no parameter was given.
	 */
	private String _parmFieldId;
	private AlertAction _alertAction;


	/**
	*	creates an element using the given parameter definition.
	*	this version does not allow for alert parameters, nor dependencies,
	*	and should be used by decendents that do not need that info.
	*/

	protected AlertElement(NbAlertActionClass.Parameter actionClassParm)
		{
		_actionClassParm = actionClassParm;
		}

	/**
	*	creates an element using the given parameter definition.
	*	this version does not allow for dependencies,
	*	and should be used by decendents that do not need that info.
	*/

	protected AlertElement(NbAlertActionClass.Parameter actionClassParm, List alertParms)
		{
		// alertParms is accepted but not kept.
		_actionClassParm = actionClassParm;
		}

	/**
	*	creates an element using the given parameter definition.
	*/

	protected AlertElement(NbAlertActionClass.Parameter actionClassParm,
		List alertParms, AlertAction action)
		{
		_actionClassParm = actionClassParm;
		_alertAction = action;
		}

	/**
	*	return the action class parameter definition for this element.
	*/

	public NbAlertActionClass.Parameter getClassParameter()
		{
		return _actionClassParm;
		}

	/**
	*	add the content for this element to a panel.
	*/

	public abstract void addToPanel(FormPanel pane);

	/**
	*	return the UI object representing this element.
	*	the base version returns null.
	*/
	
	public Object getPanel() { return null; }

	/**
	*	returns the data type corresponding to the content of this element.
	*/

	public abstract DataType getValue();

	/**
	*	enable or disable this element.
	*/

	public abstract void setEnabled(boolean enabled);

	/**
	*	reset to the initial value for this element.
	*/

	public abstract void reset();

	/**
	*	set the initial value for this alement.
	*	retain the field ID of the parameter.
	*/

	public void setInitialValue(NbAlertAction.Parameter actionParm)
		{
		if (actionParm != null) {
			// a null parameter leaves any earlier field id in place.
			_parmFieldId = actionParm.getFieldId();
			}
		}

	/**
	*	returns the parameter field ID of the initial value set by
	*	{@link #setInitialValue}.
	*/

	public String getParameterFieldId()
		{
		return _parmFieldId;
		}

	/**
	*	everything always check out!
	*/

	public boolean verify()
		{
		// subclasses override this to reject input; returning false stops AlertAction.verify.
		return true;
		}

	/**
	*	returns the label corresponding to this element.
	*/

	protected String getLabel()
		{
		return _actionClassParm.getLabel();
		}

	/**
	*	get the AlertAction object containing this alert element.
	*/
	public AlertAction getAlertAction() { return _alertAction; }

	/**
	*	post-reset
	*/

	public void postReset() { }

	}
