/*
 * Edits a 32-bit integer policy parameter either with the inherited spinner or, when an
 * enumeration is available, with a combo box whose selected index is the value. The enumeration
 * comes from the class parameter, or from the sensor when the parameter takes its range from
 * input. Every overridden method hands off to the superclass when there is no combo.
 */
package com.calvator.plugins.config.policy;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;

import java.util.Map;

class Int32PolicyElement extends NumberPolicyElement {
    private NBComboBox _combo;
    private int _initialValue;

    public Int32PolicyElement(NbSensor sensor, NbPolicyClass.Parameter classParm) {
        super(sensor, classParm, false);
        String[] en = classParm.getEnum();
        // The sensor's enumeration is consulted only when the class has none and its range comes
        // from the input.
        if(en == null && classParm.getRangeFromInput() != null) {
            en = sensor.getEnum();
        }

        if(en == null)
            useSpinner();
        else {
            _combo = new NBComboBox();
            for(int i = 0; i < en.length; i++) {
                _combo.addItem(en[i]);
            }
        }
    }

    public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
        if(_combo == null)
            super.addToPanel(pane, numTargets, isOwl);
        else
            pane.addRow(getLabel(), _combo);
    }

    public DataType getValue() {
        if(_combo == null)
            return super.getValue();
        else
            return new Int32Type(_combo.getSelectedIndex());
    }

    public void reset() {
        if(_combo == null)
            super.reset();
        else {
            // An index past the end is clamped to the last item, so an initial value of 5 with 3
            // items selects index 2; with no items, index -1 clears the selection.
            if(_initialValue >= _combo.getItemCount())
                _combo.setSelectedIndex(_combo.getItemCount() - 1);
            else
                _combo.setSelectedIndex(_initialValue);
        }
    }

    @Override
    public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {
        if(_combo == null)
            super.setInitialValue(units, sensor, blockParm);
        else {
            if(blockParm != null) {
                _initialValue = ((Int32Type)blockParm.getSetting()).getValue();
            } else {
                NbPolicyClass.Parameter classParm = getClassParameter();
                // The sensor default is assumed to be a NumberType, and it is used only when the
                // range comes from the input; otherwise the class default applies, or 0 if there
                // is none.
                NumberType defValue = (NumberType)sensor.getDefault();
                if (classParm.getRangeFromInput() != null && defValue != null) {
                    _initialValue = defValue.intValue();
                } else {
                    Int32Type def = (Int32Type)getClassParameter().getDefault();
                    _initialValue = (def != null)?def.getValue():0;
                }
            }

            // This is the same clamp as in reset, applied at once so the combo shows the initial
            // value.
            if(_initialValue >= _combo.getItemCount())
                _combo.setSelectedIndex(_combo.getItemCount() - 1);
            else
                _combo.setSelectedIndex(_initialValue);
        }
    }
}
