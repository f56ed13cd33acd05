package com.calvator.widgets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Utilities for creating common borders
 * 
 */
public abstract class BorderUtils {
    
    /**
     * Shared instance; it adds 3 pixels left and right inside titled borders.
     */
    private static final Border EMPTY_TITLE_BORDER =
        BorderFactory.createEmptyBorder(0, 3, 0, 3);

    /**
     * @return An etched border with empty border inside.
     */
    public static Border createTitleBorder() {
        // 3 pixels of padding on every side inside the lowered etch.
        final Border innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        final Border outerBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        return BorderFactory.createCompoundBorder(outerBorder, innerBorder);
    }

    /**
     * Create a titled border with the etch border and with the title bold.
     * @param title
     * @return The created border.
     */
    public static Border createTitledBorder(final String title) {
        // The title is drawn in GuiUtils.FONT_BOLD.
        final TitledBorder outerBorder = new TitledBorder(BorderFactory.createEtchedBorder(), title);
        outerBorder.setTitleFont(GuiUtils.FONT_BOLD);
        return BorderFactory.createCompoundBorder(outerBorder, EMPTY_TITLE_BORDER);
    }

    public static Border createButtonBoxBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }
}
