package com.calvator.widgets;

import com.calvator.util.NBValidate;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field which limits a user to entering a timeout, a whole number of at most two digits.
 */
public class TimeoutTextField extends NBTextField
{
	public TimeoutTextField(int timeout)
	{
		super(new TimeoutDocument(), Integer.toString(timeout), 4);
	}

	/**
	 * Retrieves the current timeout, or -1 if empty.
	 */
	public int getTimeout()
	{
		try {
			// Only an empty field fails to parse here, since the document admits only digits.
			return Integer.parseInt(getText());
		}
		catch (NumberFormatException e) { return -1; }
	}

	/**
	 * Checks whether the current timeout falls in the allowed range; an empty field does not.
	 */
	public boolean isValidTimeout()
	{
		return NBValidate.isValidTimeout(getTimeout());
	}

	private static class TimeoutDocument extends PlainDocument
	{
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
			// Input that would make the text longer than two characters is dropped silently,
			// without the beep, e.g. typing "3" after "12".
			if (getLength() + text.length() > 2)
				return;

			for (int i = 0; i < text.length(); i++) {
				// Character.isDigit also accepts non-ASCII digits, which parseInt accepts too.
				if (!Character.isDigit(text.charAt(i))) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}

			super.insertString(offs, text, attributes);
		}
	}
}
