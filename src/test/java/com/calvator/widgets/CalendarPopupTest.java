package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The popup tells its action listeners when a day is picked. */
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
}
