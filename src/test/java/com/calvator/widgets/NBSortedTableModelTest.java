/*
 * Wraps an NBTableModel of strings in NBSortedTableModel. The tests check that the view shows the
 * rows sorted while the wrapped list keeps its own order, and that view and wrapped indexes map
 * both ways. They also cover descending order, removal through the view, direct edits to the
 * wrapped rows followed by a fired event, the auto-sort switch, and an overridden compareRows.
 * Rows are read through getValueAt, so every assertion on view() checks the displayed order.
 */
package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Sorting of table rows by NBSortedTableModel, which keeps the wrapped rows in place. */
class NBSortedTableModelTest {

    /** One column of names; a row is a String. */
    private static class Names extends NBTableModel {
        /**
         * The column names and the row list go to NBTableModel; each row is a single String.
         */
        Names(String... names) {
            super(new String[] {"name"}, new ArrayList(Arrays.asList(names)));
        }

        /**
         * There is only one column, so col is ignored and the row index picks from the wrapped
         * list.
         */
        public Object getValueAt(int row, int col) {
            return get(row);
        }
    }

    /**
     * Reads through the sorted model, so the list is in displayed order.
     */
    private static List<Object> view(NBSortedTableModel model) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < model.getRowCount(); i++)
            rows.add(model.getValueAt(i, 0));
        return rows;
    }

    @Test
    void rowsShowSortedAndViewRowsMapToWrappedRows() {
        Names names = new Names("b", "c", "a");
        NBSortedTableModel model = new NBSortedTableModel(names);

        assertEquals(Arrays.asList("a", "b", "c"), view(model));
        assertEquals(Arrays.asList("b", "c", "a"), names.subList(0, 3));
        // View row 0 ("a") is wrapped row 2; convertToSortedRow maps the other way, wrapped 2 back
        // to view 0.
        assertEquals(2, model.convertIndexToWrappedModel(0));
        assertEquals(0, model.convertToSortedRow(2));
        // get and indexOf on the sorted model use view positions: get(0) is "a", and "c" is at
        // view row 2.
        assertEquals("a", model.get(0));
        assertEquals(2, model.indexOf("c"));

        // psort(0, false) sorts by column 0 in descending order; iterating the model itself also
        // follows the view order.
        model.psort(0, false);
        assertEquals(Arrays.asList("c", "b", "a"), view(model));
        assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<Object>(model));

        // A removal through a view row removes that row of the wrapped model.
        model.remove(0);
        assertEquals(Arrays.asList("b", "a"), view(model));
        assertEquals(Arrays.asList("b", "a"), names.subList(0, 2));
    }

    @Test
    void aChangeFiredHereAfterTheWrappedRowsChangedDirectlyFollowsThem() {
        // As the mass configuration dialog does: it empties its row list, then fires on this model.
        List<Object> rows = new ArrayList<Object>(Arrays.asList("b", "a"));
        Names names = new Names();
        names.setList(rows);
        NBSortedTableModel model = new NBSortedTableModel(names);

        // The list was handed over by setList, so removing from it changes the wrapped rows
        // without an event; firing on the sorted model afterwards brings the view in line.
        rows.remove(1);
        model.fireTableRowsDeleted(1, 1);
        assertEquals(Arrays.asList("b"), view(model));

        rows.clear();
        // After the list is emptied, a data-changed event leaves zero rows.
        model.fireTableDataChanged();
        assertEquals(0, model.getRowCount());
    }

    @Test
    void withoutAutoSortNewRowsWaitAtTheEndUntilSorted() {
        NBSortedTableModel model = new NBSortedTableModel(new Names("b", "d"));

        // With auto sort on, as after construction, an added row goes straight into its sorted
        // place.
        model.add("c");
        assertEquals(Arrays.asList("b", "c", "d"), view(model));

        model.setAutoSort(false);
        // With auto sort off, the new row waits at the end of the view.
        model.add("a");
        assertEquals(Arrays.asList("b", "c", "d", "a"), view(model));
        // A row removed from the wrapped model still leaves the view, and the other rows keep
        // their order.
        model.getWrappedModel().remove("c");
        assertEquals(Arrays.asList("b", "d", "a"), view(model));

        model.setAutoSort(true);
        // sort() moves the waiting "a" into place.
        model.sort();
        assertEquals(Arrays.asList("a", "b", "d"), view(model));
    }

    @Test
    void anOverriddenRuleHoldsInBothDirections() {
        // As the alert tables do: rows starting with "!" always come first.
        NBSortedTableModel model = new NBSortedTableModel(new Names("b", "!z", "a")) {
            // row1 and row2 are wrapped-model indexes, as the getWrappedModel().get calls show.
            protected int compareRows(int row1, int row2) {
                boolean first1 = ((String) getWrappedModel().get(row1)).startsWith("!");
                boolean first2 = ((String) getWrappedModel().get(row2)).startsWith("!");
                if (first1 != first2)
                    return first1 ? -1 : 1;
                return super.compareRows(row1, row2);
            }
        };

        assertEquals(Arrays.asList("!z", "a", "b"), view(model));
        // In descending order "b" now comes before "a", but "!z" is still expected first.
        model.setAscending(false);
        assertEquals(Arrays.asList("!z", "b", "a"), view(model));
    }
}
