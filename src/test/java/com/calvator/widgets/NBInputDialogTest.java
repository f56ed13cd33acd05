/*
 * Builds an NBInputDialog on the event thread with a validator that counts its calls. It then
 * clicks the OK button, which is read from NBDialog by reflection. The validator must run exactly
 * once and the dialog must report OK, even though the handlers are bound a second time after
 * NBDialog binds the buttons.
 */
package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A dialog whose class binds its handlers again after NBDialog has bound the buttons: OK still
 * runs once.
 */
class NBInputDialogTest {

    @Test
    void okChecksTheTextOnceAndAccepts() throws Exception {
        // One-element arrays let the lambdas change values the test reads afterwards.
        int[] checks = {0};
        boolean[] ok = {false};
        // The dialog is built and clicked on the event dispatch thread, and invokeAndWait blocks
        // until that is done, so the asserts below see the results.
        SwingUtilities.invokeAndWait(() -> {
            try {
                NBInputDialog dialog = new NBInputDialog((Dialog) null, null, "Name", "Enter a name", "rack 1", 20,
                        text -> {
                            checks[0]++;
                            return null;
                        });
                // _okButton is a private field of NBDialog; renaming it breaks this lookup.
                Field f = NBDialog.class.getDeclaredField("_okButton");
                f.setAccessible(true);
                ((AbstractButton) f.get(dialog)).doClick();
                ok[0] = dialog.isOk();
                dialog.dispose();
            } catch (Exception e) {
                // Checked reflection exceptions cannot leave the Runnable, so they are rethrown
                // unchecked; invokeAndWait then reports them as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        // A count of one shows the second binding did not make OK run the check twice.
        assertEquals(1, checks[0]);
        assertTrue(ok[0]);
    }
}
