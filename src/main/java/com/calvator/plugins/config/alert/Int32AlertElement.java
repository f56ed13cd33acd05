package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;

/**
*	element to input a number with the option of seeing it as a ComboBox of
*	Strings or as regular  NumberAlertElement
*/

class Int32AlertElement extends NumberAlertElement
	{
	private int _initialValue;
	private NBComboBox _combo;

	/**
	*	creates a element to input a number with the option of seeing it as a ComboBox of
	*  Strings or as regular  NumberAlertElement
	*/

	public Int32AlertElement(NbAlertActionClass.Parameter actionClassParm)
		{
		// the superclass does not create a spinner here; a spinner is used only when the class
		// parameter has no enum.
		super(actionClassParm, false);
		String[] en = actionClassParm.getEnum();
		if (en == null) {
			useSpinner();
			}
		else {
			_combo = new NBComboBox();
			for (int i=0; i<en.length; ++i) {
				_combo.addItem(en[i]);
				}
			}
		}

	public void addToPanel(FormPanel pane)
		{
		if (_combo == null) {
			super.addToPanel(pane);
			}
		else {
			pane.addRow(getLabel(), _combo);
			}
		}

	public DataType getValue()
		{
		if (_combo == null) {
			return super.getValue();
			}
		// with an enum, the stored value is the selected index, not the item text.
		return new Int32Type(_combo.getSelectedIndex());
		}

	public void reset()
		{
		if (_combo == null) {
			super.reset();
			}
		else {
			// the initial value must be a valid index for the enum list, or setSelectedIndex
			// throws.
			_combo.setSelectedIndex(_initialValue);
			}
		}

	public void setInitialValue(NbAlertAction.Parameter actionParm)
		{
		super.setInitialValue(actionParm);
		if (_combo == null) {
			super.setValue(actionParm);
			}
		else {
			if (actionParm == null) {
				Int32Type def = (Int32Type) getClassParameter().getDefault();
				// with no saved value and no default, the first enum item (index 0) is selected.
				_initialValue = (def != null) ? def.getValue() : 0;
				}
			else {
				_initialValue = ((Int32Type) actionParm.getSetting()).getValue();
				}
			_combo.setSelectedIndex(_initialValue);
			}
		}

	public void setEnabled(boolean enabled)
		{
		// only the combo is enabled or disabled; a spinner is not changed here.
		if (_combo != null) {
			_combo.setEnabled(enabled);
			}
		}
	}
