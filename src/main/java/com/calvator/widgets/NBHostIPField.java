/*
 * A text field whose document rejects any insertion that contains a character
 * NBValidate.isValidHostnameCharacter refuses. isValidHostAddress checks the whole text with
 * NBValidate.checkHostname.
 */
package com.calvator.widgets;

import com.calvator.util.NBValidate;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NBHostIPField extends NBTextField
    {
    public NBHostIPField()
        {
        super(new HostIPDoc(), "", 32);
        }



    public String getHostAddress()
        {
        return getText();
        }



    public void setHostAddress(String newAddress)
        {
        setText(newAddress);
        }



    public boolean isValidHostAddress()
        {
        // Blank and whitespace-only text is rejected before the hostname check runs.
        String curField = getText();

        // Disallow empty strings
        if ((curField == null) || (curField.trim().length() == 0))
            return false;

        // Only a result of 0 counts as valid. Every other code returns false.
        int results = NBValidate.checkHostname(getText());
        switch (results)
            {
            case 0:
                return true;

            default:
                return false;
            }
        }

    /** Inner class that restricts the input to valid host IP chars */
    private static class HostIPDoc extends PlainDocument
        {
        public void insertString(int offset, String text,
         AttributeSet attributes) throws BadLocationException
            {
            // Empty insertions are ignored without a beep.
            if ((text == null) || (text.length() == 0))
                return;

            for (int i = 0; i < text.length(); i++)
                {
                char ch = text.charAt(i);
                // One bad character rejects the whole insertion, including a paste, with a beep.
                // No part of it is inserted.
                if (!NBValidate.isValidHostnameCharacter(ch))
                    {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                    }
                }
            super.insertString(offset, text, attributes);
            }
        }
    }
