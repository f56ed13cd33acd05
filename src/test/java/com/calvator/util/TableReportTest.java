/*
 * Checks the text TableReport gives: a header row, an underline row, then the data rows. The
 * columns are padded to their widest cell and joined by the chosen delimiter.
 */
package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The text a table view exports (table ExportAction): columns padded to their widest cell. */
class TableReportTest {

    @Test
    void exportedColumnsLineUpBetweenTheDelimiters() {
        TableReport report = new TableReport();
        // With a space as the underline character, the underline row is 20 blanks: 7 for "Rack
        // A1", 1 for the delimiter, and 12 for "Temperature" plus its trailing space.
        report.setTitleUnderlineChar(' ');
        report.useColumnDelimeter(';');
        report.addColumn("Pod");
        report.addColumn("Temperature");
        report.addRow(Arrays.asList("Rack A1", "31.5"));
        // A null cell prints as empty. The last column is not padded to its width; it gets its
        // text followed by one space, so "31.5 " and " " appear.
        report.addRow(Arrays.asList("Closet", null));

        // The expected text opens with two line separators before the header row.
        String nl = NBConstants.LINE_SEPARATOR;
        assertEquals(nl + nl
            + "Pod    ;Temperature " + nl
            + "                    " + nl
            + "Rack A1;31.5 " + nl
            + "Closet ; " + nl, report.toString());
    }
}
