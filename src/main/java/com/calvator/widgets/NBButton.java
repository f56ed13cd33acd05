package com.calvator.widgets;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class NBButton extends JButton {
    
    private boolean _noShrink = false;
    private Dimension _prefSize;
    
    /**
     * Creates a button with no set text or icon. 
     */
    public NBButton() {
        super();
    }
    
    /**
     * Creates a button where properties are taken from the Action supplied.
     */
    public NBButton(Action a) {
        super(a);
    }
    
    /**
     * Creates a button with an icon. With no mnemonic
     */
    public NBButton(Icon icon) {
        super(icon);
    }
    
    /**
     * Creates a button with text. With the mnemonic is specified
     * in text with the '~' character.
     */
    public NBButton(String text) {
        super(text);
    }
    
    /**
     * Creates a button with initial text and an icon. With the mnemonic is specified
     * in text with the '~' character.
     */
    public NBButton(String text, Icon icon) {
        super(text, icon);
    }
    
    /**
     * Removes the first '~' and makes the character after it the mnemonic, so "~Save" shows "Save"
     * with mnemonic S at index 0; only the first '~' is handled.
     */
    public void setText(String text) {
        if (text == null) {
            super.setText(null);
        } else {
            int index = text.indexOf('~');
            if (index == -1) {
                super.setText(text);
            } else {
                // A trailing '~' has no character after it to serve as the mnemonic, so it is
                // rejected.
                if (index == text.length()-1) {
                    throw new IllegalArgumentException("Mnemonic character, '~', cannot be last character in text");
                }
                // Strip out the '~' and get mnemonic key
                super.setText(text.substring(0, index) + text.substring(index+1));
                setMnemonic(text.charAt(index+1));
                setDisplayedMnemonicIndex(index);
            }
        }
    }
    
    public void setNoShrink(boolean noShrink) {
        _noShrink = noShrink;
    }
    
    /**
     * With noShrink set, the reported size only grows: each call widens the stored size to the
     * largest width and height seen, so text changes never make the button smaller.
     */
    public Dimension getPreferredSize() {
        if (_noShrink) {
            if (_prefSize == null) {
                _prefSize = super.getPreferredSize();
            } else {
                Dimension d = super.getPreferredSize();
                if (_prefSize.width < d.width) {
                    _prefSize.width = d.width;
                }
                if (_prefSize.height < d.height) {
                    _prefSize.height = d.height;
                }
            }
            return _prefSize;
        } else {
            return super.getPreferredSize();
        }
    }
}
