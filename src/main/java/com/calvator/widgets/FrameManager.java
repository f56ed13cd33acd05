package com.calvator.widgets;

import com.calvator.nls.NLS;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** 
 * Static interface for the collection of top-level application Frames. This 
 * class provides commonly used facilities for dealing with the management of 
 * top-level frames, particularly for multiple document interface (MDI) style
 * applications. This includes the viewing and arranging of open windows, 
 * commonly found in the Window menu of applications.
 */
public final class FrameManager {

    private static final PopupHandler POPUP_HANDLER = new PopupHandler();
    private static final SelectWindowHandler SELECT_WINDOW_HANDLER = new SelectWindowHandler();

    /**
     * Holds the registered frames in the order they were added. Menu numbering and selection both
     * use this order.
     */
    private static List<Frame> _frames = new ArrayList<Frame>();

    /**
     * Returns the application Frame that currently has focus. If no Frame 
     * within the application has input focus, the first registered top-level 
     * window is returned.
     */
    public static Frame getFocusedFrame() {
        // Returns null when no frame is registered, because getFrame(0) returns null on an empty
        // list.
        for (Frame frame : _frames) {
            if (frame.isFocused()) {
                return frame;
            }
        }
        // default
        return getFrame(0);
    }

    /**
     * Returns an Iterable collection of the registered top-level Frames for 
     * this application instance, in the order they were added.
     */
    public static Iterable<Frame> getFrames() {
        return _frames;
    }

    /**
     * Creates and returns a new Window menu with no items. By selecting this 
     * menu, a list of all top-level windows will be displayed.
     */
    public static NBMenu createWindowMenu() {
        return createWindowMenu(null);
    }

    /**
     * Creates and returns a new Window menu with only a "New Window" item, 
     * which creates a new top-level window for the specified action handler.
     * By selecting this menu, a list of all top-level windows will be displayed.
     */
    public static NBMenu createWindowMenu(ActionListener listener) {
        NBMenu menu = new NBMenu(NLS.getString("menu.window"));
        // The window list is not built here. It is rebuilt from _frames each time the menu opens,
        // so it always reflects the current frames.
        menu.getPopupMenu().addPopupMenuListener(POPUP_HANDLER);

        if (listener != null) {
            NBMenuItem newWindow = new NBMenuItem(NLS.getString("menu.window.new"), 0);
            newWindow.addActionListener(listener);
            menu.add(newWindow);
        }
        return menu;
    }
    
    /**
     * Disposes of the open top-level windows for this application instance 
     * that do not have focus, and of the last one if only one remains.
     */
    public static void dispose() {
        // Loops over a copy, so the loop is unaffected if _frames changes while frames are being
        // disposed.
        List<Frame> list = new ArrayList<Frame>(_frames);
        for (Frame frame : list) {
            if (!frame.isFocused()) {
                frame.dispose();
            }
        }
        
        // The focused frame is skipped above. It is disposed only when it is the last one still
        // registered.
        if (_frames.size() == 1) {
            // This window hasn't been disposed yet; do it now.
            getFrame(0).dispose();
        }
    }

    /***************************************************************************
     *                               Internal API 
     **************************************************************************/
    protected static void add(Frame f) {
        _frames.add(f);
    }

    protected static void remove(Frame f) {
        _frames.remove(f);
    }

    /***************************************************************************
     *                              Private helpers 
     **************************************************************************/
    private static Frame getFrame(int index) {
        if (_frames == null || _frames.isEmpty()) {
            return null;
        }
        // The index is not range-checked, so callers must pass an index below _frames.size().
        return _frames.get(index);
    }

    private FrameManager() {
    }

    /***************************************************************************
     *                            Inner Classes 
     **************************************************************************/
    private static class SelectWindowHandler implements ActionListener {

        public void actionPerformed(ActionEvent ev) {
            NBRadioButtonMenuItem item = (NBRadioButtonMenuItem) ev.getSource();
            String text = item.getText();
            int index = 0;
            try {
                index = Integer.parseInt(text.substring(0, text.indexOf(' ')));
            } catch (NumberFormatException ignore) {
            }

            Frame frame = getFrame(index);
            // Clears only the ICONIFIED bit, so a frame that was maximized before being minimized
            // comes back maximized.
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
            frame.toFront();
        }
    }

    private static class PopupHandler implements PopupMenuListener {

        public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
            JPopupMenu popup = (JPopupMenu) ev.getSource();
            NBMenu menu = (NBMenu) popup.getInvoker();

            // chopdown any existing windowlist
            int count = menu.getMenuComponentCount();
            // Starts at count, so that if no window item is found, nothing is removed.
            int index = count;
            for (int i = 0; i < count; i++) {
                Component comp = menu.getMenuComponent(i);
                if (comp instanceof Sortable) {
                    Sortable item = (Sortable) comp;
                    // Weight 100 marks the first window-list item, which is frame 0. Everything
                    // from that item to the end of the menu belongs to the list, while items such
                    // as "New Window" come before it.
                    if (item.getWeight() == 100) {
                        index = i;
                        break;
                    }
                }
            }
            // Removes from the end so the remaining indices stay valid during removal.
            for (int i = count - 1; i >= index; i--) {
                menu.remove(i);
            }

            // create the new windowlist
            index = _frames.indexOf(GuiUtils.findParentFrame(menu));

            ButtonGroup bg = new ButtonGroup();
            for (int i = 0; i < _frames.size(); i++) {
                String title = getFrame(i).getTitle();
                // The weight is i + 100, so the first item has weight 100, which matches the
                // marker searched for above. For example, frame 2 gets weight 102.
                NBRadioButtonMenuItem item = new NBRadioButtonMenuItem("~" + i + " - " + title, i + 100);
                bg.add(item);
                if (i == index) {
                    item.setSelected(true);
                }
                item.addActionListener(SELECT_WINDOW_HANDLER);
                menu.add(item);
            }
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
        }

        public void popupMenuCanceled(PopupMenuEvent ev) {
        }
    }
}
