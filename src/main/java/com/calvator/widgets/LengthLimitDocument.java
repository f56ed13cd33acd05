/*
 * Swing document that refuses any insert that would push its length past a fixed maximum or that
 * contains a character from an optional exclusion list, beeping instead. An insert is taken whole
 * or not at all; nothing is truncated.
 */
package com.calvator.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Limits the length of text in a text field.
 */
public class LengthLimitDocument extends PlainDocument 
{
    /**
     * Restricts a field to allow caps only.
     */
    public final static String CAPS_ONLY = "1234567890abcdefghijklmnopqrstuvwxyz~!@#$%^&*()_+-=;',./<>?[]{}|";

    /**
     * Restricts a field to allow letters only.
     */
    public final static String CHAR_ONLY = "1234567890~!@#$%^&*()_+-=;',./<>?[]{}|";
    
    /**
     * Restricts a field to allow digits only.
     */
    public final static String EXCLUDE_NON_NUMERICS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=;:`',./<>?[]{}|\\\"";

    private int max_len;            // max length of document
    private String exclude_chars;

    //--------------------------------------------------------------------
    public LengthLimitDocument( int len ) 
    { 
        this( len, null );
    }

    //--------------------------------------------------------------------
    public LengthLimitDocument( int len, String exclude )
    {
        max_len = len;
        exclude_chars = exclude;
    }

    //--------------------------------------------------------------------
    public void insertString( int offs, String str, AttributeSet a ) throws BadLocationException 
    {
        if( str == null ) 
        {
            return;
        }

        // Length is checked before exclusions: with a maximum of 5 and "abc" stored, pasting "xyz"
        // gives 6 and is refused with a beep even if its characters are allowed.
        if( ( getLength() + str.length() ) > max_len ) 
        {
            Toolkit.getDefaultToolkit().beep();
        } else if( exclude_chars != null ) {
            // One hit rejects the whole string; with EXCLUDE_NON_NUMERICS, pasting "12a" is
            // refused although "12" alone would pass.
            for( int i = 0; i < exclude_chars.length(); i++ ) 
            {
                if( str.indexOf( exclude_chars.charAt( i ) ) >= 0 ) 
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            super.insertString( offs, str, a );
        } else
            super.insertString( offs, str, a );
    }
}
