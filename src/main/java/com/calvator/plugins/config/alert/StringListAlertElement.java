/*
 * Edits a list-of-strings alert action parameter in a multi-line text area, with one list entry
 * per line. For the macro subtypes, format menu items are added, and the label text chooses
 * between the URL, description and general alert formats. setInitialValue stores the saved or
 * default StringListType, and reset writes each entry followed by a newline. getValue splits the
 * document's lines back into a list and drops trailing blank lines.
 */
package com.calvator.plugins.config.alert;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.util.NBFormat;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.TextComponentHelper;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

class StringListAlertElement extends AlertElement {
    private StringListType _initialValue;
    private NBTextArea _field;

    public StringListAlertElement(NbAlertActionClass.Parameter actionClassParm) {
        super(actionClassParm);
        _field = new NBTextArea(10, 40);
        String subtype = actionClassParm.getSubType();
        if("alertmacros".equals(subtype) || "http_url_macros".equals(subtype)) {
            NBFormat format = null;
            // The checks run in order, so a label containing both "URL" and "Description" gets the
            // URL format.
            if (actionClassParm.getLabel().contains("URL"))
                format = NBFormat.createAlertUrlFormat();
            else if (actionClassParm.getLabel().contains("Description"))
                format = NBFormat.createAlertDescFormat();
            else
                format = NBFormat.createAlertFormat();
            TextComponentHelper.addFormatMenuItems(_field, format);
        }
    }

    public void addToPanel(FormPanel pane) {
        JScrollPane scrollPane = new JScrollPane(_field, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.addRow(new JLabel(getLabel()), scrollPane, true, true);
    }

    public DataType getValue() {
        // Empty text yields an empty list, not null.
        if (_field.getText().length() > 0) {
            Document doc = _field.getDocument();
            Element map = doc.getDefaultRootElement();
            // The default root element has one child per line, and text ending in a newline ends
            // with an empty line element.
            int num = map.getElementCount();
            StringListType list = null;
            try {
                //
                // Count the lines up to the last non-empty one;
                // trailing blank lines are dropped
                //
                int listSize = 0;
                boolean blank = true;
                // Scanning from the bottom, blank stays true until the first non-empty line is
                // found; that line and every line above it are counted, including blank lines in
                // between. For example, the lines "a", "", "b", "", "" give listSize 3.
                for (int i = num-1; i >= 0; i--) {
                    Element element = map.getElement(i);
                    int start = element.getStartOffset();
                    int end = element.getEndOffset();
                    // A line's end offset includes its newline, or the document's implicit final
                    // one, so end - start - 1 is the visible length.
                    if (end - start - 1 > 0) {
                        blank = false;
                    }
                    if (!blank) {
                        listSize++;
                    }
                }
                list = new StringListType(listSize);
                // Only the first listSize lines are copied, from top to bottom, so the trailing
                // blank lines counted out above are left behind.
                for (int i = 0; i < listSize; i++) {
                    Element element = map.getElement(i);
                    int start = element.getStartOffset();
                    int end = element.getEndOffset();
                    list.add(new StringType(doc.getText(start, end - start - 1)));
                }
            } catch (BadLocationException ble) {
            }
            return list;
        }
        return new StringListType(0);
    }

    public void reset() {
        if (_initialValue != null) {
            _field.setText("");
            for (int i = 0; i < _initialValue.size(); i++) {
                // Each entry gets its own newline, so ["a", "b"] becomes "a\nb\n", and getValue
                // reads that back as the same two entries because the empty last line is dropped.
                _field.append(_initialValue.get(i).getStringValue());
                _field.append("\n");
            }
        } else {
            _field.setText("");
        }
    }

    public void setInitialValue(NbAlertAction.Parameter actionParm) {
        super.setInitialValue(actionParm);
        if (actionParm != null) {
            // The saved setting is assumed to be a StringListType.
            _initialValue = (StringListType)actionParm.getSetting();
        } else {
            DataType def = getClassParameter().getDefault();
            // With no saved setting and no default, _initialValue keeps its earlier value, which
            // is null at first, and reset then clears the field.
            if (def != null) {
                _initialValue = (StringListType)def;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(_field != null)
            _field.setEditable(enabled);
    }

    public JMenuItem[] getPopupMenus(){
        JMenuItem[] menus = null;
        if (_field instanceof NBTextArea){
            menus = _field.getPopupMenuItems();
        }
        return menus;
    }
}
