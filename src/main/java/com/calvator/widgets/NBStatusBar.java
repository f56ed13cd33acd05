package com.calvator.widgets;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The bar along the bottom of a frame: its components are laid out left to right, and
 * separators between them are vertical lines.
 */
public class NBStatusBar extends JPanel
{
	public NBStatusBar()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// A one pixel line along the top, in a darker shade of the background, sets the bar off
		// from the frame. 2 pixels above and below and 4 at the sides pad it.
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker()),
			BorderFactory.createEmptyBorder(2, 4, 2, 4)));
	}

	/**
	 * Adds a vertical line after the components added so far.
	 */
	public void addSeparator()
	{
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		// A box layout would stretch the line to any width; it keeps a few pixels.
		separator.setMaximumSize(new Dimension(8, Short.MAX_VALUE));
		add(separator);
	}
}
