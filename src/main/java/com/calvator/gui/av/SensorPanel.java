/*
 * Shows the sensors of the selected enclosure in a sortable three-column table, with an optional
 * combo box of sensor sets above it that filters the rows. setValues stores the new data and, when
 * sets exist, refills the combo box and selects a set, and the combo box handler
 * _sets_actionPerformed then rebuilds the rows for that set. With no sets, setValues fills the
 * table directly. Each row is a Pair of a Sensor and its matching enclosure, or null. The chosen
 * set is remembered per enclosure guid in a bounded cache, and a popup event on a row opens a
 * plugin context menu for that sensor.
 */
package com.calvator.gui.av;

import com.calvator.parser.Severity;
import com.calvator.gui.Sensor;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.sensor.NbNumSensor;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.util.Pair;
import com.calvator.util.Preferences;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.ToolTipListCellRenderer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

class SensorPanel extends JPanel
{
	/**
	 * Caps SetSelectionCache, so the 51st distinct enclosure pushes out the one stored earliest.
	 */
	private static final int	SET_CACHE_MAX_ENTRIES = 50;
	/**
	 * Cache value meaning the all-sensors entry at combo index 0 was chosen, as opposed to a set
	 * guid or no entry.
	 */
	private static final String	ALL_SENSORS_ID = ""; 

	private SensorTable _table;
	private NBSortedTableModel	_tableModel;
	private JComboBox _sets;
	private NBListModel	_setsModel;
	/**
	 * Guid of the enclosure last shown; getSetIdToSelect updates it and _sets_actionPerformed uses
	 * it as the cache key.
	 */
	private String _selectedEncId;
	private JScrollPane	_scrollPane;
	private SensorTableCellRenderer	_singleLineRenderer;
	private SensorEncTableCellRenderer _doubleLineRenderer;
	/**
	 * Full sensor list for the current enclosure when sets exist, kept so that each set change can
	 * refilter it without new data.
	 */
	private List _sensors;
	private List _enclosures;
	/**
	 * True while setValues rebuilds the combo box, so selection events fired during that rebuild
	 * do not refill the table.
	 */
	private boolean _ignoreSetEvent = false;
	private JPanel _setsPanel;
	private int	_lastScrollValue;
	/**
	 * Maps an enclosure guid to the guid of the last chosen set, or to ALL_SENSORS_ID.
	 */
	private LinkedHashMap	_setSelectionCache;

	public SensorPanel()
	{
		super(new BorderLayout());

		_sensors = new ArrayList();

		_setsModel = new NBListModel();
		_sets = new JComboBox(new NBComboBoxModel(_setsModel));
		_table = new SensorTable();
		_tableModel = (NBSortedTableModel)_table.getModel();
		_singleLineRenderer = new SensorTableCellRenderer();
		_doubleLineRenderer = new SensorEncTableCellRenderer();
		_setsPanel = new JPanel(new BorderLayout(5, 0));
		_setSelectionCache = new SetSelectionCache();

		_sets.setRenderer(new ToolTipListCellRenderer());

		setMinimumSize(new Dimension(0, 0));

		// Must run after _table is built, because the widths come from its font and column names.
		setTableColumnWidths();

		_setsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Stays hidden until setValues receives at least one set.
		_setsPanel.setVisible(false);
		_setsPanel.add(new JLabel(NLS.getString("av.sensor.sets")), BorderLayout.WEST);
		_setsPanel.add(_sets, BorderLayout.CENTER);

		_scrollPane = new JScrollPane(_table);
		_scrollPane.setBorder(null);

		add(_scrollPane, BorderLayout.CENTER);
		add(_setsPanel, BorderLayout.NORTH);

		EventInitializer.addEventListeners(this);
	}

	public void clear()
	{
		_tableModel.clear();
		_sensors.clear();
		_setsModel.clear();
	}

	/**
	 * Searches only the rows now in the table, which are the current set's sensors, and returns
	 * the first whose id equals id, or null; id must not be null.
	 */
	public Sensor getSensorFromId(String id)
	{
		Sensor	sensor = null;

		if (_tableModel != null)
		{
			for (int i = 0; i < _tableModel.getRowCount(); i++)
			{
				Pair	pair = (Pair)_tableModel.get(i);
				Sensor	s = (Sensor)pair.first;
				
				if (id.equals(s.getId()))
				{
					sensor = s;
					break;
				}
			}
		}

		return(sensor);
	}

	public void setValues(List sets, List sensors, List enclosures)
	{
		// Enclosure info needs a second line per row: the two-line renderer with 36-pixel rows,
		// otherwise the single-line renderer with 18. The checks skip redundant resets.
		if (enclosures == null)
		{
			if (_table.getDefaultRenderer(Object.class) != _singleLineRenderer)
				_table.setDefaultRenderer(Object.class, _singleLineRenderer);
			
			if (_table.getRowHeight() != 18)
				_table.setRowHeight(18);
		}
		else
		{
			if (_table.getDefaultRenderer(Object.class) != _doubleLineRenderer)
				_table.setDefaultRenderer(Object.class, _doubleLineRenderer);
			
			if (_table.getRowHeight() != 36)
				_table.setRowHeight(36);
		}

		_enclosures = enclosures;
		_ignoreSetEvent = true;
		boolean visible = _setsPanel.isVisible();

		if (sets.size() > 0 && !visible)
			_setsPanel.setVisible(true);
		else if (sets.size() == 0 && visible)
			_setsPanel.setVisible(false);

		_tableModel.clear();

		if (sets.size() > 0)
		{
			// Must run before the combo box is refilled, because it reads the item still selected
			// and the previous enclosure guid.
			String	setIdToSelect = getSetIdToSelect();
			int	indexToSelect = -1;

			// Store the new sensor list.
			_sensors.clear();
			// Sorting first lets isSetListEqual's order-sensitive comparison match the same sets
			// delivered in a different order; the sets must be mutually comparable.
			Collections.sort(sets);
			_sensors.addAll(sensors);

			// When the set list is unchanged, the combo model and _lastScrollValue are left as
			// they are.
			if (!isSetListEqual(sets))
			{
				// The new list of sets is different from the one already in the combo box. 
				_lastScrollValue = 0;
				_setsModel.clear();
				_setsModel.add(NLS.getString("av.sensor.all"));
				_setsModel.addAll(sets);
			}

			// Try to find the currently selected set in the new list.
			for (int i = 0; i < sets.size(); i++)
			{
				// The combo index is the list index plus one, because index 0 holds the
				// all-sensors label; a match on the second sorted set (i = 1) selects index 2.
				// Only the first match counts.
				NbSensorSet set = (NbSensorSet)sets.get(i);

				if (indexToSelect == -1 && set.getGuid().equals(setIdToSelect))
				{
					indexToSelect = i + 1;
				}
			}

			// Re-enabled before the explicit selection so that the handler fills the table, which
			// was cleared above and gets no rows here.
			_ignoreSetEvent = false;

			// Falls back in this order: the remembered set, then the all-sensors entry if that was
			// the last choice, else the first set at index 1, which also covers a null id.
			if (indexToSelect != -1)
				_sets.setSelectedIndex(indexToSelect);
			else if (ALL_SENSORS_ID.equals(setIdToSelect))
				_sets.setSelectedIndex(0);
			else
				_sets.setSelectedIndex(1);
		}
		else
		{
			// Auto-sort is paused during the bulk add, so a single sort runs at the end instead of
			// after every row.
			_tableModel.setAutoSort(false);
			
			for (int i = 0; i < sensors.size(); i++)
				_tableModel.add(
						new Pair(
								sensors.get(i), 
								getSensorEnclosure((Sensor)sensors.get(i), _enclosures)));
			
			_tableModel.setAutoSort(true);
			_tableModel.sort();
		}
	}
	
	/**
	 * Finds the enclosure by a linear search on its id. It returns null for a null sensor, a null
	 * list or no match, and callers still add such rows with a null second element.
	 */
	private NbEnclosure getSensorEnclosure(Sensor sensor, List encList)
	{
		if (sensor == null || encList == null)
			return null;
			
		for (int i = 0; i < encList.size(); i++)
		{
			final NbEnclosure enc = (NbEnclosure)encList.get(i);
			if (enc.getId().equals(sensor.getEnclosureId()))
				return enc;
		}
		
		return null;
	}

	/**
	 * The combo model holds one extra leading label, hence the size minus one and the index offset
	 * of one. Elements are compared with equals, position by position.
	 */
	private boolean isSetListEqual(List sets)
	{
		if (sets.size() != _setsModel.size() - 1)
			return(false);

		for (int i = 0; i < sets.size(); i++)
		{
			if (!sets.get(i).equals(_setsModel.get(i + 1)))
				return(false);
		}

		return(true);
	}

	/**
	 * Determine the id of the set to select for the selected enclosure.
	 */
	private String getSetIdToSelect()
	{
		// Keeps the current set only if the enclosure is unchanged and a set, not the all-sensors
		// label, is selected. Otherwise it uses the cache, which can yield ALL_SENSORS_ID or null.
		Object	selected = _sets.getSelectedItem();
		String	newEncId = getSelectedEnclosure().getGuid();
		String	setId = null;

		if (newEncId.equals(_selectedEncId) && selected instanceof NbSensorSet)
			setId = ((NbSensorSet)selected).getGuid();

		if (setId == null)
			setId = (String)_setSelectionCache.get(newEncId);

		// Updated on every call, so the handler stores the next choice under the enclosure now
		// shown.
		_selectedEncId = newEncId;
		return(setId);
	}

	/**
	 * Determine column widths based on character count and width of
	 * current font.
	 */
	private void setTableColumnWidths()
	{
		TableColumnModel	colModel = _table.getColumnModel();
		FontMetrics			fm = _table.getFontMetrics(_table.getFont());
		
		// Determine column three width based on the longest severity label
		int width = fm.stringWidth(_table.getColumnName(2));
		{
			// Column 2 shows severities, so its width is the widest of its header and every
			// severity label.
			for (Severity sev : Severity.ALL_SEVERITIES)
			{
				width = Math.max(width, fm.stringWidth(sev.toString()));
			}
		}
		
		// Determine column widths
		colModel.getColumn(0).setPreferredWidth(fm.stringWidth("012345678901234"));
		// In the current font, column 1 gets room for ten digits and column 0 above gets room for
		// fifteen.
		colModel.getColumn(1).setPreferredWidth(fm.stringWidth("0123456789"));
		colModel.getColumn(2).setPreferredWidth(width);
	}

	private NbEnclosure getSelectedEnclosure()
	{
		// The top-level frame must be an AVAppFrame with a selected enclosure, or this cast or the
		// caller's getGuid fails.
		AVAppFrame frame = (AVAppFrame)GuiUtils.findParentFrame(this);
		return(frame.getSelectedEnclosure());
	}

	// Scroll adjustments are ignored.
	public void _scrollPane_adjustmentValueChanged(AdjustmentEvent ev)
	{
	}

	private void _sets_actionPerformed(ActionEvent ev)
	{
		if (!_ignoreSetEvent)
		{
			// Each selection rebuilds the rows from _sensors; an index of -1 leaves the table
			// empty and the cache unchanged.
			_tableModel.clear();
			int	index = _sets.getSelectedIndex();

			if (index == 0)
			{
				// "All sensors" option selected.
				for (int i = 0; i < _sensors.size(); i++)
					_tableModel.add(new Pair(_sensors.get(i), getSensorEnclosure((Sensor)_sensors.get(i), _enclosures)));

				_setSelectionCache.put(_selectedEncId, ALL_SENSORS_ID);
			}
			else if (index > 0)
			{
				NbSensorSet	set = (NbSensorSet)_setsModel.getElementAt(index);

				_tableModel.setAutoSort(false);

				for (int i = 0; i < _sensors.size(); i++)
				{
					Sensor	sensor = (Sensor)_sensors.get(i);

					// Membership is tested on the parser sensor that the Sensor wraps.
					if (set.contains(sensor.getNbSensor()))
						_tableModel.add(new Pair(sensor, getSensorEnclosure(sensor, _enclosures)));
				}

				_tableModel.setAutoSort(true);
				_tableModel.sort();

				_setSelectionCache.put(_selectedEncId, set.getGuid());
			}
		}
	}

	private void _table_nbTableEvent(NBTable.Event ev)
	{
		if (ev.getType() == NBTable.Event.POPUP)
		{
			// A value of -1 means the popup was not over a row, and no menu is shown.
			int	row = _table.getPopupRow();

			if (row != -1)
			{
				// Look up the frame that contains this panel
				AVAppFrame frame = (AVAppFrame)GuiUtils.findParentFrame(this);

				// Get the sensor that the context menu is for
				Pair    pair = (Pair)_tableModel.get(row);

				// The first parameter passed to context menu handlers will be
				// the AVBotz object of the selected AV server.

				// The second parameter passed to context menu handlers will be
				// the NbEnclosure object for the selected enclosure.

				// The third parameter passed to context menu handlers will be
				// the Sensor object of the selected row.

				Object	parms[] = {
						// (AVBotz)
				        frame.getSelectedBotz(),
				        // (NbEnclosure)
				        frame.getSelectedEnclosure(),
				        // (Sensor)
				        pair.first
				};

				NBPopupMenu	popup = new NBPopupMenu();
				
				// The copy-id item is offered only when the showId preference is on, the same
				// preference that adds the id line to the tooltip.
				if (_table.isShowId()) {
					Sensor    sensor = (Sensor)pair.first;
					popup.add(new NBMenuItem(new CopySensorIdToClipboard(sensor.getId()), 1000000));
				}

				AVApp.showPluginPopupMenu(popup, "sensor", parms, _table, ev.getX(), ev.getY());
			}
		}
	}

	/**
	 * Table with single-row selection whose tooltips show each sensor's label, value and, if
	 * enabled, its id.
	 */
	private static class SensorTable extends NBSortedTable
	{
		private boolean _showId;
		
		public SensorTable()
		{
			super(new SortedSensorTableModel(new SensorTableModel()));
			
			getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A non-null tooltip text registers the table with Swing's tooltip manager, so
			// getToolTipText(MouseEvent) is consulted on hover.
			setToolTipText("");

			Preferences prefs = Preferences.getInstance();
			// Read once at construction, so later changes to the preference do not affect this
			// table.
			_showId = prefs.getBoolean("av.sensor.showId", false);
		}
		
		public boolean isShowId()
		{
			return _showId;
		}

		/**
		 * Drops every <, >, = and / so that a label cannot add markup to the html tooltip;
		 * <b>Fan</b> becomes bFanb. A null label gives no text.
		 */
		private String parseOutTags(String text)
		{
			StringBuffer	sb = new StringBuffer();

			if(text != null)
			for (int i = 0; i < text.length(); i++)
			{
				if (!(text.charAt(i) == '<')
				&& !(text.charAt(i) == '>')
				&& !(text.charAt(i) == '=')
				&& !(text.charAt(i) == '/'))

					sb.append(text.charAt(i));
			}

			return (sb.toString());
		}

		public String getToolTipText(MouseEvent ev)
		{
			int	row = rowAtPoint(ev.getPoint());

			if (row != -1)
			{
				String	text;
				Pair	pair = (Pair)getSortedModel().get(row);
				Sensor	sensor = (Sensor)pair.first;

				text = parseOutTags(sensor.getLabel());

				if (_showId)
					return("<html>" + text + "<br>" + sensor.getValue() + "<br>" + sensor.getId());
				else
					return("<html>" + text + "<br>" + sensor.getValue());
			}

			return(null);
		}
	}

	private static class SortedSensorTableModel extends NBSortedTableModel
	{
		public SortedSensorTableModel(NBTableModel model)
		{
			super(model);
		}

		/**
		 * When sorting on Reading and both sensors are numeric, compares their NumberType values
		 * and negates the result for descending order. Every other case uses the default
		 * comparison. Row indices here address the wrapped model.
		 */
		protected int compareRows(int row1, int row2)
		{
			// If the user is sorting on the Reading column, then compare
			// the NumberType objects rather than the string.
			if (getSortingColumn() == 1)
			{
				Sensor	sensor1 = (Sensor)((Pair)getWrappedModel().get(row1)).first;
				Sensor	sensor2 = (Sensor)((Pair)getWrappedModel().get(row2)).first;
				NbSensor	nbs1 = sensor1.getNbSensor();
				NbSensor	nbs2 = sensor2.getNbSensor();

				if (nbs1 instanceof NbNumSensor && nbs2 instanceof NbNumSensor)
				{
					NumberType	nt1 = (NumberType)nbs1.getValue();
					NumberType	nt2 = (NumberType)nbs2.getValue();
					int			rc = nt1.compareTo(nt2);

					return(isAscending() ? rc : -rc);
				}
			}

			return(super.compareRows(row1, row2));
		}
	}

	/**
	 * This class implements a LinkedHashMap that automatically removes
	 * the eldest entries after going past a maximum
	 * number of entries. This is accomplished by overriding the
	 * removeEldestEntry() method.
	 */
	private static class SetSelectionCache extends LinkedHashMap
	{
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			// Runs after each put. In insertion order, the entry added first is dropped once the
			// size reaches 51; re-putting an existing key keeps its old position.
			return(size() > SET_CACHE_MAX_ENTRIES);
		}
	}

	private static class CopySensorIdToClipboard extends AbstractAction {

		private String _id;

		public CopySensorIdToClipboard(String id) {
			super("Copy sensor ID: " + id);
			this._id = id;
		}

		/**
		 * Invoked when an action occurs.
		 */
		@Override
		public void actionPerformed(ActionEvent ev) {
			// Access the system clipboard
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No clipboard owner is passed, so nothing is notified when other content replaces the
			// id.
			clip.setContents(
					new StringSelection(_id),
					null);
		}
	}
}
