/*
 * Builds a dialog around an anonymous panel that shows an Apply button, opens it without blocking
 * the test thread, and checks that apply keeps it visible while ok hides it.
 */
package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dialog of a panel with an Apply button and nothing to write: Apply leaves it open, OK
 * closes it.
 */
class VariableEditDialogTest {

    @Test
    void applyLeavesTheDialogOpenAndOkClosesIt() throws Exception {
        // Null arguments and an empty anonymous subclass give a panel with nothing to write.
        VariableEditPanel panel = new VariableEditPanel(null, "Settings", null, null) { };
        panel.setShowApplyButton(true);
        VariableEditDialog[] dialog = new VariableEditDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new VariableEditDialog((Frame) null, panel));
        // invokeLater, so that if setVisible blocks while the dialog shows, neither the test
        // thread nor a later invokeAndWait waits on it; the loop allows about ten seconds.
        SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
        for (int i = 0; i < 200 && !dialog[0].isVisible(); i++)
            Thread.sleep(50);
        assertTrue(dialog[0].isVisible());

        SwingUtilities.invokeAndWait(dialog[0]::apply);
        assertTrue(dialog[0].isVisible());
        SwingUtilities.invokeAndWait(dialog[0]::ok);
        assertFalse(dialog[0].isVisible());
    }
}
