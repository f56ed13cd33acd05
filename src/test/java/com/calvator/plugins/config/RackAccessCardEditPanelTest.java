/*
 * Checks that verify refuses a card when a card mask is set and the card id is blank, and that the
 * card id stays empty. verify runs on the Swing event thread while the test thread closes any
 * alert dialog it shows.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calvator.widgets.AlertDialog;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Adding a card with a card mask. */
class RackAccessCardEditPanelTest {

    @Test
    void aBlankMaskedCardIdIsRefused() throws Exception {
        // "HHHHHH" is passed as the card mask. Only the user name is filled in, so the card id
        // field stays empty.
        RackAccessCardEditPanel panel = new RackAccessCardEditPanel(null, new ArrayList<String>(), "HHHHHH");
        Field user = RackAccessCardEditPanel.class.getDeclaredField("_userNameText");
        user.setAccessible(true);
        ((JTextField) user.get(panel)).setText("Ann");

        CompletableFuture<Boolean> verified = new CompletableFuture<Boolean>();
        SwingUtilities.invokeLater(() -> verified.complete(panel.verify()));
        // Polls every 100 ms for up to 300 rounds, about 30 seconds. Any visible alert is disposed
        // on the event thread, so a verify that shows one can still return.
        for (int i = 0; i < 300 && !verified.isDone(); i++) {
            for (Window w : Window.getWindows())
                if (w instanceof AlertDialog && w.isVisible())
                    SwingUtilities.invokeLater(w::dispose);
            Thread.sleep(100);
        }

        assertFalse(verified.get(1, TimeUnit.SECONDS));
        assertEquals("", panel.getCardId());
    }
}
