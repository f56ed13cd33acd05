/*
 * Resamples a NumberSensorHistory with PeriodicReportFilter: an increment of zero must return
 * within five seconds and leave the times as given, while an increment of 1000 moves the samples
 * onto grid times and keeps their values in order.
 */
package com.calvator.model.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.apc.varlib.model.sensors.NumberSensorHistory;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Resampling a sensor history with a PeriodicReportFilter. */
class PeriodicReportFilterTest {

    @Test
    void zeroIncrementLeavesTheHistoryAsItIs() {
        PeriodicReportFilter filter = new PeriodicReportFilter(0);
        filter.setRange(0, 3000);
        NumberSensorHistory history = new NumberSensorHistory("nbBotz_1", "nbTemp_1", new long[] { 500, 1500 }, new double[] { 20, 21 });

        // The filter runs on another thread and is abandoned after five seconds, so a loop that
        // never advances fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> filter.filter(history));
        assertArrayEquals(new long[] { 500, 1500 }, history.getTimes());
    }

    @Test
    void currentTimesAreResampledOntoTheGrid() {
        long t = 1700000000000L;
        PeriodicReportFilter filter = new PeriodicReportFilter(1000);
        filter.setRange(t, t + 3000);
        NumberSensorHistory history = new NumberSensorHistory("nbBotz_1", "nbTemp_1", new long[] { t + 500, t + 1500 }, new double[] { 20, 21 });

        filter.filter(history);
        // Expected mapping: t+500 goes to t+1001 and t+1500 to t+2001.
        assertArrayEquals(new long[] { t + 1001, t + 2001 }, history.getTimes());
        assertArrayEquals(new double[] { 20, 21 }, history.getValues());
    }
}
