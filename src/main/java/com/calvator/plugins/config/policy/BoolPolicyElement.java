/*
 * Shows a boolean policy parameter as a checkbox that carries the parameter's label.
 * setInitialValue records the saved value, or else the class default, or else false, and selects
 * the box at once. reset restores that value, and getValue reports the box state as a BoolType.
 */
package com.calvator.plugins.config.policy;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;

import java.util.Map;

import javax.swing.JCheckBox;

class BoolPolicyElement extends PolicyElement {
    private JCheckBox _checkBox;
    private boolean _initialValue;

    public BoolPolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm) {
        super(sensor, classParm);
        _checkBox = new JCheckBox(getLabel());
    }

    public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
        // The row label is empty because the checkbox shows its own text.
        pane.addRow("", _checkBox);
    }

    public DataType getValue() {
        return BoolType.valueOf(_checkBox.isSelected());
    }

    public void reset() {
        _checkBox.setSelected(_initialValue);
    }

    public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {
        if(blockParm != null)
            _initialValue = ((BoolType)blockParm.getSetting()).getValue();
        else {
            BoolType def = (BoolType)getClassParameter().getDefault();
            _initialValue = (def != null)? def.getValue() : false;
        }
        _checkBox.setSelected(_initialValue);
    }

    public boolean isSelected() {
        return _checkBox.isSelected();
    }
}
