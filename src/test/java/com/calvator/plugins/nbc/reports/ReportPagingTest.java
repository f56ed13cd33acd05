/*
 * Checks how a Report splits its date span into pages for each view, and how a page title is
 * built. The pages() helper sets the entry's date and view and then calls checkDateRange before
 * reading getDateRanges, so the ranges come from the entry's settings. Expected values are built
 * from cleared local Calendars. Each page therefore starts at a local midnight and ends one
 * millisecond before the next page starts.
 */
package com.calvator.plugins.nbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvator.model.report.ReportDate;
import com.calvator.model.report.ReportView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** How a report's span is split into pages (DateRangePanel.calculateRanges, as Report runs it). */
class ReportPagingTest {

    /**
     * Clearing first zeroes the time fields, so the result is local midnight of the date given;
     * the month is zero-based, as the Calendar constants are.
     */
    private static long day(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, date);
        return cal.getTimeInMillis();
    }

    /**
     * The date and view must both be on the entry before checkDateRange runs. The same report can
     * be reconfigured by calling this again, as the monthly and weekly test does.
     */
    private static DateRange[] pages(Report report, long start, long end, ReportView view) {
        report.getReportEntry().setReportDate(new ReportDate(start, end));
        report.getReportEntry().setReportView(view);
        report.checkDateRange();
        return report.getDateRanges();
    }

    @Test
    void dailyPagesRunFromMidnightToTheLastMillisecondOfTheDay() {
        Report report = new Report();
        // Jan 30 to Feb 3 gives four days: Jan 30, Jan 31, Feb 1 and Feb 2. The end date gets no
        // page of its own.
        DateRange[] pages = pages(report, day(2023, Calendar.JANUARY, 30), day(2023, Calendar.FEBRUARY, 3), ReportView.BYDAY);

        assertEquals(4, pages.length);
        assertEquals(day(2023, Calendar.JANUARY, 30), pages[0].getStartTimeInMillis());
        // A page ends at the last millisecond before the next midnight, one less than the next
        // page's start.
        assertEquals(day(2023, Calendar.JANUARY, 31) - 1, pages[0].getEndTimeInMillis());
        assertEquals(day(2023, Calendar.FEBRUARY, 2), pages[3].getStartTimeInMillis());
        assertEquals(day(2023, Calendar.FEBRUARY, 3) - 1, pages[3].getEndTimeInMillis());

        // A page of one day is titled with that date alone; page numbers start at 1.
        report.getReportEntry().setLabel("Temp");
        // The title takes a 1-based page number, so page 4 is pages[3], the page for Feb 2.
        assertEquals("Temp: 2023-02-02", report.getTitle(4, new SimpleDateFormat("yyyy-MM-dd")));
    }

    @Test
    void monthlyAndWeeklyPagesBreakAtMonthAndWeekStarts() {
        Report report = new Report();
        // Jan 20 to Mar 11 by month gives three pages: a partial January, all of February, and
        // March up to just before Mar 11.
        DateRange[] pages = pages(report, day(2023, Calendar.JANUARY, 20), day(2023, Calendar.MARCH, 11), ReportView.BYMONTH);

        assertEquals(3, pages.length);
        assertEquals(day(2023, Calendar.FEBRUARY, 1) - 1, pages[0].getEndTimeInMillis());
        assertEquals(day(2023, Calendar.FEBRUARY, 1), pages[1].getStartTimeInMillis());
        assertEquals(day(2023, Calendar.MARCH, 1), pages[2].getStartTimeInMillis());
        assertEquals(day(2023, Calendar.MARCH, 11) - 1, pages[2].getEndTimeInMillis());

        // Jan 4 to Feb 1 by week: the first page is partial and runs from Jan 4 up to the first
        // week start after it.
        pages = pages(report, day(2023, Calendar.JANUARY, 4), day(2023, Calendar.FEBRUARY, 1), ReportView.BYWEEK);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(pages[1].getStartTimeInMillis());
        // The second page has to begin on the default Calendar's first day of the week.
        assertEquals(second.getFirstDayOfWeek(), second.get(Calendar.DAY_OF_WEEK));
        assertEquals(pages[0].getEndTimeInMillis() + 1, pages[1].getStartTimeInMillis());
        // After the partial first page, the next two page starts are one week apart: 7 × 24 × 3600
        // × 1000 = 604,800,000 ms.
        assertEquals(7L * 24 * 3600 * 1000, pages[2].getStartTimeInMillis() - pages[1].getStartTimeInMillis());
    }

    @Test
    void withoutAViewTheWholeSpanIsOnePage() {
        Report report = new Report();
        DateRange[] pages = pages(report, day(2023, Calendar.JANUARY, 20), day(2023, Calendar.MARCH, 11), ReportView.BYNONE);

        // One range covers the whole span. It ends one millisecond before midnight of Mar 11,
        // which is why the title below shows 2023-03-10.
        assertEquals(1, pages.length);
        // An empty label gives the dates alone.
        assertEquals("2023-01-20 - 2023-03-10", report.getTitle(1, new SimpleDateFormat("yyyy-MM-dd")));
    }
}
