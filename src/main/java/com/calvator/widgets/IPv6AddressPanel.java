/*
 * Lets the user enter an IPv6 address as eight hexadecimal groups in four-column text fields
 * separated by ":" labels, held in one array. Each field's IPAddressDocument lets a box hold at
 * most four hex digits with no leading zero, and one specific non-hex character moves focus to the
 * next component. The panel listens to every field document and re-fires each change to listeners
 * added through addDocumentListener. getText joins the groups with colons, setText parses or
 * copies an IPAddress into them, and per-field flags are reapplied by setEnabled(true).
 */
package com.calvator.widgets;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class is used to input an IP address.  First instantiate the class,
 * then call addDocumentListener() to register any interested listeners,
 * and then add the object to your containers.
 */
public class IPv6AddressPanel extends Box implements DocumentListener {
    /**
     * Group count; sizes both arrays and bounds every loop, while the setFieldN and getFieldN
     * methods use fixed indexes 0 to 7.
     */
    private static final int FIELD_MAX = 8;

    /**
     * Hex letters in both cases plus ASCII digits; each typed character is looked up here with
     * indexOf.
     */
    private static final String HEX_VALUES = "ABCDEFabcdef0123456789";

    /**
     * Index i holds group i from the left, matching the order of IPAddress.getField(i) in setText.
     */
    private NBTextField[] _field;
    /**
     * Desired per-field state, reapplied when the panel is re-enabled.
     */
    private boolean[]  _fieldEnabled;
    private boolean    _isIp;
    
    public IPv6AddressPanel() {
        this(true);
    }  
    
    public IPv6AddressPanel(boolean ip) {
        super(BoxLayout.X_AXIS);
        _isIp = ip;
        _field = new NBTextField[FIELD_MAX];
        _fieldEnabled = new boolean[FIELD_MAX];
        
        // Builds fields and separators together; the guard adds a ":" after every field except the
        // last, giving seven labels for eight fields.
        for (int i = 0; i < _field.length; i++) {
            _field[i] = new IPTextField(ip);
            _field[i].getDocument().addDocumentListener(this);
            _fieldEnabled[i] = true;
            add(_field[i]);
            if (i < (_field.length  - 1)) {
                add(new JLabel(":"));
            }
        }
    }
    
    /**
     * On enable, each field's flag is reapplied through setEditable rather than setEnabled, so
     * this call controls whether a field accepts typing, not its enabled state.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        GuiUtils.setEnabled(this, enable);
        
        // Set the appropriate user fields
        if (enable) {
            for (int i = 0; i < _field.length; i++) {
                _field[i].setEditable(_fieldEnabled[i]);
            }
        }
    }
    
    /**
     * Empty groups keep their colons, so eight empty groups give ":::::::" (seven colons), which
     * maps to ""; partial input such as "fe80:::::::1" is returned unchanged and is not compressed
     * to "::" form.
     */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        String ip = null;
        for (int i = 0; i < _field.length; i++) {
            sb.append(_field[i].getText());
            if (i < (_field.length  - 1)) {
                sb.append(":");
            }
        }
        
        ip = sb.toString();
        if (ip.equals(":::::::")) {
            return "";
        }
        return ip;
    }
    
    public void addDocumentListener(DocumentListener listener) {
        listenerList.add(DocumentListener.class, listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        listenerList.remove(DocumentListener.class, listener);
    }
    
    public void clear() {
        for (int i = 0; i < _field.length; i++) {
            _field[i].setText("");
        }
    }
    
    /**
     * Null, empty or unparseable text (an IllegalArgumentException from IPAddressFactory) clears
     * every group rather than propagating.
     */
    public void setText(String ip) {
        try {
            if (ip != null && ip.length() > 0) {
                setText(IPAddressFactory.create(ip));
            } else {
                clear();
            }
        } catch(IllegalArgumentException e) {
            clear();
        }
    }
    
    public void setText(IPAddress ip) {
        if (ip != null) {
            for (int i = 0; i < _field.length; i++) {
                // Masking with 0xffff keeps the low 16 bits as a non-negative number, so a group
                // stored as -1 prints as "ffff" rather than "ffffffff"; toHexString gives
                // lowercase without leading zeros, which the document accepts.
                _field[i].setText(Integer.toHexString(ip.getField(i) & 0xffff));
            }
        } else {
            clear();
        }
    }
    
    /**
     * Four columns so a full group such as "ffff" fits; selecting all on focus lets typing replace
     * the whole group.
     */
    private static class IPTextField extends NBTextField implements FocusListener {
        public IPTextField(boolean ip) {
            super(4);
            addFocusListener(this);
            setDocument(new IPAddressDocument(this, ip));
        }
        
        public void focusLost(FocusEvent ev) {
        }
        
        public void focusGained(FocusEvent ev) {
            selectAll();
        }
    }
    
    private static class IPAddressDocument extends PlainDocument {
        private IPTextField _textField;
        private boolean     _isIp;
        
        public IPAddressDocument(IPTextField textField, boolean ip) {
            super();
            _textField = textField;
            _isIp = ip;
        }
        
        /**
         * Keeps the leading run of hex characters in str; scanning stops at the first other
         * character, so pasting "ab:cd" keeps "ab", and only the one extra character tested below
         * also requests a focus move.
         */
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            if (str == null) {
                return;
            }
            
            boolean doTransferFocus = false;
            int i = 0;
            for(i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                
                if (Character.isDigit(ch) || 
                    HEX_VALUES.indexOf(ch) != -1) {
                    continue;
                } else if (ch == '\u0201') {
                    doTransferFocus = true;
                    break;
                } else {
                    // Nope, not a valid character.
                    break;
                }
            }
            
            // If this results in too many chars, abort.
            if ((getLength() + i) > 4) {
                // Four is the group width: box "ab" plus a pasted "cde" gives 2+3=5, so the whole
                // paste beeps and is refused instead of being cut to fit.
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            
            // Builds the would-be group text from the field's current content so the checks below
            // see the result before it is stored.
            String text = _textField.getText();
           
            if (i >= 0) {
                str = str.substring(0, i);
            }
            text = text.substring(0, offs) + str + text.substring(offs);
            
            // A str emptied by the scan inserts nothing, but a focus request still runs below.
            if (str.length() > 0 && text.length() > 0) {
                // Leading zeros are refused, so "0" plus "a" gives "0a", which returns here and
                // skips the focus move; a lone "0" is accepted, matching what toHexString yields
                // for zero.
                if (text.charAt(0) == '0' && text.length() > 1) {
                    // No leading 0's!
                    return;
                }
                
                // Parsed in base 16, so "abcd" becomes 43981 and passes the 65535 limit.
                int val = Integer.parseInt(text, 16);
                if (val <= 65535) {
                    super.insertString(offs, str, attributes);
                }
            }
            
            if (doTransferFocus) {
                _textField.transferFocus();
            }                
        }
    }
    
    /**
     * Forwards each field's event to panel listeners, newest registration first, by walking the
     * class/listener pairs from the end; the event's document is the single field's, not a
     * combined address.
     */
    public void changedUpdate(DocumentEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i + 1]).changedUpdate(e);
            }
        }
    }
    
    public void insertUpdate(DocumentEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i + 1]).insertUpdate(e);
            }
        }
    }
    
    public void removeUpdate(DocumentEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for(int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i + 1]).removeUpdate(e);
            }
        }
    }

    /**
     * Stores the flag used by setEnabled(true) and applies it to the field right away through
     * setEnabled.
     */
    public void setFieldOneEnabled(boolean enable) {
        _fieldEnabled[0] = enable;
        _field[0].setEnabled(enable);
    }
    
    public void setFieldTwoEnabled(boolean enable) {
        _fieldEnabled[1] = enable;
        _field[1].setEnabled(enable);
    }
    
    public void setFieldThreeEnabled(boolean enable) {
        _fieldEnabled[2] = enable;
        _field[2].setEnabled(enable);
    }
    
    public void setFieldFourEnabled(boolean enable) {
        _fieldEnabled[3] = enable;
        _field[3].setEnabled(enable);
    }

    public void setFieldFiveEnabled(boolean enable) {
        _fieldEnabled[4] = enable;
        _field[4].setEnabled(enable);
    }
    public void setFieldSixEnabled(boolean enable) {
        _fieldEnabled[5] = enable;
        _field[5].setEnabled(enable);
    }
    public void setFieldSevenEnabled(boolean enable) {
        _fieldEnabled[6] = enable;
        _field[6].setEnabled(enable);
    }
    public void setFieldEightEnabled(boolean enable) {
        _fieldEnabled[7] = enable;
        _field[7].setEnabled(enable);
    }

    public String getFieldOneValue() {
        return _field[0].getText();
    }
    
    /**
     * The value passes through IPAddressDocument.insertString, so text is cut at its first non-hex
     * character, and text over four digits or with a leading zero is refused.
     */
    public void setFieldOneValue(String val) {
        _field[0].setText(val);
    }
    
    public String getFieldTwoValue() {
        return _field[1].getText();
    }
    
    public void setFieldTwoValue(String val) {
        _field[1].setText(val);
    }
    
    public String getFieldThreeValue() {
        return _field[2].getText();
    }
    
    public void setFieldThreeValue(String val) {
        _field[2].setText(val);
    }
    
    public String getFieldFourValue() {
        return _field[3].getText();
    }
    
    public void setFieldFourValue(String val) {
        _field[3].setText(val);
    }

    public void setFieldFiveValue(String val) {
        _field[4].setText(val);
    }
    public String getFieldFiveValue() {
        return _field[4].getText();
    }
    public String getFieldSixValue() {
        return _field[5].getText();
    }
    public void setFieldSixValue(String val) {
        _field[5].setText(val);
    }
    public String getFieldSevenValue() {
        return _field[6].getText();
    }
    public void setFieldSevenValue(String val) {
        _field[6].setText(val);
    }
    public String getFieldEightValue() {
        return _field[7].getText();
    }
    public void setFieldEightValue(String val) {
        _field[7].setText(val);
    }
}
