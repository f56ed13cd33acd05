/*
 * Edits a boolean action parameter with one check box, labelled by the parameter's label, in an
 * unlabelled form row. setInitialValue records the action's setting or, without one, the class
 * default or false; reset applies that value and getValue reports the box state as a BoolType.
 */
package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.FormPanel;

import javax.swing.JCheckBox;

/**
*	element to input a boolean value
*/

class BoolAlertElement extends AlertElement
	{
	private boolean _initialValue;
	private JCheckBox _checkBox;

	/**
	*	creates a element to input a boolean value.
	*/

	public BoolAlertElement(NbAlertActionClass.Parameter actionClassParm)
		{
		super(actionClassParm);
		_checkBox = new JCheckBox(getLabel());
		}

	public void addToPanel(FormPanel pane)
		{
		pane.addRow("", _checkBox);
		}

	public DataType getValue()
		{
		return BoolType.valueOf(_checkBox.isSelected());
		}

	public void reset()
		{
		_checkBox.setSelected(_initialValue);
		}

	public void setInitialValue(NbAlertAction.Parameter actionParm)
		{
		super.setInitialValue(actionParm);
		if (actionParm != null) {
			// The setting is cast to BoolType, so a parameter holding another data type throws
			// ClassCastException.
			_initialValue = ((BoolType) actionParm.getSetting()).getValue();
			}
		else {
			BoolType def = (BoolType) getClassParameter().getDefault();
			_initialValue = (def != null) ? def.getValue() : false;
			}
		}

	/**
	*	enable or disable this element.
	*/

	public void setEnabled(boolean enabled)
		{
		if (_checkBox != null) {
			_checkBox.setEnabled(enabled);
			}
		}

	}
