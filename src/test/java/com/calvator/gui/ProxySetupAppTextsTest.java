/*
 * Starts the proxy editor through its main method, finds its frame among the open frames, and
 * selects a host in the no-proxy list. It then clicks Remove, polls for the confirmation dialog,
 * and compares the dialog's title and button labels with the texts in the widgets bundle. The
 * click is queued with invokeLater, and the dialog is searched for from the test thread.
 */
package com.calvator.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy editor started as its own program (U1): the Remove confirmation of a host that needs
 * no proxy shows its texts, which stand in the widgets bundle, not their keys.
 */
class ProxySetupAppTextsTest {

    /**
     * Reads a field declared on the object's own runtime class.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Collects the text of every button below the container, depth first in component order, so
     * the list is compared in layout order: Yes, then No.
     */
    private static List<String> buttons(java.awt.Container c, List<String> into) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof AbstractButton)
                into.add(((AbstractButton) child).getText());
            if (child instanceof java.awt.Container)
                buttons((java.awt.Container) child, into);
        }
        return into;
    }

    @Test
    void theRemoveConfirmationShowsItsTexts(@TempDir Path home) throws Exception {
        System.setProperty("user.home", home.toString());
        // main returns no reference, so the frame is found by type among all frames. If none is
        // found, frame stays null and the next line throws.
        SwingUtilities.invokeAndWait(() -> ProxySetupApp.main(new String[0]));
        ProxySetupApp frame = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof ProxySetupApp)
                frame = (ProxySetupApp) f;
        Object panel = get(frame, "panel");
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((NBListModel) get(panel, "_model")).add("localhost");
                ((NBList) get(panel, "_list")).setSelectedIndex(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        AbstractButton remove = (AbstractButton) get(panel, "_nonProxyRemove");
        // Queued with invokeLater, not run with invokeAndWait, because the confirmation would keep
        // doClick from returning until it is answered.
        SwingUtilities.invokeLater(remove::doClick);
        AlertDialog ask = null;
        for (int i = 0; i < 300 && ask == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof AlertDialog && w.isVisible())
                    ask = (AlertDialog) w;
            Thread.sleep(100);
        }
        ResourceBundle widgets = ResourceBundle.getBundle("com.calvator.widgets.widgets");
        AlertDialog dialog = ask;
        assertEquals(widgets.getString("alertDialog.title"), dialog.getTitle());
        List<String> texts = buttons(dialog.getContentPane(), new ArrayList<String>());
        assertEquals(List.of(widgets.getString("nbDialog.yes"), widgets.getString("nbDialog.no")), texts);
        // Disposing closes the confirmation without answering it.
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
