/*
 * Gives Swing text components a shared right-click edit menu (cut, copy, paste, delete, select
 * all) and lets format-aware fields add submenus that insert macro text. One shared mouse listener
 * builds a new popup on each popup trigger, adds the five shared actions plus any extra items the
 * clicked field holds, and registers a shared popup listener. That listener enables or disables
 * the items just before display, based on the focused component's selection, editability, text
 * length and clipboard contents. The actions are single static instances that find their target
 * component from the event when invoked, so one instance serves every field.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.calvator.util.NBFormat;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * This class contains static
 * methods to provide a standard right-click pop-up menu to any JTextComponent.
 * The pop-up includes cut, copy, paste, and select all.
 */

public class TextComponentHelper
{
    /**
     * Shared by every menu built here; each TextAction resolves its target text component from the
     * action event, so no per-field copies are needed.
     */
    private static final Action _copyAction = new CopyAction();
    private static final Action _cutAction = new CutAction();
    private static final Action _deleteAction = new DeleteAction();
    private static final Action _pasteAction = new PasteAction();
    private static final Action _selectAllAction = new SelectAllAction();
    private static final MouseListener MOUSE_HANDLER = new MouseHandler();
    private static final PopupHandler POPUP_HANDLER = new PopupHandler();

    /**
     * Only static members are used.
     */
    private TextComponentHelper()   // not constructed
    {
    };

    /**
     * The same listener instance is returned on every call; a text component shows the edit popup
     * only after this listener is added to it.
     */
    public static MouseListener getMouseListener()
    {
        return MOUSE_HANDLER;
    }

    /**
     * Adds the same five edit items to an existing menu and registers the shared popup listener,
     * which finds these items by scanning the popup's children each time it opens.
     */
    public static void addEditMenuItems(NBMenu popupMenu)
    {
        popupMenu.add(new NBMenuItem(_cutAction, 0));
        popupMenu.add(new NBMenuItem(_copyAction, 1));
        popupMenu.add(new NBMenuItem(_pasteAction, 2));
        popupMenu.add(new NBMenuItem(_deleteAction, 3));
        popupMenu.add(new NBMenuItem(_selectAllAction, 100));
        popupMenu.getPopupMenu().addPopupMenuListener(POPUP_HANDLER);
    }

    /**
     * Add menu items to a format field.
     */
    public static void addFormatMenuItems(JTextComponent field,
                                          NBFormat format)
    {
        // macros and macroKeys are parallel arrays indexed by group and then by entry, with one
        // title per group; for example, group 0 with keys {k1, k2} and macros {m1, m2} becomes a
        // submenu titled titles[0] whose two items insert m1 and m2.
        String macros[][] = format.getMacros();
        String macroKeys[][] = format.getMacroNLSKeys();
        String titles[] = format.getTitles();
        JMenuItem items[] = new JMenuItem[titles.length];

        for (int i = 0; i < macroKeys.length; i++)
        {
            items[i] = new NBMenu(titles[i], 1000);

            for (int j = 0; j < macroKeys[i].length; j++)
            {
                MenuHandler handler = new MenuHandler(macroKeys[i][j],
                                                      macros[i][j],
                                                      field);
                items[i].add(new NBMenuItem(handler, 0));
            } // for (int j = 0; j < macroKeys[i].length; j++)
        } // for (int i = 0; i < macroKeys.length; i++)

        // The items are only stored on the field here; the mouse handler appends them to each
        // popup it builds, and only these two field types can hold them.
        if (field instanceof NBTextField)
            ((NBTextField) field).setPopupMenuItems(items);
        else if (field instanceof NBTextArea)
            ((NBTextArea) field).setPopupMenuItems(items);
        else
            throw new IllegalArgumentException("Cannot add format menu items "
                                               + "to JTextComponent: "
                                               + field.getClass().getName());
    }

    /**
     * Runs before any popup it is registered on becomes visible, so item states reflect the focus
     * owner at that moment.
     */
    private static class PopupHandler implements PopupMenuListener
    {
        public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
        {
            KeyboardFocusManager fm =
                KeyboardFocusManager.getCurrentKeyboardFocusManager();
            JPopupMenu popupMenu = (JPopupMenu) ev.getSource();
            Component items[] = popupMenu.getComponents();
            // The menu's source is the popup itself, so the text component the actions will work
            // on is taken from the permanent focus owner.
            Component focusObj = fm.getPermanentFocusOwner();

            if (focusObj instanceof JTextComponent)
            {
                JTextComponent tc = (JTextComponent) focusObj;
                // getSelectedText returns null when nothing is selected.
                boolean hasSel = tc.getSelectedText() != null;
                boolean isEditable = tc.isEditable();

                findMenuItem(CutAction.class, items).setEnabled(hasSel
                                                                && isEditable);
                findMenuItem(CopyAction.class, items).setEnabled(hasSel);
                findMenuItem(DeleteAction.class, items).setEnabled(hasSel
                                                                && isEditable);

                // Paste stays disabled unless the clipboard returns string data; an IOException or
                // an unsupported flavor leaves this false.
                boolean hasClipboardText = false;

                try
                {
                    Clipboard clipboard = Toolkit.getDefaultToolkit()
                        .getSystemClipboard();
                    Transferable contents =
                        clipboard.getContents(tc);

                    if (contents != null)
                    {
                        Object data = contents
                            .getTransferData(DataFlavor.stringFlavor);

                        hasClipboardText = data !=  null;
                    }
                }
                catch (IOException ioe)
                {
                }
                catch (UnsupportedFlavorException ufe)
                {
                }

                findMenuItem(PasteAction.class, items).setEnabled(hasClipboardText
                                                                  && isEditable);

                // Select All needs at least one character in the document; an empty field disables
                // it.
                boolean hasText = tc.getDocument().getLength() > 0;

                findMenuItem(SelectAllAction.class, items).setEnabled(hasText);
            }
            else
            {
                // With focus outside any text component, all five edit items are disabled.
                findMenuItem(CutAction.class, items).setEnabled(false);
                findMenuItem(CopyAction.class, items).setEnabled(false);
                findMenuItem(PasteAction.class, items).setEnabled(false);
                findMenuItem(DeleteAction.class, items).setEnabled(false);
                findMenuItem(SelectAllAction.class, items).setEnabled(false);
            }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
        {
        }

        public void popupMenuCanceled(PopupMenuEvent ev)
        {
        }

        /**
         * Returns the first NBMenuItem whose action's class matches, skipping submenus and other
         * components, or null when none matches.
         */
        private Component findMenuItem(Class clazz, Component items[])
        {
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] instanceof NBMenuItem)
                {
                    Action action = ((NBMenuItem) items[i]).getAction();

                    if (action.getClass().isAssignableFrom(clazz))
                        return items[i];
                }
            }

            return null;
        }
    }

    /**
     * Both press and release are checked because Swing reports the popup trigger on different
     * events on different platforms.
     */
    private static class MouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent ev)
        {
            showPopup(ev);
        }

        public void mouseReleased(MouseEvent ev)
        {
            showPopup(ev);
        }

        private void showPopup(MouseEvent ev)
        {
            if (ev.isPopupTrigger())
            {
                final Component component = ev.getComponent();
 
                // Focus is requested on the clicked component so the focus-based actions and the
                // popup listener target it.
                component.requestFocus();

                // A fresh popup is built per trigger, so the field's current extra items are
                // included each time.
                NBPopupMenu popupMenu = new NBPopupMenu();

                popupMenu.addPopupMenuListener(POPUP_HANDLER);
                popupMenu.add(new NBMenuItem(_cutAction, 0));
                popupMenu.add(new NBMenuItem(_copyAction, 1));
                popupMenu.add(new NBMenuItem(_pasteAction, 2));
                popupMenu.add(new NBMenuItem(_deleteAction, 3));
                popupMenu.add(new NBMenuItem(_selectAllAction, 100));

                JMenuItem items[] = null;

                if (component instanceof NBTextField)
                {
                    NBTextField field = (NBTextField) component;

                    items = field.getPopupMenuItems();
                }
                else if (component instanceof NBTextArea)
                {
                    NBTextArea field = (NBTextArea) component;

                    items = field.getPopupMenuItems();
                }
                
                // Extra items go after the five edit entries; fields without stored items, or of
                // other types, get only the standard entries.
                if (items != null)
                    for (int i = 0; i < items.length; i++)
                        popupMenu.add(items[i]);
                
                popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
             }
         }
    }

    /**
     * Like the other edit actions, getTextComponent from TextAction yields the event source when
     * it is a text component, otherwise the focused text component, and null leaves the action
     * without effect.
     */
    private static class CopyAction extends TextAction
    {
        private CopyAction()
        {
            super(NLS.getString("text.copy"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent tc = getTextComponent(ev);

            if (tc != null)
                tc.copy();
        }
    }

    /**
     * Cutting copies the selection to the clipboard and then removes it.
     */
    private static class CutAction extends TextAction
    {
        private CutAction()
        {
            super(NLS.getString("text.cut"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent tc = getTextComponent(ev);

            if (tc != null)
                tc.cut();
        }
    }

    /**
     * Removes the selection directly from the document, without touching the clipboard.
     */
    private static class DeleteAction extends TextAction
    {
        private DeleteAction()
        {
            super(NLS.getString("text.delete"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent tc = getTextComponent(ev);

            if (tc != null)
            {
                // With no selection, start equals end, so the removal length is zero.
                int selBegin = tc.getSelectionStart();
                int selEnd = tc.getSelectionEnd();

                try
                {
                    tc.getDocument().remove(selBegin, selEnd - selBegin);
                }
                catch (BadLocationException ignored)    // can't happen
                {
                }
            }
        }
    }

    /**
     * Pastes clipboard text at the caret, replacing any selection.
     */
    private static class PasteAction extends TextAction
    {
        private PasteAction()
        {
            super(NLS.getString("text.paste"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent tc = getTextComponent(ev);

            if (tc != null)
                tc.paste();
        }
    }

    /**
     * Selects all text in the resolved component.
     */
    private static class SelectAllAction extends TextAction
    {
        private SelectAllAction()
        {
            super(NLS.getString("text.selectAll"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            JTextComponent tc = getTextComponent(ev);

            if (tc != null)
                tc.selectAll();
        }
    }

    /**
     * Inserts one fixed macro string into the field it was built for, regardless of which
     * component has focus.
     */
    private static class MenuHandler extends AbstractAction
    {
        private String _macro;
        private JTextComponent _field;

        public MenuHandler(String titleKey, String macro, JTextComponent field)
        {
            // The title key is looked up through NLS, so the item shows localized text while the
            // inserted macro stays as given.
            super(NLS.getString(titleKey));

            _macro = macro;
            _field = field;
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Replaces the current selection with the macro, or inserts it at the caret when
            // nothing is selected.
            _field.replaceSelection(_macro);
        }

    }

}
