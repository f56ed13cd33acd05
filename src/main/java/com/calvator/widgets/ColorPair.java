package com.calvator.widgets;

import java.awt.Color;

/**
 * Provides a storage object for a foreground color, and a background color.
 */
public class ColorPair implements Cloneable {
    private Color fg;
    private Color bg;

    /**
     * Null Constructor.
     */
    public ColorPair() {
    }

    /**
     * Constructor.
     * 
     * @param foreground
     * @param background
     */
    public ColorPair(final Color foreground, final Color background) {
        this.bg = background;
        this.fg = foreground;
    }

    /**
     * Get the foreground color.
     * 
     * @return
     */
    public Color getForeground() {
        return fg;
    }

    /**
     * Set the foreground color.
     * 
     * @param val
     */
    public void setForeground(final Color val) {
        this.fg = val;
    }

    /**
     * Get the background color.
     * 
     * @return
     */
    public Color getBackground() {
        return bg;
    }

    /**
     * Set the background color.
     * 
     * @param val
     */
    public void setBackground(final Color val) {
        this.bg = val;
    }

    /**
     * Shallow copy; Color is immutable, so the two fields can be shared.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("MapThreshold is cloneable but it's not working :(");
        }
    }
}
