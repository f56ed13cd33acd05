/*
 * Extends JList so that double clicks, the Enter key, popup triggers and completed selection
 * changes all reach Listener objects as NBList.Event values through the inherited listenerList.
 * Registrations of BasicListUI's MouseInputHandler are swapped for a private handler that changes
 * the selection only for left-button presses. Popup requests record the index of the cell under
 * the pointer. After showPopupMenu, that cell is repainted and isPopupNode reports it until the
 * menu is hidden, when PopupHandler clears _popup. setNotifyListeners(false) silences every
 * Listener notification without changing the selection behaviour.
 */
package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicListUI;

/**
 * This class handles all the behind the scenes work of notifying NBList.Event
 * listeners of item clicks and popup menu requests.
 */
public class NBList extends JList implements PopupComponent
    {
    /**
     * Cell under the last popup trigger, or -1 when the trigger fell outside every cell.
     */
    private int _popupIndex;
    private JPopupMenu _popup;
    /**
     * Set true in init. When false, notifyListeners drops every event.
     */
    private boolean _notifyListeners;
    private MouseInputListener _mouseInputListener;

    /**
     * One shared action serves every list, because it finds its list from the event source.
     */
    private static final EnterAction ENTER_ACTION = new EnterAction();



    public NBList()
        {
        init();
        }



    public NBList(ListModel model)
        {
        super(model);
        init();
        }



    /*
     * Intercept setting the BasicListUI's mouse input listener so we replace
     * it with our own.
     */
    public void addMouseListener(MouseListener listener)
        {
        // Only BasicListUI's MouseInputHandler is replaced. Every other listener is added
        // unchanged.
        if (listener instanceof BasicListUI.MouseInputHandler)
            super.addMouseListener(getMouseInputListener());
        else
            super.addMouseListener(listener);
        }



    /*
     * Intercept setting the BasicListUI's mouse motion listener so we replace
     * it with our own.
     */
    public void addMouseMotionListener(MouseMotionListener listener)
        {
        if (listener instanceof BasicListUI.MouseInputHandler)
            super.addMouseMotionListener(getMouseInputListener());
        else
            super.addMouseMotionListener(listener);
        }




    public void addNBListListener(Listener listener)
        {
        listenerList.add(Listener.class, listener);
        }



    public void removeNBListListener(Listener listener)
        {
        listenerList.remove(Listener.class, listener);
        }



    public int getSelectedRowCount()
        {
        int iMin, iMax, count = 0;

        iMin = getSelectionModel().getMinSelectionIndex();
        iMax = getSelectionModel().getMaxSelectionIndex();

        // Only the span between the lowest and highest selected index is scanned. For example, a
        // selection of {2, 5} checks indices 2 through 5 and counts 2.
        for (int i = iMin; i <= iMax; i++)
            {
            if (getSelectionModel().isSelectedIndex(i))
                count++;
            }
        return count;
        }



    public boolean isNotifyListeners()
        {
        return _notifyListeners;
        }



    public void setNotifyListeners(boolean notify)
        {
        _notifyListeners = notify;
        }



    public void showPopupMenu(JPopupMenu popup, int x, int y)
        {
        _popup = popup;
        _popup.addPopupMenuListener(new PopupHandler());
        _popup.show(this, x, y);
        repaintPopupCell();
        }



    public int getPopupNodeIndex()
        {
        return _popupIndex;
        }



    protected boolean isPopupNode(int index)
        {
        return (_popup != null) && (_popupIndex == index);
        }



    protected void notifyListeners(Event ev)
        {
        if (_notifyListeners)
            {
            Object[] listeners = listenerList.getListenerList();

            // EventListenerList stores class and listener pairs, so the walk steps by two from the
            // end, and the most recently added Listener is called first.
            for (int i = listeners.length - 2 ; i >= 0 ; i -= 2)
                {
                if (listeners[i] == Listener.class)
                    ((Listener) listeners[i+1]).nbListEvent(ev);
                }
            }
        }



    /*
     * Hook in the enter key action
     */
    private void init()
        {
        _notifyListeners = true;

        // Enter opens the selected row. The event index is -1 when nothing is selected.
        KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
        getInputMap().put(enter, "enter");
        getActionMap().put("enter", ENTER_ACTION);

        setCellRenderer(NBListCellRenderer.getInstance());

        EventInitializer.addEventListeners(this);
        }



    /*
     * Ask the currently popped up cell to repaint itself
     */
    private void repaintPopupCell()
        {
        // Repaints only the popup cell's bounds. It does nothing when no menu is shown or when the
        // trigger missed every cell.
        if ((_popup != null) && (_popupIndex != -1))
            {
            repaint(getCellBounds(_popupIndex, _popupIndex));
            }
        }



    /*
     * The idea here is to write this proxy MouseInputListener and then intercept
     * Jlist's addMouseListener method so that whenever a caller gets BasicListUI's
     * MouseInputListener, they really get ours.
     */
    private MouseInputListener getMouseInputListener()
        {
        // Created on first request and then reused, so the mouse and motion registrations share
        // one handler and its selectedOnPress state.
        if (_mouseInputListener == null)
            {
            _mouseInputListener = new MouseInputHandler();
            }
        return _mouseInputListener;
        }



    private void this_mousePressed(MouseEvent ev)
        {
        handlePopup(ev);
        }



    private void this_mouseReleased(MouseEvent ev)
        {
        handlePopup(ev);
        }




    private void this_mouseClicked(MouseEvent ev)
        {
        // locationToIndex returns the nearest cell even for points past the last row, so the
        // bounds check keeps a double click on empty space from opening an item.
        if (SwingUtilities.isLeftMouseButton(ev) && (ev.getClickCount() == 2))
            {
            // check for trigger to fire notification
            int index = locationToIndex(ev.getPoint());
            if ((index != -1) && getCellBounds(index, index).contains(
                    ev.getX(), ev.getY()))
                {
                notifyListeners(new Event(this, index));
                }
            }
        }



    private void handlePopup(MouseEvent ev)
        {
        // Called on both press and release, because the popup trigger comes on a different one of
        // these depending on the platform.
        if (isEnabled() && ev.isPopupTrigger())
            {
            // give listeners a chance to at least know if an item was right
            // clicked on before handling it as a possible LAF specific
            // selection
            Point pt = ev.getPoint();
            // The old popup cell is repainted before _popupIndex moves, so its popup appearance is
            // cleared.
            repaintPopupCell();
            _popupIndex = locationToIndex(pt);
            if (_popupIndex != -1)
                {
                // See if the click is within the cell's bounds, if not,
                // dispell the notion that it was.
                if (!getCellBounds(
                        _popupIndex, _popupIndex).contains(pt))
                    {
                    _popupIndex = -1;
                    }
                }

            // A POPUP event is sent even when the index is -1, so listeners can offer a menu for
            // the list as a whole.
            notifyListeners(new Event(this, pt, _popupIndex));
            }
        }



    /*
     * Notify listeners on any completed selection change.
     */
    private void this_valueChanged(ListSelectionEvent ev)
        {
        // Listeners hear once per finished gesture, not for each intermediate adjusting change.
        if (ev.getValueIsAdjusting())
            return;
        if (getSelectedIndex() == -1)
            notifyListeners(new Event(this, Event.NOSELECT, ev));
        else
            notifyListeners(new Event(this, Event.SELECT, ev));
        }



    /**
     * One is added to the menu on each showPopupMenu call. It acts only when the menu being hidden
     * is still the current _popup.
     */
    private class PopupHandler implements PopupMenuListener
        {
        public void popupMenuWillBecomeInvisible(PopupMenuEvent ev)
            {
            // _popup is cleared after the repaint, because repaintPopupCell does nothing once
            // _popup is null.
            if (_popup == ev.getSource())
                {
                repaintPopupCell();
                _popup = null;
                }
            }



        public void popupMenuWillBecomeVisible(PopupMenuEvent ev)
            {
            }



        public void popupMenuCanceled(PopupMenuEvent ev)
            {
            }
        }



    /*
     * Replacement for BasicListUI's mouse input handler.
     */
    private class MouseInputHandler implements MouseInputListener
        {
        /**
         * True when the press was handled here, so the release only has to end the adjusting
         * state. When false, the release does the selecting.
         */
        private boolean selectedOnPress;

        public void mousePressed(MouseEvent e)
            {
            // A consumed press defers the selection to the release.
            if (e.isConsumed())
                {
                selectedOnPress = false;
                }
            else
                {
                selectedOnPress = true;
                adjustFocusAndSelection(e);
                }
            }



        public void mouseReleased(MouseEvent e)
            {
            // Releases of other buttons return early. Their presses never set adjusting, because
            // adjustFocusAndSelection ignores non-left buttons.
            if (selectedOnPress)
                {
                if (!SwingUtilities.isLeftMouseButton(e))
                    return;
                // Ending the adjusting state here lets this_valueChanged send one SELECT or
                // NOSELECT for a press and release.
                NBList.this.setValueIsAdjusting(false);
                }
            else
                adjustFocusAndSelection(e);
            }



        void adjustFocusAndSelection(MouseEvent e)
            {
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            if (!isEnabled())
                {
                return;
                }
            if (!hasFocus() && isRequestFocusEnabled())
                {
                requestFocus();
                }
            int row = locationToIndex(e.getPoint());
            if ((row != -1) && getCellBounds(row, row).contains(e.getX(), e.getY()))
                {
                // A press marks the change as adjusting, and a release made by a deferred
                // selection does not.
                boolean adjusting = e.getID() == MouseEvent.MOUSE_PRESSED;
                setValueIsAdjusting(adjusting);
                int anchorIndex = getAnchorSelectionIndex();
                // Control toggles the clicked row alone. Shift extends from the anchor, so with
                // anchor 2, a shift-click on row 5 selects 2 through 5. A plain click selects only
                // the clicked row.
                if (e.isControlDown())
                    {
                    if (isSelectedIndex(row))
                        removeSelectionInterval(row, row);
                    else
                        addSelectionInterval(row, row);
                    }
                else if (e.isShiftDown() && (anchorIndex != -1))
                    {
                    setSelectionInterval(anchorIndex, row);
                    }
                else
                    {
                    setSelectionInterval(row, row);
                    }
                }
            }



        public void mouseDragged(MouseEvent e)
            {
            if (e.isConsumed())
                {
                return;
                }
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            if (!isEnabled())
                {
                return;
                }
            // Modified drags are ignored, so only a plain left drag moves the single selection.
            if (e.isShiftDown() || e.isControlDown())
                {
                return;
                }
            int row = locationToIndex(e.getPoint());
            if (row != -1)
                {
                // The row is scrolled into view before it is selected, so dragging past the
                // visible edge auto-scrolls.
                Rectangle cellBounds = getCellBounds(row, row);
                if (cellBounds != null)
                    {
                    scrollRectToVisible(cellBounds);
                    setSelectionInterval(row, row);
                    }
                }
            }



        public void mouseClicked(MouseEvent e)
            {
            }



        public void mouseEntered(MouseEvent e)
            {
            }



        public void mouseExited(MouseEvent e)
            {
            }



        public void mouseMoved(MouseEvent e)
            {
            }
        }



    /** Event interface */
    public static interface Listener extends EventListener
        {
        /** Notification from the list */
        void nbListEvent(Event event);
        }



    /** The list event class that an NBList Listener is notified with */
    public static class Event extends EventObject
        {
        /** A popup in the list has been requested */
        public static final int POPUP = 0;

        /** An item in the list has been selected */
        public static final int SELECT = 1;

        /** The selection has been cleared */
        public static final int NOSELECT = 2;

        /** An item in the list has been opened (double-clicked) */
        public static final int OPEN = 3;

        /* Member variables */
        private Point _point;
        /**
         * The kind of event, one of POPUP, SELECT, NOSELECT or OPEN. Each constructor fixes it.
         */
        private int _type;
        private int _index;
        private ListSelectionEvent _selectionEvent;



        protected Event(Object src, int type, ListSelectionEvent ev)
            {
            super(src);
            _type = type;
            _selectionEvent = ev;
            }



        protected Event(Object src, Point pt, int index)
            {
            super(src);
            _type = POPUP;
            _point = pt;
            _index = index;
            }



        protected Event(Object src, int index)
            {
            super(src);
            _type = OPEN;
            _index = index;
            }



        public int getX()
            {
            // Only POPUP events carry a point. The other constructors leave _point null.
            return _point.x;
            }



        public int getY()
            {
            return _point.y;
            }



        public int getIndex()
            {
            // For selection events, the index is read from the list when this method is called,
            // not stored when the event was made. It therefore reflects any later selection
            // change, and it is -1 when nothing is selected.
            if ((_type == SELECT) || (_type == NOSELECT))
                return ((NBList)_selectionEvent.getSource()).getSelectedIndex();
            return _index;
            }



        public ListSelectionEvent getSelectionEvent()
            {
            return _selectionEvent;
            }



        public NBList getList()
            {
            return (NBList) getSource();
            }



        public int getType()
            {
            return _type;
            }



        public String toString()
            {
            switch (_type)
                {
                case POPUP:
                    return "POPUP";

                case SELECT:
                    return "SELECT";

                case NOSELECT:
                    return "NOSELECT";

                case OPEN:
                    return "OPEN";

                default:
                    throw new IllegalArgumentException("Unknown"
                     + " NBList.Event: " + _type);
                }
            }
        }



    private static class EnterAction extends AbstractAction
        {
        public void actionPerformed(ActionEvent ev)
            {
            // The source is expected to be an NBList, because the action is registered only in
            // init's action map.
            NBList list = (NBList)ev.getSource();
            int row = list.getSelectedIndex();

            list.notifyListeners(new Event(list, row));
            }
        }
    }
