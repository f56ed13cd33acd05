/*
 * Small 8x8 component that draws a sort arrow for a table header, using the look and feel's shadow
 * and highlight colors.
 */
package com.calvator.widgets;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

class TableHeaderArrow extends JComponent {
	private static final Dimension PREF_SIZE = new Dimension(8, 8);
	
	private boolean _ascending;

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Paint the arrow
		if (_ascending) {
			g.setColor(UIManager.getColor("controlLtHighlight"));
			g.drawLine(7, 0, 4, 7);
			g.setColor(UIManager.getColor("controlShadow"));
			g.drawLine(0, 0, 7, 0);
			g.drawLine(0, 0, 3, 7);
		}
		else {
			g.setColor(UIManager.getColor("controlShadow"));
			g.drawLine(0, 7, 3, 0);
			g.setColor(UIManager.getColor("controlLtHighlight"));
			g.drawLine(4, 0, 7, 7);
			g.drawLine(1, 7, 7, 7);
		}
	}

	public void setAscending(boolean ascending) {
		_ascending = ascending;
	}
	
	/**
	 * Minimum and preferred sizes are the same 8x8, so layouts keep the arrow at its drawn size.
	 */
	public Dimension getMinimumSize() {
		return PREF_SIZE;
	}

	public Dimension getPreferredSize() {
		return PREF_SIZE;
	}
}
