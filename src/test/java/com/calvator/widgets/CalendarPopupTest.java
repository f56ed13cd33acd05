package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The popup tells its action listeners when a day is picked, and stays open until then. */
class CalendarPopupTest {

    @Test
    void pickingADayNotifiesActionListeners() {
        CalendarPanel calendar = new CalendarPanel(true);
        CalendarPopup popup = new CalendarPopup(calendar);
        List<Object> sources = new ArrayList<Object>();
        popup.addActionListener(ev -> sources.add(ev.getSource()));

        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 10);
        calendar.setDate(day.getTime()); // the same day change a click on a day fires

        assertEquals(1, sources.size());
        assertEquals(popup, sources.get(0));
    }

    @Test
    void changingTheMonthLeavesThePopupOpen() throws Exception {
        CalendarPanel calendar = new CalendarPanel(false); // the month is picked from a combo box
        CalendarPopup popup = new CalendarPopup(calendar);
        JFrame frame = new JFrame();
        boolean[] open = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(popup);
                frame.pack();
                frame.setVisible(true);
                ((JButton) popup.getComponent(0)).doClick();
                JComboBox month = (JComboBox) calendar._month;
                month.setSelectedIndex((month.getSelectedIndex() + 1) % 12);

                month.showPopup(); // the next click in the calendar, again on the month box
                open[0] = calendar.isShowing();
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
        assertTrue(open[0]);
    }
}
