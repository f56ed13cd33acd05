/*
 * Shows the calendar's current date as the text of a button and opens a popup holding the calendar
 * panel just below it when the button is pressed. The popup is built on the first press and reused
 * after that. Choosing a day updates the text, closes the popup and sends an ActionEvent to the
 * registered ActionListeners. Changing the month only updates the text. The two private handlers
 * are not called anywhere in the class; they are reached only through
 * EventInitializer.addEventListeners(this) in the constructor.
 */
package com.calvator.widgets;

import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class CalendarPopup extends JPanel {
    // Members
    private CalendarPanel _calendar;
    private JPopupMenu _popup;
    private JButton _button;
    private boolean _dateSelected;
    
    public CalendarPopup() {
        this(new CalendarPanel(true));
    }

    public CalendarPopup(CalendarPanel calendar) {
        super(new BorderLayout());
        _calendar = calendar;
        
        _button = new JButton(calendar.getDateAsString());
        Dimension size = _button.getPreferredSize();
        // The preferred width is the text width plus 25 pixels, so a button measured at 90 pixels
        // becomes 115.
        size.width += 25;
        _button.setPreferredSize(size);
        add(_button);
        
        EventInitializer.addEventListeners(this);
    }
    
    public void addActionListener(ActionListener l) {
        // listenerList is the EventListenerList inherited from JComponent, and
        // GuiUtils.fireActionPerformed reads it when a day is chosen.
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public CalendarPanel getCalendarPanel() {
        return _calendar;
    }
    
    public Date getDate() {
        return _calendar.getDate();
    }

    public void setDate(Date date) {
        _calendar.setDate(date);
    }
    
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // The button is the only way to open the popup, so disabling it keeps a disabled widget
        // from showing the calendar.
        _button.setEnabled(b);
    }

    // Event Handlers ---------------------------------------------------------

    private void _button_actionPerformed(ActionEvent ev) {
        if (_popup == null) {
            // Only hide the popup once a date was picked or the popup was canceled
            _popup = new JPopupMenu() {
                // Show requests always go through, so clicks inside the calendar that change the
                // month cannot close it.
                public void setVisible(boolean b) {
                    Boolean isCanceled = (Boolean)getClientProperty(
                        "JPopupMenu.firePopupMenuCanceled");
                        
                    if (b 
                        || (!b && _dateSelected) 
                        || (isCanceled != null && !b && isCanceled.booleanValue()))
                        super.setVisible(b);
                    }
            };
            _popup.add(_calendar);
        }
        
        _popup.show(_button, 0, _button.getHeight());
        // The flag is reset after showing, so each hide request is blocked until a new day is
        // chosen or the popup is cancelled.
        _dateSelected = false;
    }
    
    private void _calendar_propertyChange(PropertyChangeEvent ev) {
        if ("day".equals(ev.getPropertyName())) {
            // Setting the flag before the setVisible(false) call below is what lets the override
            // actually hide the popup.
            _dateSelected = true;
            _button.setText(_calendar.getDateAsString());
            // A day change can arrive before the button was ever pressed, and at that point no
            // popup exists.
            if (_popup != null) _popup.setVisible(false);
            GuiUtils.fireActionPerformed(listenerList, this);
        } else if ("month".equals(ev.getPropertyName())) {
            // A month change updates the text but leaves the popup open until a day is picked.
            _button.setText(_calendar.getDateAsString());
        }
    }
}
