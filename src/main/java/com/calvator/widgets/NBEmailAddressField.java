package com.calvator.widgets;

import com.calvator.util.NBValidate;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that filters typing to hostname characters plus at most one '@'.
 */
public class NBEmailAddressField extends NBTextField {
        
	/**
	 * Constructs an empty email address field.
	 */
	public NBEmailAddressField() {
		super(new EmailAddressDoc(), "" /*default contents*/,
				40);
	}
	
	/*
	 * Get Information Methods ***************************************************
	 */
	public String getEmailAddress() { return getText(); }
        
        public void setEmailAddress(String newAddress) {
            setText(newAddress);
        }
	
	/**
	 * Only checks that the email field is well-formed, not that the address actually exists
	 * @return true if the field is empty or holds a well-formed address
	 */
	public boolean isValidEmailAddress() {
		String curField = this.getText();
		return (curField == null) || (curField.length() == 0) ||
			NBValidate.isValidEmail(this.getText());
	}
	
	/*
	 * A simple filter that looks for characters not allowed in host names (via
	 * NBValidate), but accepts an @ sign as long as the document has none yet.
	 * If any char is invalid it beeps and nothing is inserted.
	 */
	private static class EmailAddressDoc extends PlainDocument {
	    @Override
	    public void insertString(int offs, String text, AttributeSet attributes)
	    	throws BadLocationException {
	    	
	        if ((text == null) || (text.length() == 0)) {
	        	return;
	        }
	         
            // If any character in the text is not valid (for names) and NOT
            // an @ sign, then we need to beep and throw the whole string out.
            for (int i = 0;i < text.length();++i) {
            	char ch = text.charAt(i);
            	
                if (!NBValidate.isValidHostnameCharacter(ch)) {
                	if (ch != '@') {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                	}
                	else if (getText(0, getLength()).indexOf(ch) >= 0) {
                		Toolkit.getDefaultToolkit().beep();
                		return;
                	}
                }
            }

	        super.insertString(offs, text, attributes);
	    }
	}
}
