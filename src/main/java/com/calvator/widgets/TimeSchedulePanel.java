/*
 * Edits a weekly on/off schedule as a grid of 96 quarter-hour rows by seven day columns, where
 * each day cell is enabled or disabled. The panel builds a TimeTable over a TimeTableModel. The
 * table keeps its own cell-selection grid, and the Enable and Disable buttons write the selected
 * cells into the model through setEnabledCells, while Enable all and Disable all overwrite every
 * day cell. setSchedule parses a text schedule into the model and getSchedule writes it back in
 * the same form, so the two round-trip. TimeTableCellRenderer colours each day cell from its model
 * value.
 */
package com.calvator.widgets;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Time Schedule Panel
 *
 */
@SuppressWarnings("serial")
public class TimeSchedulePanel
    extends JPanel
{
    /**
     * Fill for enabled day cells, shared by the renderer and the legend swatch so the two match.
     */
    private static final Color ENABLED_COLOR = GuiUtils.COLOR_SCHNEIDER_STD;
    private static final Color DISABLE_COLOR = Color.WHITE;

    /**
     * Hex digits indexed by getHourNibble with values 0 to 15, so output uses upper case even
     * though setSchedule accepts either case.
     */
    private static final char[] HEX =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
        'D', 'E', 'F'
    };

    private NBButton _enable;
    private NBButton _disable;
    private NBButton _enableAll;
    private NBButton _disableAll;
    private TimeTable _table;
    private TimeTableModel _model;

    /**
     * Static so the static nested TimeTableModel can read it. Each constructor sets it just before
     * building its model, and the model turns it into labels only once, so each panel keeps the
     * format it was created with.
     */
    private static boolean _is12HourFormat;

    public TimeSchedulePanel()
    {
    	 this (false);
    }
    
    public TimeSchedulePanel(boolean is12HourFormat)
    {
        super(new BorderLayout(0,5));

        // Must be assigned before the model is created below, because the TimeTableModel
        // constructor reads it to format the time labels.
        _is12HourFormat = is12HourFormat;
        _enable = new NBButton(NLS.getString("timeSchedule.enable"));
        _disable = new NBButton(NLS.getString("timeSchedule.disable"));
        _enableAll = new NBButton(NLS.getString("timeSchedule.enableAll"));
        _disableAll = new NBButton(NLS.getString("timeSchedule.disableAll"));

        _model = new TimeTableModel();
        _table = new TimeTable(_model);
        _table.setShowGrid(true);
        _table.setVisibleRowCount(15);
        // One renderer serves every column because getColumnClass is not overridden, so
        // AbstractTableModel reports every column as Object.
        _table.setDefaultRenderer(Object.class, new TimeTableCellRenderer());
        _table.getTableHeader().addMouseListener(new HeaderMouseHandler());
        // Keeps view column indices equal to model indices, which the header click handler and the
        // selection grid use interchangeably.
        _table.getTableHeader().setReorderingAllowed(false);

        _table.setCellSelectionEnabled(true);
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The button panel
        ButtonBarBuilder buttons = new ButtonBarBuilder();
        buttons.addGridded(_enable);
        buttons.addRelatedGap();
        buttons.addGridded(_disable);
        buttons.addUnrelatedGap();
        buttons.addGridded(_enableAll);
        buttons.addRelatedGap();
        buttons.addGridded(_disableAll);

        // The legend panel
        ButtonBarBuilder legend = new ButtonBarBuilder();
        legend.addGlue();
        legend.addFixed(new JLabel(NLS.getString("timeSchedule.legend")));
        legend.addUnrelatedGap();
        legend.addFixed(new JLabel(NLS.getString("timeSchedule.enabled")));
        legend.addRelatedGap();
        legend.addFixed(createLegend(ENABLED_COLOR));
        legend.addUnrelatedGap();
        legend.addFixed(new JLabel(NLS.getString("timeSchedule.disabled")));
        legend.addRelatedGap();
        legend.addFixed(createLegend(DISABLE_COLOR));
        legend.addRelatedGap();

        add(buttons.getPanel(), BorderLayout.NORTH);
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(legend.getPanel(), BorderLayout.SOUTH);

        // Runs last, once every field is set; nothing in this class adds listeners to the buttons
        // or calls the _..._actionPerformed methods directly.
        EventInitializer.addEventListeners(this);
    }

    /**
     * Builds a small colour swatch: four spaces give the label its size, and setOpaque(true) is
     * needed for a JLabel to paint its background.
     */
    private JLabel createLegend(Color c)
    {
        JLabel l = new JLabel("    ");
        l.setBackground(c);
        l.setOpaque(true);
        return l;
    }

    /**
     * Asks the table's own selection grid, not JTable's selection models, whether any cell at all
     * is selected.
     */
    public boolean isCellSelected()
    {
        return _table.isCellSelected();
    }

    /**
     * Also switches the four buttons, which are separate components; the table is left as it is.
     */
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);

        _enable.setEnabled(flag);
        _disable.setEnabled(flag);
        _enableAll.setEnabled(flag);
        _disableAll.setEnabled(flag);
    }

    /**
     * Days are groups of letters and digits split by any other character, filling columns 1 to 7
     * in order. Each character is one hour whose low four bits are its quarters, lowest bit first,
     * where a set bit means disabled. A day written as a single '0' enables hour 0 and leaves the
     * rest at the reset value, so the whole day stays enabled. Characters past 24 per day or past
     * the seventh day are ignored, and a null schedule leaves everything enabled.
     */
    public void setSchedule(String schedule)
    {
        char ch = 0;
        int val = 0;
        int nibble = 0; // The current hour within the day, one nibble per hour
        // Starts at 1 because column 0 holds the time labels.
        int day = 1;

        // reset to a blank state
        _table.setSelection(false);
        // Everything is enabled first, so any hours or days the string leaves out read as enabled.
        _model.setValues(Boolean.TRUE);

        if (schedule != null)
        {
            for (int i = 0; i < schedule.length(); ++i)
            {
                ch = schedule.charAt(i);
                if ((ch >= '0') && (ch <= '9'))
                {
                    val = ch - '0';
                }
                else if ((ch >= 'A') && (ch <= 'Z'))
                {
                    val = ch - 'A' + 10;
                }
                else if ((ch >= 'a') && (ch <= 'z'))
                {
                    val = ch - 'a' + 10;
                }
                else
                {
                    // Every separator advances one day, so two separators in a row leave a day at
                    // its all-enabled reset value.
                    val = -1;

                    // next set of times
                    nibble = 0;
                    ++day;
                }

                if ((val >= 0) && (nibble < 24) && (day <= 7))
                {
                    // Only the low four bits are read, so a letter past F contributes just those
                    // bits.
                    for (int j = 0; j < 4; ++j)
                    {
                    	// lowest bit is the current quarter hour; a set bit means disabled
                        int bit = val & 1;

                        // Example: 'A' is 10, binary 1010, so hour 0 gets rows 0 to 3 as enabled,
                        // disabled, enabled, disabled.
                        Boolean value = (bit == 0) ? Boolean.TRUE : Boolean.FALSE;
                        
                        // each day has 96 rows;
                        int row = (nibble * 4) + j;

                        _model.setValueAt(value, row, day);
                        val >>= 1;
                    }

                    ++nibble;
                }
            }
        }

        // The setValueAt writes fire nothing, so this single notification repaints the whole grid.
        _model.fireTableDataChanged();
    }

    /**
     * Writes seven day groups, Sunday's column first, each followed by a space. A day with all 96
     * quarters enabled is written as '0'; any other day is 24 hex characters, one per hour. trim
     * then drops the space after the last day.
     */
    public String getSchedule()
    {
        StringBuffer buf = new StringBuffer();
        for (int c = 1; c < _model.getColumnCount(); ++c)
        {
            if (isDayEnabled(c))
            {
                buf.append('0');
            }
            else
            {
                for (int r = 0; r < 24; ++r)
                {
                    buf.append(getHourNibble(c, r));
                }
            }

            buf.append(' ');
        }

        return buf.toString().trim();
    }

    /**
     * Stops at the first disabled row, so a true result means every quarter of the day is enabled.
     */
    private boolean isDayEnabled(int day)
    {
        for (int i = 0; i < _model.getRowCount(); ++i)
        {
            if (!_model.isEnabled(i, day))
                return false;
        }
        return true;
    }

    /**
     * Packs one hour's four quarters into a hex digit with quarter 0 in the lowest bit, reversing
     * the decoding in setSchedule. Each disabled quarter sets bit 3 and the value shifts right,
     * except after the last quarter, which keeps bit 3. Example: quarters 1 and 3 disabled give 0,
     * then 8 shifted to 4, then 2, then 2 or 8 = 10, returned as 'A'.
     */
    private char getHourNibble(int day, int hour)
    {
        int nibble = 0;
        for (int i = 0; i < 4; ++i)
        {
            if (!_model.isEnabled((hour * 4) + i, day))
            {
                nibble |= 8;
            }

            if (i < 3)
            {
                nibble >>= 1;
            }
        }

        return HEX[nibble];
    }

    // GUI Event Handlers
    private void _enable_actionPerformed(ActionEvent ev)
    {
        _table.setEnabledCells(true);
    }

    private void _disable_actionPerformed(ActionEvent ev)
    {
        _table.setEnabledCells(false);
    }

    private void _enableAll_actionPerformed(ActionEvent ev)
    {
        // Sets every day cell but leaves the selection as it is, unlike the Enable button.
        _model.setValues(Boolean.TRUE);
        _model.fireTableDataChanged();
    }

    private void _disableAll_actionPerformed(ActionEvent ev)
    {
        _model.setValues(Boolean.FALSE);
        _model.fireTableDataChanged();
    }
    
    /**
     * A header click selects a whole day column: Ctrl toggles that column, and Shift adds it to
     * the current selection.
     */
    private class HeaderMouseHandler
        extends MouseAdapter
    {
        public void mouseClicked(MouseEvent ev)
        {
            // Only trap the first of multiple clicks
            if (ev.getClickCount() == 1)
            {
                TableColumnModel colModel = _table.getColumnModel();
                int col = colModel.getColumnIndexAtX(ev.getX());
                // getColumnIndexAtX gives -1 when the click is outside every column.
                if (col != -1)
                {
                    _table.setColumnSelected(col, ev.isControlDown(), ev.isShiftDown());
                }
            }
        }
    }

    /**
     * Keeps cell selection in its own boolean grid instead of JTable's row and column selection
     * models, so any scattered set of cells can be selected. JTable asks isCellSelected(row, col)
     * when rendering and routes mouse and keyboard selection through changeSelection, and both are
     * overridden here.
     */
    private static class TimeTable
        extends NBTable
    {
        /**
         * Indexed [row][column], 96 by 8 including the time column, sized once from the model and
         * never resized.
         */
        private boolean[][] _selectedCells;
        /**
         * Corner that a Shift click extends from. Plain and Ctrl clicks set it, and it starts at
         * row 0, column 0.
         */
        private int _rowAnchor;
        private int _colAnchor;

        public TimeTable(TimeTableModel model)
        {
            super(model);

            // getRowCount and getColumnCount already answer here because super(model) has
            // installed the model.
            _selectedCells = new boolean[getRowCount()][];
            for (int i = 0; i < _selectedCells.length; ++i)
            {
                _selectedCells[i] = new boolean[getColumnCount()];
            }
        }

        /**
         * Repaints nothing and fires no event; callers repaint or fire a model change afterwards.
         */
        public void setSelection(boolean selection)
        {
            for (int i = 0; i < _selectedCells.length; ++i)
            {
                for (int j = 0; j < _selectedCells[i].length; ++j)
                {
                    _selectedCells[i][j] = selection;
                }
            }
        }

        public boolean isCellSelected()
        {
            for (int i = 0; i < _selectedCells.length; ++i)
            {
                for (int j = 0; j < _selectedCells[i].length; ++j)
                {
                    if (_selectedCells[i][j])
                        return true;
                }
            }

            return false;
        }

        /**
         * Overridden so select-all fills the custom grid rather than JTable's selection models.
         */
        public void selectAll()
        {
            setSelection(true);
            repaint();
        }

        /**
         * A plain click selects only the cell and moves the anchor, and Ctrl flips the cell and
         * moves the anchor. Shift replaces the selection with the rectangle from the anchor to the
         * cell and keeps the anchor. Example: with the anchor at row 4, column 2, a Shift click at
         * row 1, column 3 selects rows 1 to 4 in columns 2 and 3.
         */
        public void changeSelection(int row, int col, boolean toggle, boolean extend)
        {
            // Clicking the first col does a full row
            if (col == 0)
            {
                // A click in the time column selects the whole row, including that column.
                setRowSelected(row, toggle, extend);
            }
            else if (extend)
            {
                int startRow = Math.min(_rowAnchor, row);
                int endRow = Math.max(_rowAnchor, row);
                int startCol = Math.min(_colAnchor, col);
                int endCol = Math.max(_colAnchor, col);

                setSelection(false);

                for (int i = startRow; i <= endRow; ++i)
                {
                    for (int j = startCol; j <= endCol; j++)
                    {
                        _selectedCells[i][j] = true;
                    }
                }
            }
            else if (toggle)
            {
                _rowAnchor = row;
                _colAnchor = col;

                _selectedCells[row][col] = !_selectedCells[row][col];
            }
            else
            {
                _rowAnchor = row;
                _colAnchor = col;

                setSelection(false);

                _selectedCells[row][col] = true;
            }

            // Scrolls the clicked cell into view, as JTable itself does when autoscrolls is on.
            if (getAutoscrolls())
            {
                Rectangle cellRect = getCellRect(row, col, false);
                if (cellRect != null)
                {
                    scrollRectToVisible(cellRect);
                }
            }

            repaint();
        }

        public boolean isCellSelected(int row, int col)
        {
            return _selectedCells[row][col];
        }

        /**
         * Ctrl flips every cell of the column. A plain click clears everything first and moves the
         * column anchor. Shift alone adds the column and keeps the anchor. The row anchor is never
         * changed.
         */
        public void setColumnSelected(int col, boolean toggle, boolean extend)
        {
            if (toggle)
            {
                _colAnchor = col;

                for (int i = 0; i < getRowCount(); ++i)
                {
                    _selectedCells[i][col] = !_selectedCells[i][col];
                }
            }
            else
            {
                if (!extend)
                {
                    _colAnchor = col;
                    setSelection(false);
                }

                for (int i = 0; i < getRowCount(); ++i)
                {
                    _selectedCells[i][col] = true;
                }
            }

            repaint();
        }

        /**
         * Shift adds every row from the row anchor to this row across all columns and keeps the
         * earlier selection. Ctrl flips this row, and a plain click selects only this row. No
         * repaint happens here; changeSelection, its caller in this class, repaints afterwards.
         */
        public void setRowSelected(int row, boolean toggle, boolean extend)
        {
            if (extend)
            {
                int startRow = Math.min(_rowAnchor, row);
                int endRow = Math.max(_rowAnchor, row);

                for (int i = startRow; i <= endRow; ++i)
                {
                    for (int j = 0; j < _selectedCells[i].length; ++j)
                    {
                        _selectedCells[i][j] = true;
                    }
                }
            }
            else if (toggle)
            {
                _rowAnchor = row;

                for (int i = 0; i < getColumnCount(); i++)
                {
                    _selectedCells[row][i] = !_selectedCells[row][i];
                }
            }
            else
            {
                _rowAnchor = row;
                setSelection(false);

                for (int i = 0; i < getColumnCount(); i++)
                {
                    _selectedCells[row][i] = true;
                }
            }
        }

        /**
         * After a row selection the time column is among the selected cells, but setValueAt
         * ignores column 0. The selection is then cleared and one data-changed event repaints the
         * grid.
         */
        private void setEnabledCells(boolean enable)
        {
            TimeTableModel model = (TimeTableModel)getModel();
            Boolean value = enable ? Boolean.TRUE : Boolean.FALSE;

            for (int i = 0; i < _selectedCells.length; ++i)
            {
                for (int j = 0; j < _selectedCells[i].length; ++j)
                {
                    if (_selectedCells[i][j])
                    {
                        model.setValueAt(value, i, j);
                    }
                }
            }

            setSelection(false);
            
            model.fireTableDataChanged();
        }
    }

    /**
     * Holds 96 rows by 8 columns: column 0 returns a time label, and columns 1 to 7 return
     * Boolean.TRUE for enabled or Boolean.FALSE for disabled. Only those two constants are ever
     * stored. isCellEditable is not overridden, so every cell stays read-only and all changes come
     * from this file's code.
     */
    private static class TimeTableModel
        extends AbstractTableModel
    {
        private String _colNames[];
        private String _times[];
        private Boolean _model[][];

        public TimeTableModel()
        {
            _colNames = new String[8];
            _colNames[0] = NLS.getString("timeSchedule.times");
            // getWeekdays is indexed by Calendar.SUNDAY through Calendar.SATURDAY, 1 to 7, so
            // column 1 holds Sunday's name in the default locale.
            String[] days = new DateFormatSymbols().getWeekdays();
            for (int i = 1; i < _colNames.length; ++i)
            {
                _colNames[i] = days[i];
            }

            // getRowCount is a constant, so it can size the labels before _model exists.
            _times = new String[getRowCount()];

            DecimalFormat timeFormatter = new DecimalFormat("00");
            int rowIndex = 0;
            // Rows advance hour by hour in 15-minute steps, so row = hour * 4 + minute / 15; for
            // example 13:45 is row 55.
            for (int hour = 0; hour < 24; ++hour)
            {
                for (int minute = 0; minute < 60; minute += 15)
                {
                	String hour_str = "";
                	String suffix = "";
                	// Hour 0 becomes 12 am, hours 1 to 11 am, hour 12 becomes 12 pm, and hours 13
                	// to 23 become hour minus 12 pm. So 13:45 reads 01:45 pm here and 13:45 in
                	// 24-hour form.
                	if (_is12HourFormat)
                	{
                		if (hour == 0)
                		{
                			hour_str = timeFormatter.format(12);
                			suffix = " am";
                		}
                		else if (hour < 12)
                		{
                			hour_str = timeFormatter.format(hour);
                			suffix = " am";
                		}
                		else if (hour == 12)
                		{
                			hour_str = timeFormatter.format(hour);
                			suffix = " pm";
                		}
                		else
                		{
                			hour_str = timeFormatter.format(hour-12);
                			suffix = " pm";
                		}
                	}
                	else
                	{
                		hour_str = timeFormatter.format(hour);
                	}
                	
                    _times[rowIndex++] = hour_str + ":" + timeFormatter.format(minute) + suffix;
                }
            }

            _model = new Boolean[getRowCount()][];
            for (int i = 0; i < _model.length; ++i)
            {
                _model[i] = new Boolean[8];
                for (int j = 0; j < _model[i].length; ++j)
                {
                    // Column 0 is filled too but never shown or changed, so isEnabled on it is
                    // always true.
                    _model[i][j] = Boolean.TRUE;
                }
            }
        }

        public int getColumnCount()
        {
            return _colNames.length;
        }

        public String getColumnName(int col)
        {
            return _colNames[col];
        }

        public int getRowCount()
        {
            // 24 hours times four quarters.
            return 96;
        }

        public boolean isEnabled(int row, int col)
        {
            return _model[row][col];
        }

        public Object getValueAt(int row, int col)
        {
            if (col == 0)
            {
                return _times[row];
            }
            return _model[row][col];
        }

        /**
         * An overload, not the Object-typed override, so it fires no event; callers fire
         * fireTableDataChanged once after a batch. Writes to column 0 are dropped, which keeps it
         * out of the schedule.
         */
        public void setValueAt(Boolean value, int row, int col)
        {
            if (col > 0)
            {
                _model[row][col] = value;
            }
        }

        /**
         * Sets every day column, skips column 0, and fires no event.
         */
        public void setValues(Boolean  value)
        {
            for (int i = 0; i < _model.length; ++i)
            {
                for (int j = 1; j < _model[i].length; ++j)
                {
                    _model[i][j] = value;
                }
            }
        }
    }

    private static class TimeTableCellRenderer
        extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object  value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // The super call applies selection colours and, for unselected cells, the stored
            // unselected background.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

            if (col == 0)
            {
                // DefaultTableCellRenderer.setBackground also stores its colour as the unselected
                // background, so without this reset the previous cell's day colour would carry
                // over. It also keeps the time column from showing a selection highlight.
                setBackground(table.getBackground());
                setValue(value);
            }
            else
            {
                // Selected day cells keep the selection background from the super call.
                if (!isSelected)
                {
                    // Comparing by identity works because the model stores only the Boolean.TRUE
                    // and Boolean.FALSE constants.
                    if (value == Boolean.TRUE)
                    {
                        setBackground(ENABLED_COLOR);
                    }
                    else
                    {
                        setBackground(DISABLE_COLOR);
                    }
                }
                // Clears the text so day cells show only colour.
                setValue(null);
            }
            return this;
        }
    }
}
