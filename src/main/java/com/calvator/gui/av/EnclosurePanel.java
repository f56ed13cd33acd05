/*
 * Shows enclosures and enclosure sets in a two-column, single-selection sorted table of label and
 * status. setValues fills it in the order of a selected set's contents, looking up each id first
 * among enclosures and then among sets. Rows whose variable reports an error are drawn with a
 * light red background and bold font, and hovering a row shows its label and status as a tooltip.
 * Rows are added and cleared through the table's sorted model, held in _tableModel.
 */
package com.calvator.gui.av;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.Variable;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

class EnclosurePanel extends JPanel
{

    /**
     * Field initializers run in declaration order, so _table must exist before the next line reads
     * its model.
     */
    private EnclosureTable _table = new EnclosureTable();
    private NBSortedTableModel _tableModel = (NBSortedTableModel) _table.getModel();

    public EnclosurePanel() {
        super(new BorderLayout());

        // A zero minimum size lets an enclosing layout shrink this panel all the way down.
        setMinimumSize(new Dimension(0, 0));
        setTableColumnWidths();

        JScrollPane scrollPane = new JScrollPane(_table);

        scrollPane.setBorder(null);

        add(scrollPane, BorderLayout.CENTER);
    }

    public void clear() {
        _tableModel.clear();
    }

    /**
     * Example: contents ["e1", "s1"], with e1 among enclosures and s1 only among sets, gives rows
     * e1 then s1. If any of the three arguments is null, the table is just left empty.
     */
    public void setValues(NbEnclosureSet selectedEnclosureSet, List enclosures, List enclosureSets) {
        String[] varids;
        boolean found;

        _tableModel.clear();

        // for each varid in the contents of the selected set, find the
        // matching enclosure (or else enclosure set) by id.
        // by doing this, we construct the list in the set's order
        if (selectedEnclosureSet != null && enclosures != null && enclosureSets != null) {
            varids = selectedEnclosureSet.getContents().toStringArray();
            for (int i = 0; i < varids.length; i++) {
                found = false;
                // The inner loop does not stop at a match, so every enclosure with this id is
                // added; sets are searched only when no enclosure matched.
                for (int j = 0; j < enclosures.size(); j++) {
                    if (varids[i].equals(((Variable)enclosures.get(j)).getId())) {
                        _tableModel.add(enclosures.get(j));
                        found = true;
                    }
                }
                if (!found) {
                    for (int j = 0; j < enclosureSets.size(); j++) {
                        if (varids[i].equals(((Variable)enclosureSets.get(j)).getId())) {
                            _tableModel.add(enclosureSets.get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Preferred widths are the pixel widths of 15 and 10 digits in the table's font, so they scale
     * with the font.
     */
    private void setTableColumnWidths() {
        TableColumnModel colModel;
        FontMetrics fm;

        colModel = _table.getColumnModel();
        fm = _table.getFontMetrics(_table.getFont());
        colModel.getColumn(0).setPreferredWidth(fm.stringWidth("012345678901234"));
        colModel.getColumn(1).setPreferredWidth(fm.stringWidth("0123456789"));
    }

    private static class EnclosureTable extends NBSortedTable {

        public EnclosureTable() {
            super(new EnclosureTableModel());

            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setDefaultRenderer(Object.class, new EnclosureTableCellRenderer());
            // A non-null tooltip text registers the table with Swing's tooltip manager, which then
            // asks getToolTipText(MouseEvent) at each pointer position.
            setToolTipText("");
        }

        public String getToolTipText(MouseEvent ev) {
            Variable var;
            int row;

            // rowAtPoint gives -1 outside any row, and returning null then shows no tooltip; a hit
            // row is looked up in the sorted model, so it matches the row on screen.
            row = rowAtPoint(ev.getPoint());
            if (row != -1) {
                var = (Variable) getSortedModel().get(row);
                return "<html>" + var.getLabel() + "<br>" + getStatus(var);
            }

            return null;
        }
    }

    private static class EnclosureTableCellRenderer extends NBTableCellRenderer {

        private static final Color ERROR = new Color(255, 128, 128);

        /**
         * One renderer instance draws every cell, so background and font are set on each call, or
         * an error row's color would carry over to later rows. Selection and focus are passed on
         * as false, so the base renderer draws each cell as unselected.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int col) {
            NBSortedTableModel model = (NBSortedTableModel) table.getModel();
            boolean isError;
            Variable var;

            var = (Variable) model.get(row);
            isError = false;
            if (var instanceof NbEnclosure) {
                isError = ((NbEnclosure)var).isError();
            } else
            if (var instanceof NbEnclosureSet) {
                isError = ((NbEnclosureSet)var).isError();
            }
            if (isError) {
                setBackground(ERROR);
                setFont(GuiUtils.FONT_BOLD);
            } else {
                setBackground(null);
                setFont(GuiUtils.FONT_PLAIN);
            }

            super.getTableCellRendererComponent(table, value, false, false, row, col);

            return this;
        }
    }

    private static class EnclosureTableModel extends NBTableModel
    {
        public EnclosureTableModel() {
            super(new String[] {
                NLS.getString("av.enclosure.or.folder"),
                NLS.getString("av.sensor.status")
            });
        }

        /**
         * Column 0 is the variable's label and column 1 its status text from getStatus.
         */
        public Object getValueAt(int row, int col) {
            Variable var;

            var = (Variable) get(row);
            switch (col) {
                case 0:
                    return var.getLabel();

                case 1:
                    return getStatus(var);

                default:
                    return null;
            }
        }
    }

    /**
     * For an enclosure, disconnected takes priority over error; a set is either error or normal;
     * any other variable type gives an empty string.
     */
    private static String getStatus(Variable var) {
        String status = "";

        if (var instanceof NbEnclosure) {
            NbEnclosure enc = (NbEnclosure)var;

            if (enc.isDisconnected()) {
                status =  NLS.getString("generic.disconnected");
            } else if (enc.isError()) {
                status = NLS.getString("generic.error");
            } else {
                status = NLS.getString("generic.normal");
            }
        } else if (var instanceof NbEnclosureSet) {
            NbEnclosureSet encSet = (NbEnclosureSet)var;

            if (encSet.isError()) {
                status =  NLS.getString("generic.error");
            } else {
                status = NLS.getString("generic.normal");
            }
        }

        return status;
    }
}
