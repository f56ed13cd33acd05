package com.calvator.widgets;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

public class TableUtils {
    /**
     * The background of the odd rows when rows alternate colours.
     */
    private static final Color ODD_ROW_COLOR = new Color(0xEE, 0xF3, 0xFA);

    private TableUtils() {
    }

    /**
     * Returns the background of a row when rows alternate colours: even rows have the table
     * background, odd rows a light tint.
     */
    public static Color getRowBackgroundColor(int row) {
        // Row 0 counts as even, so rows 1, 3, 5 get the tint.
        if (row % 2 != 0)
            return ODD_ROW_COLOR;

        Color color = UIManager.getColor("Table.background");
        // Falls back to white when the look and feel defines no table background.
        return (color != null) ? color : Color.WHITE;
    }

    /**
     * Returns the elements of the selected rows, to give to
     * {@link #restoreSelection(NBSortedTable, Object)} once the rows have been rebuilt.
     */
    public static Object saveSelection(NBSortedTable table) {
        NBSortedTableModel model = table.getSortedModel();
        int[] rows = table.getSelectedRows();

        // Elements are stored rather than indices, so the selection survives sorting or rebuilding
        // of the rows.
        List<Object> selection = new ArrayList<Object>(rows.length);
        for (int i = 0; i < rows.length; i++)
            selection.add(model.get(rows[i]));
        return selection;
    }

    /**
     * Selects the rows whose elements equal those saved by
     * {@link #saveSelection(NBSortedTable)}; elements no longer in the table are skipped.
     */
    public static void restoreSelection(NBSortedTable table, Object selection) {
        NBSortedTableModel model = table.getSortedModel();

        // Cleared first, so rows that are not in the saved list end up unselected.
        table.clearSelection();
        // The selection must be the List returned by saveSelection, or this cast throws.
        for (Object o : (List<?>) selection) {
            int row = model.indexOf(o);
            if (row != -1)
                table.addRowSelectionInterval(row, row);
        }
    }
}
