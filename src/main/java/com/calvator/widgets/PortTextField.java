package com.calvator.widgets;

import com.calvator.util.NBValidate;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field which limits a user to entering a port.
 *
 */
public class PortTextField extends NBTextField
{
/*- Public ---------------------------------------------------------------*/
	public PortTextField()
	{
		super(new PortDocument(), "", 8);
	}

	public PortTextField(int port)
	{
		// A port longer than five digits or negative is rejected by the document, leaving the
		// field empty.
		super(new PortDocument(), Integer.toString(port), 8);
	}

	/**
	 * Retrieves the current port, or -1 if empty or not parseable.
	 */
	public int getPort()
	{
		try {
			return Integer.parseInt(getText());
		}
		catch (NumberFormatException e) { return -1; }
	}

	public void setPort(int port)
	{
		// Zero is shown as an empty field, which getPort then reads back as -1.
		if (port == 0)
			setText("");
		else
			setText(Integer.toString(port));
	}

	/**
	 * Checks whether the current port falls between the
	 * normal port range. If empty, returns true.
	 */
	public boolean isValidPort()
	{
		// Empty input counts as valid, so callers must treat an empty port separately if it is
		// required.
		if (getText().length() > 0)
			return NBValidate.isValidPort(getPort());
		else
			return true;
	}

/*- Private Classes ------------------------------------------------------*/
	private static class PortDocument extends PlainDocument
	{
		@Override
		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
			// Do not exceed the max # of 5 characters.
			if (getLength() + text.length() > 5)
				return;
				
			// Check that each char is a digit.
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				// Any non-digit rejects the whole inserted text, including signs and spaces.
				if (!Character.isDigit(ch)) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			
			super.insertString(offs, text, attributes);			
		}
	}
}
