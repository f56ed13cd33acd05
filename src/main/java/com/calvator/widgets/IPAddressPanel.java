/*
 * Lets the user enter a dotted IPv4 address in four three-column text fields separated by "."
 * labels. Each field's IPAddressDocument filters typing, so a box holds at most three digits
 * forming 0–255 with no leading zero, and a typed "." or "n" moves focus to the next component.
 * The panel listens to all four documents and re-fires every change to listeners registered
 * through addDocumentListener. getText joins the fields, and setText parses a string or an
 * IPAddress and fills them. Per-field enabled flags survive a panel-wide setEnabled(true).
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
public class IPAddressPanel extends Box implements DocumentListener {
    /**
     * The four octet boxes in left-to-right order; getText and setText rely on this order.
     */
    private NBTextField _field1;
    private NBTextField _field2;
    private NBTextField _field3;
    private NBTextField _field4;
    /**
     * Enabled state each field should have whenever the panel is enabled; kept apart from the
     * field's actual state so setEnabled(true) can restore it.
     */
    private boolean    _field1Enabled;
    private boolean    _field2Enabled;
    private boolean    _field3Enabled;
    private boolean    _field4Enabled;
    private boolean    _isIp;
    
    public IPAddressPanel() {
        this(true);
    }  
    
    public IPAddressPanel(boolean ip) {
        super(BoxLayout.X_AXIS);
        _isIp = ip;
        // Registering this panel on each field's document is what lets insertUpdate, removeUpdate
        // and changedUpdate forward per-field edits to outside listeners.
        _field1 = new IPTextField(ip);
        _field1.getDocument().addDocumentListener(this);
        _field2 = new IPTextField(ip);
        _field2.getDocument().addDocumentListener(this);
        _field3 = new IPTextField(ip);
        _field3.getDocument().addDocumentListener(this);
        _field4 = new IPTextField(ip);
        _field4.getDocument().addDocumentListener(this);
        
        _field1Enabled = true;
        _field2Enabled = true;
        _field3Enabled = true;
        _field4Enabled = true;
        
        // Components are added as field, dot, field and so on, so the dots are plain labels and
        // never part of any field's text.
        add(_field1);
        add(new JLabel("."));
        add(_field2);
        add(new JLabel("."));
        add(_field3);
        add(new JLabel("."));
        add(_field4);
    }
    
    /**
     * Applies the panel-wide state first, then, only when enabling, sets each field back to its
     * own flag, so a field turned off with setFieldNEnabled stays off; when disabling, the flags
     * are left untouched for the next enable.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        GuiUtils.setEnabled(this, enable);
        
        // Set the appropriate user fields
        if (enable) {
            _field1.setEnabled(_field1Enabled);
            _field2.setEnabled(_field2Enabled);
            _field3.setEnabled(_field3Enabled);
            _field4.setEnabled(_field4Enabled);
        }
    }
    
    /**
     * Returns "" only when all four boxes are empty ("..." after joining); partly filled input
     * such as "10..5." is returned as is, so callers must validate it themselves.
     */
    public String getText() {
        String ip = _field1.getText() 
                  + '.' + _field2.getText() 
                  + '.' + _field3.getText() 
                  + '.' + _field4.getText();
        if (ip.equals("...")) {
            return "";
        }
        return ip;
    }
    
    /**
     * Listeners go into the component's own listenerList under the DocumentListener key and
     * receive each field's events through the forwarding methods below.
     */
    public void addDocumentListener(DocumentListener listener) {
        listenerList.add(DocumentListener.class, listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        listenerList.remove(DocumentListener.class, listener);
    }
    
    public void clear() {
        _field1.setText("");
        _field2.setText("");
        _field3.setText("");
        _field4.setText("");
    }
    
    /**
     * A null or empty string clears the fields; otherwise the text is parsed by IPAddressFactory,
     * and an IllegalArgumentException from parsing also just clears the fields instead of
     * propagating.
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
            // Clearing first means any component that comes back null leaves its box empty rather
            // than keeping the old value.
            clear();
            Object o = ip.getField1();
            if (o != null) {
                _field1.setText(Short.toString(ip.getField1()));
            }

            o = ip.getField2();
            if (o != null) {
                _field2.setText(Short.toString(ip.getField2()));
            }

            o = ip.getField3();
            if (o != null) {
                _field3.setText(Short.toString(ip.getField3()));
            }

            o = ip.getField4();
            if (o != null) {
                _field4.setText(Short.toString(ip.getField4()));
            }
        } else {
            clear();
        }
    }
    
    /**
     * Three-column field whose content is filtered by an IPAddressDocument bound back to it;
     * gaining focus selects all text so typing replaces the whole octet.
     */
    private static class IPTextField extends NBTextField implements FocusListener {
        public IPTextField(boolean ip) {
            super(3);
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
         * Accepts only the leading run of digits in str; i ends at the first non-digit, so pasting
         * "12a3" keeps "12". A '.' or 'n' at that point also requests a focus move after the
         * insert.
         */
        public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
            if (str == null) {
                return;
            }
            
            boolean doTransferFocus = false;
            int i = 0;
            for(i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                
                if (Character.isDigit(ch)) {
                    continue;
                } else if (ch == '.') {
                    // A separator moves on to the next field.
                    doTransferFocus = true;
                    break;
                } else if (ch == 'n') {
                    doTransferFocus = true;
                    break;
                } else {
                    // Nope, not a valid character.
                    break;
                }
            }
            
            // If this results in too many chars, abort.
            if ((getLength() + i) > 3) {
                // The limit counts only the accepted prefix: a box holding "25" plus a typed "5"
                // gives 2+1=3 and continues, while a fourth digit beeps and returns without moving
                // focus, even if a '.' followed it.
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            
            // The field's text is this document's content; splicing str in at offs builds the
            // would-be result so it can be checked before anything is stored.
            String text = _textField.getText();
           
            if (i >= 0) {
                str = str.substring(0, i);
            }
            text = text.substring(0, offs) + str + text.substring(offs);
            
            // A separator-only input leaves str empty, so nothing is inserted but focus still
            // moves; typing "." in an empty box just skips to the next field.
            if (str.length() > 0 && text.length() > 0) {
                // Leading zeros are refused: box "0" plus a typed "1" gives "01" and the method
                // returns here, which also skips any focus move; a lone "0" is allowed.
                if (text.charAt(0) == '0' && text.length() > 1) {
                    // No leading 0's!
                    return;
                }
                
                // text is all digits and at most three long here, so parseInt cannot fail; values
                // over 255 such as "256" are dropped silently, without the beep used for the
                // length limit.
                int val = Integer.parseInt(text);
                if (val >= 0 && val <= 255) {
                    super.insertString(offs, str, attributes);
                }
            }
            
            // transferFocus moves to the next focusable component after this field in the focus
            // order.
            if (doTransferFocus) {
                _textField.transferFocus();
            }                
        }
    }
    
    /**
     * Each forwarding method walks the listener array from the end in steps of two, since it holds
     * class/listener pairs, so later-registered listeners hear first; the event passed on is the
     * single field's event, with that field's document as its source.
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
     * Records the flag for later setEnabled(true) calls and applies it now, even if the panel
     * itself is disabled.
     */
    public void setFieldOneEnabled(boolean enable) {
        _field1Enabled = enable;
        _field1.setEnabled(enable);
    }
    
    public void setFieldTwoEnabled(boolean enable) {
        _field2Enabled = enable;
        _field2.setEnabled(enable);
    }
    
    public void setFieldThreeEnabled(boolean enable) {
        _field3Enabled = enable;
        _field3.setEnabled(enable);
    }
    
    public void setFieldFourEnabled(boolean enable) {
        _field4Enabled = enable;
        _field4.setEnabled(enable);
    }
    
    public String getFieldOneValue() {
        return _field1.getText();
    }
    
    /**
     * setText on the field goes through IPAddressDocument.insertString, so a value that fails its
     * checks, such as "300" or "07", is not stored.
     */
    public void setFieldOneValue(String val) {
        _field1.setText(val);
    }
    
    public String getFieldTwoValue() {
        return _field2.getText();
    }
    
    public void setFieldTwoValue(String val) {
        _field2.setText(val);
    }
    
    public String getFieldThreeValue() {
        return _field3.getText();
    }
    
    public void setFieldThreeValue(String val) {
        _field3.setText(val);
    }
    
    public String getFieldFourValue() {
        return _field4.getText();
    }
    
    public void setFieldFourValue(String val) {
        _field4.setText(val);
    }
        
}
