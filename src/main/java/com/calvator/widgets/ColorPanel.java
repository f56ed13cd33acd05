package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * This is a class used by the global preferences to allow users to
 * set a JColorChooser within the Global Preferences Dialog.
 */
public class ColorPanel
    extends JButton {

    private Color color;

    private String title;

    private Color def;

    /**
     * Constructor
     * @param color Starting color
     */
    public ColorPanel(final Color color) {
        this(color, NLS.getString("color.pref"));
    }

    /**
     * Constructor
     * @param color Starting color
     * @param description
     */
    public ColorPanel(final Color color, final String description) {
	// Captures the look-and-feel background before the UI is replaced, for the disabled display.
	this.def = this.getBackground();
    this.color = color;
    title = description;
    // BasicButtonUI lets the background show the chosen color.
    final ButtonUI newUI = new BasicButtonUI();
    setUI(newUI);
    this.setBackground(color);
    this.setPreferredSize(new Dimension(70, 20));
    // The handlers below are private and flagged unused, but are reached through this library by
    // their this_ name pattern.
    EventInitializer.addEventListeners(this);
    }

    /**
     * Returns the current color.
     * @return The object's color
     */
    public Color getColor() {
        return (color);
    }

    /**
     * Set the current color.
     * @param val
     */
    public void setColor(final Color val) {
        this.color = val;
        this.setBackground(color);
    }

    public void setEnabledGraphics(boolean enable) {
	if(enable) {
	    this.setEnabled(true);
	    this.setBackground(this.color);
	}
	else {
	    this.setEnabled(false);
	    this.setBackground(this.def);
	}
    }

    @SuppressWarnings("unused")
	private void this_actionPerformed(final ActionEvent e) {
        // Cancelling the chooser returns null and keeps the current color.
        final Color c = JColorChooser.showDialog(this, title, color);
        if (c != null) {
            setColor(c);
        }
    }

    @SuppressWarnings("unused")
	private void this_mouseEntered(final MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @SuppressWarnings("unused")
	private void this_mouseExited(final MouseEvent e) {
        setCursor(Cursor.getDefaultCursor());
    }
}
