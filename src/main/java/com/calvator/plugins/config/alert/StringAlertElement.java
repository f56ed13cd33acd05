/*
 * Edits a free-text alert action parameter in a 20-column text field, and offers format menu items
 * for the macro subtypes. setInitialValue stores the saved text or the default text, reset copies
 * it into the field, and getValue wraps the field's current text as a StringType.
 */
package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.util.NBFormat;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TextComponentHelper;

import java.util.List;

import javax.swing.JMenuItem;

class StringAlertElement extends AlertElement {
    private String _initialValue;
    private NBTextField _field;

    public StringAlertElement(NbAlertActionClass.Parameter actionClassParm) {
        this(actionClassParm, null, null);
    }

    public StringAlertElement(NbAlertActionClass.Parameter actionClassParm, List alertParms, AlertAction action) {
        super(actionClassParm, alertParms, action);
        _field = new NBTextField(20);
        String subtype = actionClassParm.getSubType();
        // Only these two subtypes get format menu items; calling equals on the literal tolerates a
        // null subtype.
        if("alertmacros".equals(subtype) || "http_url_macros".equals(subtype)) {
            NBFormat format = NBFormat.createAlertFormat();
            TextComponentHelper.addFormatMenuItems(_field, format);
        }
    }

    public void addToPanel(FormPanel pane) {
        pane.addRow(getLabel(), _field, true);
    }

    public DataType getValue() {
        return new StringType(_field.getText());
    }

    public void reset() {
        _field.setText(_initialValue);
    }

    public void setInitialValue(NbAlertAction.Parameter actionParm) {
        super.setInitialValue(actionParm);
        if(actionParm != null)
            _initialValue = actionParm.getSetting().getStringValue();
        else {
            DataType def = getClassParameter().getDefault();
            // A missing default becomes the empty string, so reset puts "" in the field rather
            // than null.
            _initialValue = (def == null)?"":def.getStringValue();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling uses setEditable, so the field stays shown but cannot be typed into.
        if(_field != null)
            _field.setEditable(enabled);
    }

    public JMenuItem[] getPopupMenus(){
        JMenuItem[] menus = null;
        // The test is false only when _field is null, and then null is returned.
        if (_field instanceof NBTextField){
            menus = _field.getPopupMenuItems();
        }
        return menus;
    }
}
