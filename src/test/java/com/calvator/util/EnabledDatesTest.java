/*
 * Checks converting enabled days stored in UTC into the default time zone, which each test sets
 * and the after-each hook restores. Five hours ahead, day 10 of month 2 becomes 11 and the input
 * keeps 10. Five hours behind, days 1 and 2 of month 2 become 29 of month 1 and 1 of month 2. That
 * is because month 1 of 2020 ends on day 29.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Moving days kept in UTC into the local time zone. */
class EnabledDatesTest {

    /**
     * Captured when each test instance is created, so every test restores the zone that was in
     * force before it.
     */
    private final TimeZone _zone = TimeZone.getDefault();

    @AfterEach
    void restoreZone() {
        TimeZone.setDefault(_zone);
    }

    @Test
    void eachDayMovesToItsNeighbourAndTheInputIsKept() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        EnabledDates utc = new EnabledDates(2020);
        utc.setDay(2, 10);

        Collection<EnabledDates> local = EnabledDates.convertUtcToLocalTime(Collections.singletonList(utc));

        assertEquals(1, local.size());
        assertArrayEquals(new int[] { 11 }, local.iterator().next().getDays(2));
        assertArrayEquals(new int[] { 10 }, utc.getDays(2));
    }

    @Test
    void daysBehindUtcMoveBackOneDayEachAcrossTheMonth() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        EnabledDates utc = new EnabledDates(2020);
        utc.setDay(2, 1);
        utc.setDay(2, 2);

        EnabledDates local = EnabledDates.convertUtcToLocalTime(Collections.singletonList(utc)).iterator().next();

        assertArrayEquals(new int[] { 29 }, local.getDays(1));
        assertArrayEquals(new int[] { 1 }, local.getDays(2));
    }
}
