package com.calvator.widgets;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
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
 * Swing panel for editing a weekly on/off schedule in 15 minute blocks: column 0 holds the time
 * labels, columns 1 to 7 the days, 96 rows per day.
 */
public class RelayOutputSchedulePanel extends JPanel
{
	/** The default green indicates that an outlet is on during that time interval */
	private static final Color	ON_COLOR			= Color.GREEN;

	/** The default red indicates that an outlet is off during that time interval */
	private static final Color	OFF_COLOR			= Color.RED;

	/** Sets the schedule to ON */
	private NBButton			_onSchedule;

	/** Sets the schedule to OFF */
	private NBButton			_offSchedule;

	/** Clear the selected scheduling cells */
	private NBButton			_clearSelected;

	/** Clear all scheduling cells */
	private NBButton			_clearAll;

	/** The schedule table */
	private TimeTable			_table;

	/** The table model */
	private RelayTableModel		_model;

	/** Is this a switch? */
	private boolean				_isSwitch;
	
	/** Are we 12-hour format, or 24-hour format? */
	private static boolean		_is12HourFormat;

	/**
	 * Constructor
	 * @param isSwitch  <code>true</code> if this is used with a switch, <code>false</code> for a button
	 * @param is12Hour	  <code>true</code> if we are to use a 12-hour format, <code>false</code> else
	 * @param isOutlet	  <code>true</code> if the switch is an outlet
	 */
	public RelayOutputSchedulePanel(boolean isSwitch, boolean is12Hour, boolean isOutlet)
	{
		super(new BorderLayout(5, 5));

		_isSwitch = isSwitch;
		// This field is static, so the newest panel's format applies to the time labels of every
		// table model built afterwards; it must be set before RelayTableModel is constructed
		// below.
		_is12HourFormat = is12Hour;

		//	The buttons and sensor name change depending on use for Button, Switch or Outlet
		String sensor_name = "switch";
		
		if (isSwitch)
		{
			if ( isOutlet )
			{
				_onSchedule = new NBButton(NLS.getString("relaySchedule.outletOn"));
				_offSchedule = new NBButton(NLS.getString("relaySchedule.outletOff"));
				sensor_name = "outlet";
			}
			else
			{
				_onSchedule = new NBButton(NLS.getString("relaySchedule.switchOn"));
				_offSchedule = new NBButton(NLS.getString("relaySchedule.switchOff"));
			}
		}
		else
		{
			// A button panel creates no off-schedule button, so _offSchedule stays null and every
			// use of it must check for that.
			_onSchedule = new NBButton(NLS.getString("relaySchedule.button"));
			sensor_name = "button";
		}
		_clearSelected = new NBButton(NLS.getString("relaySchedule.clearSelected"));
		_clearAll = new NBButton(NLS.getString("relaySchedule.clearAll"));

		_model = new RelayTableModel();
		_table = new TimeTable(_model);
		_table.setShowGrid(true);
		_table.setVisibleRowCount(15);
		_table.setDefaultRenderer(Object.class, new TimeTableCellRenderer());
		_table.getTableHeader().addMouseListener(new HeaderMouseHandler());
		_table.getTableHeader().setReorderingAllowed(false);
		_table.setCellSelectionEnabled(true);
		// The table keeps its own selection array, so this mode only governs the default Swing
		// selection that changeSelection still passes on to.
		_table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// create button bar
		ButtonBarBuilder buttons = new ButtonBarBuilder();
		if (isSwitch)
		{
			buttons.addGridded(_onSchedule);
			buttons.addRelatedGap();
			buttons.addGridded(_offSchedule);
			buttons.addUnrelatedGap();
		}
		else
		{
			buttons.addGridded(_onSchedule);
			buttons.addUnrelatedGap();
		}
		buttons.addGridded(_clearSelected);
		buttons.addRelatedGap();
		buttons.addGridded(_clearAll);

		// create legend bar
		ButtonBarBuilder legend = new ButtonBarBuilder();
		JLabel legendLabel = new JLabel(NLS.getString("timeSchedule.legend"));
		legend.addFixed(legendLabel);
		legend.addUnrelatedGap();

		if (_isSwitch)
		{
			if (isOutlet)
			{
				// add Outlet legend labels
				legend.addFixed(new JLabel(NLS.getString("relaySchedule.outletOnLegend")));
				legend.addRelatedGap();
				legend.addFixed(createLegend(ON_COLOR));
				legend.addUnrelatedGap();
				legend.addFixed(new JLabel(NLS.getString("relaySchedule.outletOffLegend")));
				legend.addRelatedGap();
				legend.addFixed(createLegend(OFF_COLOR));
			}
			else
			{
				// add Switch legend labels
				legend.addFixed(new JLabel(NLS.getString("relaySchedule.switchOnLegend")));
				legend.addRelatedGap();
				legend.addFixed(createLegend(ON_COLOR));
				legend.addUnrelatedGap();
				legend.addFixed(new JLabel(NLS.getString("relaySchedule.switchOffLegend")));
				legend.addRelatedGap();
				legend.addFixed(createLegend(OFF_COLOR));
			}
		}
		else
		{
			// add Button legend labels
			legend.addFixed(new JLabel(NLS.getString("relaySchedule.buttonLegend")));
			legend.addRelatedGap();
			legend.addFixed(createLegend(ON_COLOR));
		}
		legend.addGlue();

		// Rows: info text, gap, button bar, gap, table (the only growing row), gap, legend, bottom
		// gap.
		FormLayout layout = new FormLayout("p:g", "pref, 3dlu, pref, 3dlu, fill:pref:grow, 3dlu, pref, 2dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		//	The info text names the "switch", "outlet" or "button", depending on the word passed in.
		NBTextArea label = NBTextArea.createLabel(NLS.getString("relaySchedule.selectInfo", sensor_name), 2, 10);
		label.setFont(legendLabel.getFont());
		builder.add(label, cc.xy(1, 1));
		builder.add(buttons.getPanel(), cc.xy(1, 3));
		builder.add(new JScrollPane(_table), cc.xy(1, 5));
		builder.add(legend.getPanel(), cc.xy(1, 7));

		add(builder.getPanel(), BorderLayout.CENTER);
		// Wires the _onSchedule_actionPerformed style methods to the buttons of matching names, so
		// renaming a field or method breaks that link.
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Used to create a legend
	 * 
	 * @param c
	 *            the color to use in the legend
	 * @return Component the component to display in the legend
	 */
	private JLabel createLegend(Color c)
	{
		// A LegendRenderer paints an 8 pixel dot of the given colour centred over its blank text.
		LegendRenderer l = new LegendRenderer(c);
		l.setOpaque(true);
		return l;
	}

	/**
	 * @return If any of the cells are selected.
	 */
	public boolean isCellSelected()
	{
		return _table.isCellSelected();
	}

	/**
	 * Enable/disable panels based on input
	 */
	public void setEnabled(boolean flag)
	{
		// _clearSelected is not touched here and stays enabled when the panel is disabled.
		super.setEnabled(flag);
		_onSchedule.setEnabled(flag);
		// a button panel has no off-schedule button
		if (_offSchedule != null)
		{
			_offSchedule.setEnabled(flag);
		}
		_clearAll.setEnabled(flag);
		_table.setCellSelectionEnabled(flag);
		_table.setEnabled(flag);
	}

	/**
	 * Set the schedule values.
	 * 
	 * @param schedule
	 *            the list of values that are expected to respresent when this
	 *            outlet/button should be on.
	 * @param onSchedule
	 *            <code>true</code> if we are setting values for the on-schedule, <code>false</code> for the
	 * 			  off-schedule
	 * Precondition: schedule holds 12 bytes per day, one day after the other.
	 *				  Each byte is (h1 &lt;&lt; 4 | h2) with (h2, h1) = (0, 1), (2, 3), ... (22, 23),
	 *				  the lower nibble holding the earlier hour. Each bit of a nibble is a
	 *				  15 minute block, from the lowest bit to the highest.
	 * 	Postcondition: _model has the changes done to it
	 */
	public void setSchedule(byte[] schedule, boolean onSchedule)
	{
		int val = 0;
		int nibble = 0;
		int day = 0;
		Boolean value = Boolean.valueOf(onSchedule);

		// Only the selection is cleared, not the cell values, so calling this for the on-schedule
		// and then the off-schedule merges both into one table.
		_table.setSelection(false);
		if(schedule != null)
		{
			for(int i = 0; i < schedule.length; i++)
			{
				// Every 12 bytes start a new day; day is raised before the first byte, so the
				// first day lands in column 1, past the times column.
				if(i % 12 == 0)
				{
					day++;
					nibble = 0;
				}
	
				for(int j = 0; j < 2; j++)
				{
					val = schedule[i];
					if (j == 0)
					{	// lower
						// Masking before any shift keeps the sign bit of a negative byte out, so
						// val is always 0 to 15 and the val < 0 test never fires.
						val &= 0x0f;
					}
					else
					{	// upper
						val &= 0xf0;
						val >>= 4;
					}
					
					// Bytes past 7 days (84 bytes) are ignored; nibble can reach at most 23 within
					// a day.
					if (val < 0 || nibble >= 24 || day > 7)
					{
						continue;	// invalid index
					}
		
					for (int k = 0; k < 4; k++)
					{
						int bit = val & 0x01;
						if (bit != 0)
						{
							// Each hour has four rows, so for hour 5 and bit 2 the row is 5*4 + 2
							// = 22, the 05:30 block.
							int row = nibble*4 + k;
							// Only set bits write a value; clear bits leave whatever the cell
							// held, so nothing is turned off here.
							_model.setValueAt(value, row, day);
						}
						val >>= 1;
					}
					nibble++;
				}
			}
		}
		_model.fireTableDataChanged();
	}

	/**
	 * Get the schedule
	 * 
	 * @param onSchedule
	 *            <code>true</code> if we are getting values for the on-schedule, <code>false</code> for the
	 * 			  off-schedule
	 * @return byte[] the list of values
	 * Precondition: the cells are bits in the relay schedule model table
	 * Postcondition: return list has its values as defined in setSchedule
	 */
	public byte[] getSchedule(boolean onSchedule)
	{
		// Always 84 bytes, 12 per day, whatever the table holds.
		byte[] schedule = new byte[12 * 7];
		int index = 0;

		for (int c = 1; c < _model.getColumnCount(); c++)
		{
			for (int r = 0; r < 12; r++)
				// 12 = 24 hr / 2 (two nibbles)
			{
				// First the uppermost nibble
				int firstnibble = getHourNibble(c, (r * 2) + 1, onSchedule);
				int secondnibble = getHourNibble(c, (r * 2), onSchedule);
				schedule[index] = (byte) ((firstnibble << 4) | secondnibble);
				index++;
			}
		}
		return schedule;
	}

	/**
	 * Gets the hour's nybble, depending on the bits.
	 * @param day 	 the index for the column
	 * @param hour 	 the hour of the nibble
	 * @param onSchedule
	 *            <code>true</code> if we are getting values for the on-schedule, <code>false</code> for the
	 * 			  off-schedule
	 * @return int the 0-15 value of the nibble.
	 * Postcondition: return list is as presumed as in setSchedule
	 * The hour nibbles go from right to left. (bottom to top)
	 */
	private int getHourNibble(int day, int hour, boolean onSchedule)
	{
		int nibble = 0;	// four bits

		for (int i = 0; i < 4; i++)
		{
			Boolean value = (Boolean) _model.getValueAt(hour * 4 + i, day);
			// Empty cells and cells of the other schedule both read as a clear bit.
			if (value != null && value.booleanValue() == onSchedule)
			{
				// Bits enter at the top and shift right, so after four rounds the first quarter
				// hour ends in bit 0; the last round is not shifted or it would be lost.
				nibble |= 0x08;
			}
			if (i < 3)
			{
				nibble >>= 1;
			}
		}
		return nibble;
	}

	private class HeaderMouseHandler extends MouseAdapter
	{
		public void mouseClicked(MouseEvent ev)
		{
			if (ev.getClickCount() == 1)
			{
				TableColumnModel colModel = _table.getColumnModel();
				int col = colModel.getColumnIndexAtX(ev.getX());
				// A click on the header selects the whole column; Ctrl toggles it and Shift adds
				// it to the current selection.
				if (col != -1)
					_table.setColumnSelected(col, ev.isControlDown(), ev.isShiftDown());
			}
		}
	}

	private void _onSchedule_actionPerformed(ActionEvent ev)
	{
		_table.setEnabledCells(true);
	}

	private void _offSchedule_actionPerformed(ActionEvent ev)
	{
		_table.setEnabledCells(false);
	}

	private void _clearSelected_actionPerformed(ActionEvent ev)
	{
		_table.clearCells();
		_model.fireTableDataChanged();
	}

	private void _clearAll_actionPerformed(ActionEvent ev)
	{
		_model.clearAll();
		_table.setSelection(false);
		_model.fireTableDataChanged();
	}

	/**
	 * Table that tracks its own cell selection in _selectedCells, sized once from the model at 96
	 * by 8, so the model size must not change later.
	 */
	private static class TimeTable extends NBTable
	{
		/** The boolean representation of the table's selected cells. */
		private boolean[][]	_selectedCells;

		private int			_rowAnchor;

		private int			_colAnchor;

		/**
		 * Constructor
		 * @param model
		 */
		public TimeTable(RelayTableModel model)
		{
			super(model);
			setAutoscrolls(true);
			_selectedCells = new boolean[getRowCount()][];
			for (int i = 0; i < _selectedCells.length; i++)
			{
				_selectedCells[i] = new boolean[getColumnCount()];
			}
		}

		/**
		 * Sets the selection state of every cell
		 */
		public void setSelection(boolean selection)
		{
			for (int i = 0; i < _selectedCells.length; i++)
			{
				for (int j = 0; j < _selectedCells[i].length; j++)
				{
					_selectedCells[i][j] = selection;
				}
			}
		}

		/**
		 * @return boolean if any cell selected
		 */
		public boolean isCellSelected()
		{
			for (int i = 0; i < _selectedCells.length; i++)
			{
				for (int j = 0; j < _selectedCells[i].length; j++)
				{
					if (_selectedCells[i][j])
						return true;
				}
			}
			return false;
		}

		/**
		 * Selects everything in the list
		 */
		public void selectAll()
		{
			setSelection(true);
			repaint();
		}

		/**
		 * Overrides the default behaviour by indicating that a new region has
		 * been selected.
		 */
		public void changeSelection(int row, int col, boolean toggle, boolean extend)
		{
			// A click in the times column selects the whole row instead of a single cell.
			if (col == 0)
			{
				setRowSelected(row, toggle, extend);
			}
			else if (extend)
			{
				// Shift selects the rectangle from the last anchor to the clicked cell and drops
				// any earlier selection; the anchor itself is not moved.
				int startRow = Math.min(_rowAnchor, row);
				int endRow = Math.max(_rowAnchor, row);
				int startCol = Math.min(_colAnchor, col);
				int endCol = Math.max(_colAnchor, col);
				setSelection(false);

				for (int i = startRow; i <= endRow; i++)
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

			if (getAutoscrolls())
			{
				Rectangle cellRect = getCellRect(row, col, false);
				if (cellRect != null)
				{
					scrollRectToVisible(cellRect);
				}
			}
			// Super is still called so Swing lead and focus tracking stay in step, though
			// isCellSelected below answers from _selectedCells only.
			super.changeSelection(row, col, toggle, extend);
			repaint();
		}

		/**
		 * @return True if the the cell is selected
		 */
		public boolean isCellSelected(int row, int col)
		{
			return _selectedCells[row][col];
		}

		public void setColumnSelected(int col, boolean toggle, boolean extend)
		{
			if (toggle)
			{
				_colAnchor = col;
				for (int i = 0; i < getRowCount(); i++)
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

				for (int i = 0; i < getRowCount(); i++)
				{
					_selectedCells[i][col] = true;
				}
			}
			repaint();
		}

		public void setRowSelected(int row, boolean toggle, boolean extend)
		{
			if (extend)
			{
				int startRow = Math.min(_rowAnchor, row);
				int endRow = Math.max(_rowAnchor, row);
				// Shift on a row adds to the current selection rather than replacing it, and also
				// marks the times column.
				for (int i = startRow; i <= endRow; i++)
				{
					for (int j = 0; j < _selectedCells[i].length; j++)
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
		 *
		 * @param enable <code>true</code> for on schedule, <code>false</code> else
		 */
		private void setEnabledCells(boolean enable)
		{
			RelayTableModel model = (RelayTableModel) getModel();
			Boolean value = enable ? Boolean.TRUE : Boolean.FALSE;
			boolean valuesSelected = false;

			for (int i = 0; i < _selectedCells.length; i++)
			{
				for (int j = 0; j < _selectedCells[i].length; j++)
				{
					if (_selectedCells[i][j])
					{
						// Selected cells in the times column are passed on too; the model ignores
						// writes to column 0.
						model.setValueAt(value, i, j);
						valuesSelected = true;
					}
				}
			}
			// With nothing selected the user is told so and the model is left untouched.
			if (valuesSelected)
			{
				setSelection(false);
				model.fireTableDataChanged();
			}
			else
			{
				AlertDialog.info(GuiUtils.getActiveWindow(), NLS.getString("relaySchedule.noBlocksSelected"));
			}
		}

		/**
		 * Clears the selected cells
		 */
		private void clearCells()
		{
			RelayTableModel model = (RelayTableModel) getModel();
			boolean valuesSelected = false;
			for (int i = 0; i < _selectedCells.length; i++)
			{
				for (int j = 0; j < _selectedCells[i].length; j++)
				{
					if (_selectedCells[i][j])
					{
						// Null marks a block as neither on nor off, which the renderer paints as
						// empty.
						model.setValueAt(null, i, j);
						valuesSelected = true;
					}
				}
			}
			if (valuesSelected)
			{
				setSelection(false);
				model.fireTableDataChanged();
			}
			else
			{
				AlertDialog.info(GuiUtils.getActiveWindow(), NLS.getString("relaySchedule.noBlocksSelected"), null);
			}
		}
	}

	/**
	 * Table model
	 */
	private static class RelayTableModel extends AbstractTableModel
	{
		/** The column names (are set to the days of the week, and "Times") */
		private String[]	_colNames	= new String[8];

		/** The row names. */
		private String[]	_times;

		/** One entry represents the value of a 15 minute block */
		private Boolean[][]	_model;

		/**
		 * Constructor for the table model.
		 */
		public RelayTableModel()
		{
			_colNames[0] = NLS.getString("timeSchedule.times");
			String[] days = new DateFormatSymbols().getWeekdays();
			for (int i = 1; i < _colNames.length; i++)
			{
				// DateFormatSymbols weekday names are indexed from 1, with Sunday first, so index
				// 0 (empty) is skipped and columns 1 to 7 run Sunday to Saturday.
				_colNames[i] = days[i];
			}

			_times = new String[getRowCount()];
			DecimalFormat timeFormatter = new DecimalFormat("00");

			int rowIndex = 0;
			// Builds 96 labels; in 12-hour form hour 0 reads "12:00 am" and hour 13 reads "01:00
			// pm".
			for (int hour = 0; hour < 24; hour++)
				for (int minute = 0; minute < 60; minute += 15)
				{
					String hour_str = "";
					String suffix = "";
					if ( _is12HourFormat )
					{
						if ( hour == 0 )
						{
							hour_str = timeFormatter.format(12);
							suffix = " am";
						}
						else if ( hour < 12 )
						{
							hour_str = timeFormatter.format(hour);
							suffix = " am";
						}
						else if ( hour == 12 )
						{
							hour_str = timeFormatter.format(hour);
							suffix = " pm";
						}
						else
						{
							hour_str = timeFormatter.format(hour - 12);
							suffix = " pm";
						}
					}
					else  //  24-hour format
					{
						hour_str = timeFormatter.format(hour);
					}
					_times[rowIndex++] = hour_str + ":" + timeFormatter.format(minute) + suffix;
				}
			_model = new Boolean[getRowCount()][];
			for (int i = 0; i < _model.length; i++)
			{
				_model[i] = new Boolean[getColumnCount()];
				for (int j = 0; j < _model[i].length; j++)
					_model[i][j] = null;
			}
		}

		/**
		 * Returns the array's column count.
		 */
		public int getColumnCount()
		{
			return _colNames.length;
		}

		/**
		 * Returns the array of column names
		 */
		public String getColumnName(int col)
		{
			return _colNames[col];
		}

		/**
		 * Returns the row Count
		 */
		public int getRowCount()
		{
			// 24 hours of four 15 minute blocks each.
			return 4 * 24;
		}

		/**
		 * Returns the column object depending of the column
		 */
		public Object getValueAt(int row, int col)
		{
			if (col == 0)
			{
				return _times[row];
			}
			// Column 0 of _model is never written and stays null.
			return _model[row][col];
		}

		/**
		 * Sets the value at the model
		 * 
		 * @param value
		 *            the Boolean value we are setting it to.
		 * @param row
		 *            the row to set
		 * @param col
		 *            the col to set
		 */
		public void setValueAt(Boolean value, int row, int col)
		{
			// Writes to the times column are dropped so the labels cannot be overwritten.
			if (col > 0)
			{
				_model[row][col] = value;
			}
		}

		/**
		 * Sets all of the model values to a certain Boolean value
		 * 
		 * @param value
		 *            <code>true</code> for on, <code>false</code> for off
		 */
		public void setValues(Boolean value)
		{
			for (int i = 0; i < _model.length; i++)
			{
				for (int j = 1; j < _model[i].length; j++)
				{
					_model[i][j] = value;
				}
			}
		}
		
		/**
		 * Clears all of the model values
		 * 
		 */
		public void clearAll()
		{
			for (int i = 0; i < _model.length; i++)
			{
				for (int j = 1; j < _model[i].length; j++)
				{
					_model[i][j] = null;
				}
			}
		}
	}

	/**
	 * The cell renderer for the cells.
	 */
	private static class TimeTableCellRenderer extends DefaultTableCellRenderer
	{
		Object	_value;

		boolean	_isSelected;

		JTable	_table;

		int		_row;

		int		_col;

		/**
		 * The table calls this method when it does its rendering. Only the
		 * times column shows text; the other cells are painted in paint().
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			_table = table;
			_value = value;
			_isSelected = isSelected;
			_row = row;
			_col = col;

			if (col == 0)
			{
				setBackground(table.getBackground());
				setValue(value);
			}
			else
			{
				setValue(null);
			}

			return this;
		}

		/**
		 * Custom painting
		 */
		public void paint(Graphics g)
		{
			Dimension d = getSize();
			super.paint(g);

			// Times cells and empty blocks get no dot; a Boolean picks the on or off colour.
			if (_value == null || _value instanceof String)
			{
				return;
			}

			if (((Boolean) _value).booleanValue())
			{
				g.setColor(RelayOutputSchedulePanel.ON_COLOR);
			}
			else
			{
				g.setColor(RelayOutputSchedulePanel.OFF_COLOR);
			}
			g.fillOval(d.width / 2 - 4, d.height / 2 - 4, 8, 8);

			// draw the outline
			g.setColor(Color.black);
			g.drawOval(d.width / 2 - 4, d.height / 2 - 4, 8, 8);
		}
	}

	/**
	 * A specialized _legend renderer.
	 */
	private static class LegendRenderer extends JLabel
	{
		private Color	_color;

		public LegendRenderer(Color color)
		{
			super("   ");
			_color = color;
		}

		/**
		 * Custom painting of this field
		 */
		public void paint(Graphics g)
		{
			Dimension d = getSize();
			super.paint(g);
			g.setColor(_color);
			g.fillOval(d.width / 2 - 4, d.height / 2 - 4, 8, 8);

			// Now draw the outline
			g.setColor(Color.black);
			g.drawOval(d.width / 2 - 4, d.height / 2 - 4, 8, 8);
		}
	}
}
