/*
 * Presents a single-choice alert action parameter as a sorted combo box of the variables whose
 * class path contains the text after the colon in the parameter's subtype. The constructor fills
 * the combo. setInitialValue resolves the starting id, and falls back to the class default when
 * the saved id is not among the items. reset selects that id, and getValue returns the selected
 * variable's id as a StringType. When no variable matches, the combo is dropped, so the element
 * adds nothing to the panel and its value is null.
 */
package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;

import java.util.List;

class SingleSelAlertElement extends AlertElement {
    private String _initialValue;
    private NBComboBox _combo;

    public SingleSelAlertElement(NbAlertActionClass.Parameter actionClassParm, List vars) {
        super(actionClassParm, vars);
        String subtype = actionClassParm.getSubType();
        int colon = subtype.indexOf(':');
        // The colon must exist and must not be the last character, so an empty class filter is
        // never used; an empty filter would match every class path through indexOf.
        if((colon != -1) && (colon < subtype.length() - 1)) {
            _combo = new NBComboBox();
            String varClass = subtype.substring(colon+1);
            for(int i = 0; i < vars.size(); i++) {
                Variable var = (Variable)vars.get(i);
                // Matching is a substring test, so a filter like "Foo" also accepts a class path
                // containing "FooBar".
                if(var.getClassPath().indexOf(varClass) != -1)
                    addToComboBox((Variable)vars.get(i));
            }
        }

        // An empty combo is discarded so that addToPanel, getValue, reset and setEnabled all treat
        // the element as absent.
        if(_combo == null || _combo.getItemCount() == 0)
            _combo = null;
    }

    public void addToPanel(FormPanel pane) {
        if(_combo != null)
            pane.addRow(getLabel(), _combo);
    }

    public DataType getValue() {
        if(_combo != null) {
            Variable var = (Variable)_combo.getSelectedItem();
            return new StringType(var.getId());
        }
        return null;
    }

    public void reset() {
        if(_combo != null) {
            for(int i = 0; i < _combo.getItemCount(); i++) {
                Variable var = (Variable)_combo.getItemAt(i);
                // If _initialValue is null or matches no item, the loop ends and the current
                // selection is left unchanged.
                if(var.getId().equals(_initialValue)) {
                    _combo.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    public void setInitialValue(NbAlertAction.Parameter actionParm) {
        super.setInitialValue(actionParm);
        if(actionParm != null) {
            boolean found = false;
            // The saved setting is assumed to be a StringType.
            _initialValue = ((StringType)actionParm.getSetting()).getValue();
            if(_combo != null) {
                for(int i = 0; i < _combo.getItemCount(); i++) {
                    Variable var = (Variable)_combo.getItemAt(i);
                    if(var.getId().equals(_initialValue)) {
                        found = true;
                        break;
                    }
                }
            }
            // A saved id that no combo item carries is dropped, so the class default below is used
            // instead; with no combo, found stays false and the default always applies.
            if(! found)
                _initialValue = null;
        }
        if(_initialValue == null) {
            StringType def = (StringType)getClassParameter().getDefault();
            _initialValue = (def != null)?def.getValue():null;
        }
    }

    // Inserts the variable keeping the combo box items sorted
    private void addToComboBox(Variable var) {
        // This inserts before the first item that compares greater, so adding B to [A, C] puts it
        // at index 1; an item equal to an existing one goes after it.
        for(int i = 0; i < _combo.getItemCount(); i++) {
            Variable item = (Variable)_combo.getItemAt(i);
            if(var.compareTo(item) < 0) {
                _combo.insertItemAt(var, i);
                return;
            }
        }
        _combo.addItem(var);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(_combo != null)
            _combo.setEnabled(enabled);
    }
}
