package com.calvator.widgets;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EscapeAction extends AbstractAction {

	/**
	 * A single stateless action shared by every root pane; the focus at key time decides what gets
	 * cancelled.
	 */
	private static final EscapeAction _instance = new EscapeAction();

	/**
	 * Attach this escape listener to a specified frame. A cancellable class
	 * simply has the ancestor of the specified component. If no such parent
	 * exists an <code>IllegalArgumentException</code> is thrown. If the parent
	 * of the component is a cancellable then the escape key is mapped to it.
	 */
    public static void attach(final JRootPane pane) {
        // Fails fast when a pane has no Cancellable ancestor.
        final Cancellable owner = (Cancellable)SwingUtilities.getAncestorOfClass(
         Cancellable.class, pane);

        if(owner == null) {
            throw new IllegalArgumentException("Parent of " + pane +
                " does not implement Cancellable");
        }

        final InputMap inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        final ActionMap actionMap = pane.getActionMap();
        final KeyStroke escKey = KeyStroke.getKeyStroke("ESCAPE");
        inputMap.put(escKey, "escape");
        actionMap.put("escape", _instance);
    }

    /**
     * Unattach the escape from the frames JRootPane. The KeyStroke is removed
     * and the action is also removed from the ActionMap. If no ancestor of
     * the pane is a cancellable nothing is done.
     * 
     * @param pane The root pane of the cancellable.
     */
    public static void unattach(final JRootPane pane) {
        if(SwingUtilities.getAncestorOfClass(Cancellable.class, pane) != null) {
            final InputMap inputMap = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
            final ActionMap actionMap = pane.getActionMap();
            final KeyStroke escKey = KeyStroke.getKeyStroke("ESCAPE");
            actionMap.remove("escape");
            inputMap.remove(escKey);
        }
    }

    /**
     * Performed action when the escape key has been pressed.
     */
    public void actionPerformed(final ActionEvent ev) {
        final KeyboardFocusManager focusManager = KeyboardFocusManager
            .getCurrentKeyboardFocusManager();

        final Component focused = focusManager.getFocusOwner();

        if(focused != null) {
            if(focused instanceof JComponent) {
                final JComponent comp = (JComponent)focused;
                // A focused component with its own Escape binding keeps the key, so for example an
                // open combo popup closes without closing the dialog.
                if(!hasEscapeKeyMapped(comp)) {
                    final Cancellable cancellable = getCancellable(comp);
                    // Assumes a Cancellable ancestor exists; without one this throws
                    // NullPointerException.
                    if(!cancellable.isBusy()) {
                        cancellable.cancel();
                    }
                }
            } else {
                final Cancellable cancellable = getCancellable(focused);
                if(!cancellable.isBusy()) {
                    cancellable.cancel();
                }
            }
        } else if(ev.getSource() instanceof Component) {
            final Cancellable cancellable = getCancellable(
                (Component)ev.getSource());
            if(!cancellable.isBusy()) {
                cancellable.cancel();
            }
        }
    }

    /**
     * Get the cancelable ancestor of a component.
     * 
     * @return If the specified component is itself a cancellable then it is
     *         returned. Otherwise, the cancellable ancestor of the parent is
     *         returned.
     */
    private Cancellable getCancellable(final Component comp) {
        if(comp instanceof Cancellable) {
            return (Cancellable)comp;
        } else {
            return (Cancellable)SwingUtilities.getAncestorOfClass(Cancellable.class, comp);

        }
    }

    /**
     * @param c The component to check.
     * @return True if the component has the escape key mapped.
     */
    private boolean hasEscapeKeyMapped(final JComponent c) {
        final KeyStroke escKey = KeyStroke.getKeyStroke("ESCAPE");
        // Checks both focused and window-wide bindings.
        if(c.getInputMap(JComponent.WHEN_FOCUSED).get(escKey) == null &&
         c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(escKey) == null) {
            return false;
        } else {
            return true;
        }
    }
}
