package com.calvator.plugins.nbc.table;

import com.apc.isxc.util.Predicate;
import com.apc.isxc.util.PredicateUtils;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceGroup;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorType;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequestJob;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.ViewHelpAction;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.gui.nbc.BCPluginView;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.gui.nbc.PermFilterPopupMenu;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.job.JobManager;
import com.calvator.job.JobUtils;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.sensors.SensorEvent;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.SensorBundle;
import com.calvator.plugins.nbc.ViewReadingsDialog;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.widgets.FixedColumnTable;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.zookitec.event.EventInitializer;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table view of the pods in the selected device groups, one row per pod with its parent bot, plus
 * sensor value columns. _ignoreSelectionEvents keeps table and device tree selection from echoing
 * back and forth.
 */
public class TablePluginView extends BCPluginView implements EventChannelListener, PropertyChangeListener
{
	/**
	 * The first two columns stay fixed while the rest scroll; FixedColumnTable splits the model at
	 * this index.
	 */
	private static final int NUM_FIXED_COLS = 2;

	private FixedColumnTable _table;
	private TableViewTableModel _model;

	/**
	 * Collection of expanded filters.
	 */
	private Collection _expandedFilters = new ArrayList();

	/**
	 * Map of device IDs to devices of the selected device groups.
	 * Used to find the parent bot of a pod.
	 */
	private Map<String, Device> _allDevices = new HashMap();

	private JobManager _jobManager;

	private ArrayList<String> _selectedDevices;

	/**
	 * Pods that passed the device filter; only these get table rows. Bots are kept in _allDevices
	 * only, never as rows.
	 */
	private Set<Device> _filteredDevices = new HashSet();

	private boolean _ignoreSelectionEvents;
	
	/**
	 * Is the current request a refresh request.
	 */
	private boolean _isRefresh;

	/*===================================================================================*/

	public TablePluginView(Plugin plugin)
	{
		super(plugin);
	}

	@Override
	public void willBecomeVisible()
	{
		// A new job manager is made on every show, because willBecomeInvisible cancels it and
		// drops it.
		_jobManager = JobUtils.createJobManager();

		_model = new TableViewTableModel();
		_table = new FixedColumnTable(_model, NUM_FIXED_COLS);
		// The first non group selection after becoming visible loads the table; later ones only
		// mirror the selection.
		_isRefresh = true;
		_table.setDefaultRenderer(Object.class, new TableViewRenderer());
		_table.setToolTipText(null); // allow renderer to define ToolTips
		// Columns must be loaded before the saved sort column is checked against the column count.
		reloadColumns();

		// Restore the saved sort column and order
		TablePreferences prefs = TablePreferences.getInstance();
		NBSortedTableModel model = _table.getSortedModel();
		int col = prefs.getSortingColumn();
		// The saved index may point past the end when fewer columns are now configured; the sort
		// column set by reloadColumns is then kept.
		if (col < _model.getColumnCount())
		{
			model.setSortingColumn(col);
		}
		model.setAscending(prefs.isSortAscending());

		add(_table);

		EventInitializer.addEventListeners(this);
		EventChannel.getInstance().subscribe(this, true);
		UserPreferences.getInstance().addPropertyChangeListener(
			TablePreferences.PREF_COLUMNS, this);
	}

	@Override
	public boolean willBecomeInvisible()
	{
		// Set first so selection events fired while the table is torn down are not passed on to
		// the device tree.
		_ignoreSelectionEvents = true;

		EventChannel.getInstance().unsubscribe(this);
		UserPreferences.getInstance().removePropertyChangeListener(
			TablePreferences.PREF_COLUMNS, this);

		// Null when the view was never shown; skips saving and cancelling.
		if (_table != null)
		{
			saveColumnPreferences();

			// Save the sort column back
			TablePreferences prefs = TablePreferences.getInstance();
			NBSortedTableModel model = _table.getSortedModel();
			prefs.setSortAscending(model.isAscending());
			prefs.setSortingColumn(model.getSortingColumn());

			clear();
			// Cancelled after clear() so that no pending response fills a model that is about to
			// be dropped.
			_jobManager.cancelAll(true);
		}

		removeAll();
		_table = null;
		_model = null;
		_jobManager = null;
		_ignoreSelectionEvents = false;
		return true;
	}


	/**
	 * Reloads the table when a device group is selected and mirrors the
	 * device tree selection in the table.
	 */
	@Override
	public void nbObjectsSelected(SelectionEvent ev)
	{
		// Only device selection events are expected; any other SelectionEvent type throws
		// ClassCastException.
		DeviceSelectionEvent event = (DeviceSelectionEvent) (ev);

		if (!_ignoreSelectionEvents)
		{
			// The flag also stops events raised by loading and selecting rows below from
			// re-entering this method.
			_ignoreSelectionEvents = true;

			if (event.isDeviceGroupSelection())
			{
				// A group selection reloads fully, so any pending refresh is used up here.
				_isRefresh = false;

				_allDevices.clear();
				for (Device device : event.getDevicesInDeviceGroups())
				{
					_allDevices.put(device.getId(), device);
				}
				
				_filteredDevices.clear();
				_filteredDevices.addAll(event.getFilteredDevices());
				
				// cancel pending requests before clearing the table
				_jobManager.cancelAll(true);

				clear();

				if (!event.isEmpty())
				{
					loadTableModel(event);
				}

				// An empty list clears the table selection and the saved selection.
				selectFromDeviceTree(new ArrayList());
			}
			else
			{
				// Set when the view opens, so the first plain device selection also builds the
				// table.
				if (_isRefresh)
				{
					_isRefresh = false;

					_allDevices.clear();
					for (Device device : event.getDevicesInDeviceGroups())
					{
						_allDevices.put(device.getId(), device);
					}
					
					_filteredDevices.clear();
					_filteredDevices.addAll(event.getFilteredDevices());
					
					loadTableModel(event);
				}

				selectFromDeviceTree(event.getSelectedDevices(true));
			}

			_ignoreSelectionEvents = false;
		}
	}

	private void loadTableModel(DeviceSelectionEvent event)
	{
		if (!event.isEmpty())
		{
			Collection<Device> devices = event.getDevicesInDeviceGroups();
			
			// avoid repeated sorting
			_table.getSortedModel().setAutoSort(false);
			for (Device device : devices)
			{
				// Only devices that pass the current filter
				if (_filteredDevices.contains(device))
				{
					// don't need bots at all
					Device parent = null;
					if (device instanceof Pod)
					{
						Pod pod = (Pod)device;
						parent = _allDevices.get(pod.getBotId());
						// Only pods become rows. A pod whose bot is not in _allDevices gets a null
						// parent.
						_model.add(new TableRow(device, parent));	
					}
				}
			}
			_table.getSortedModel().setAutoSort(true);
			_table.getSortedModel().sort();

			// Request values for the non-table sensor columns
			Collection<SensorType> sensorTypes = new ArrayList();
			for(TableViewColumn column: (List<TableViewColumn>)_model.getColumns())
			{
				// Table sensor types are left out of this request; the value request in the sensor
				// event handler asks for all column types.
				if (!column.getSensorType().isTableSensor())
				{
					sensorTypes.add(column.getSensorType());
				}
			}

			GetSensorsRequester req = new GetSensorsRequester(devices, sensorTypes, null);
			// Without the view sensors permission the rows stay and only values are not requested.
			if(((BCApp) BCApp.getInstance()).hasCurrentDGPluginPermission(getPlugin(), new Permission[]{Permission.PERM_BOT_VIEW_SENSORS}))
			{
				_jobManager.start(new RequestJob(req, null, this));
			}
		}
	}

	public void reloadValues()
	{
		// Get new sensor values
		_isRefresh = true;
		clear();
		nbObjectsSelected(getSelectionEvent());
	}

	/*-------------------------------------------------------------------------------------
	-- This method packages up the sensor response into the table model.
	-------------------------------------------------------------------------------------*/
	private void handleRequest(RequestJob job, GetSensorsRequester req)
	{
		// Load the various sensors into suitable sensor bundles
		Map<String, SensorBundle> bundles = new HashMap();

		_ignoreSelectionEvents = true;
		
		for(Sensor sensor: req.getSensors())
		{
			SensorBundle bundle = bundles.get(sensor.getPodId());
			if (bundle == null)
			{
				bundle = new SensorBundle(sensor.getPodId());
				bundles.put(bundle.getPodId(), bundle);
			}
			bundle.add(sensor.getSensorValue());
		}

		// Add sensor bundles to the table
		for (SensorBundle bundle: bundles.values())
		{
			TableRow row = _model.getRowForDevice(bundle.getPodId());
			if (row != null)
			{
				row.setBundle(bundle);
			}
		}
		
		// The flag may have been cleared between the request and this response, after the view was
		// hidden.
		if(_model != null)
		{
			_model.fireTableDataChanged();
		}
		
		// Firing a data change clears the JTable selection, so the saved device ids are reselected
		// by their new row indexes.
		restoreSelection();

		_ignoreSelectionEvents = false;
	}


	public Collection getExpandedFilters()
	{
		return _expandedFilters;
	}

	public void setExpandedFilters(Collection filters)
	{
		_expandedFilters = filters;
	}

	public Iterator getTableRows()
	{
		return _model.iterator();
	}

	private void clear()
	{
		interruptRequests();

		_model.clear();
	}

	private void reloadColumns()
	{
		NBSortedTableModel model = _table.getSortedModel();

		// Remember the current sort column so it stays sorted if still shown
		int oldSortColumnIdx = model.getSortingColumn();
		TableViewColumn oldSortColumn = (TableViewColumn)
			_model.getColumns().get(oldSortColumnIdx);
		boolean setSort = false;

		List columns = TablePreferences.getInstance().getColumns();
		_model.setColumns(columns);
		for(int i=0; i < _model.getColumnCount(); i++)
		{
			TableColumn column = _table.getColumn(i);

			TableViewColumn viewColumn = (TableViewColumn) columns.get(i);
			int width = viewColumn.getWidth();
			if (width > 0)
			{
				column.setPreferredWidth(width);
			}

			if(viewColumn.equals(oldSortColumn))
			{
				model.setSortingColumn(i);
				setSort = true;
			}
		}

		// The old sort column is gone, so sorting falls back to the first column.
		if (!setSort)
		{
			model.setSortingColumn(0);
		}
	}

	private void selectFromDeviceTree(Collection<Device> devices)
	{
		_ignoreSelectionEvents = true;

		_table.clearSelection();
		ListSelectionModel selection = _table.getSelectionModel();

		// Counts every requested device, found or not; only a first device that is present scrolls
		// into view.
		int i = 0;
		for (Device device : devices)
		{
			int row = getSortedIndex(device.getId());
			if (row != -1)
			{
				selection.addSelectionInterval(row, row);

				if (i == 0)
				{
					// scroll the first selected into view
					Rectangle rect = _table.getTable().getCellRect(row, 0, true);
					_table.getTable().scrollRectToVisible(rect);
				}
			}
			i++;
		}

		// Stores the new selection so it survives the next value update.
		saveSelection();

		_ignoreSelectionEvents = false;
	}

	/*
	 * Returns the row in the sorted table for the specified device 
	 */
	private int getSortedIndex(String deviceId)
	{
		NBSortedTableModel model = _table.getSortedModel();
		for (int i = 0; i < model.size(); i++)
		{
			TableRow row = (TableRow) model.get(i);
			if (row.isRowForDevice(deviceId))
			{
				return i;
			}
		}
		return -1;
	}

	/*-------------------------------------------------------------------------------------
	-- Saves column preferences for the next time the Table View is opened
	-------------------------------------------------------------------------------------*/
	private void saveColumnPreferences()
	{
		// Saved in display order, fixed part first and then scrolling part. The saved list becomes
		// the new column order on the next load.
		ArrayList<TableViewColumn> save = new ArrayList(_model.getColumnCount());
		NBTable curTable = null;
		TableColumn column = null;
		int index = 0;
		TableViewColumn viewColumn = null;
		
		curTable = _table.getFixedTable();

		for(int i = 0; i < curTable.getColumnCount(); i++)
		{
			column = curTable.getColumnModel().getColumn(i);

			index = curTable.convertColumnIndexToModel(i);

			// Map to the index in the wrapped model
			index = _table.convertColumnIndexToWrappedModel(index, true);
			viewColumn = _model.getColumnView(index);
			viewColumn.setWidth(column.getWidth());
			save.add(viewColumn);
		}

		curTable = _table.getTable();

		for(int i = 0; i < curTable.getColumnCount(); i++)
		{
			column = curTable.getColumnModel().getColumn(i);

			index = curTable.convertColumnIndexToModel(i);
			// Map to the index in the wrapped model
			index = _table.convertColumnIndexToWrappedModel(index, false);
			viewColumn = _model.getColumnView(index);
			// The scrolling part stores the preferred width while the fixed part stores the
			// current width.
			viewColumn.setWidth(column.getPreferredWidth());

			save.add(viewColumn);
		}

		TablePreferences.getInstance().setColumns(save);
	}

	/*-------------------------------------------------------------------------------------
	-- Shows the context menu for the table
	-------------------------------------------------------------------------------------*/
	private void showPopupMenu(NBTable.Event ev)
	{
		// Pass these menu labels through only with the device group admin permission.
		String[] filter = { NLS.tr("nbc.action.filters"),
							NLS.tr("plugin.map.add_bot.noAccel"),
							NLS.tr("plugin.map.del_bot.noAccel"),
							NLS.tr("plugin.map.del_pod") };

		NBPopupMenu popup = new PermFilterPopupMenu(filter, Permission.PERM_NBC_DEVICEGROUP_ADMIN);

		popup.add(new NBMenuItem(new ViewPreferencesAction(this), 100));
		popup.add(new NBMenuItem(new ExportAction(_table.getSortedModel()), 101));
		popup.add(new NBMenuItem(new ViewHelpAction(this), 10001));

		Object[] parms = { getSelectionEvent(), getAppFrame() };
		BCApp.showPluginPopupMenu(popup, "device", parms, ev.getTable(), ev.getX(), ev.getY());
	}
	
	/*-------------------------------------------------------------------------------------
	-- Remembers the current selection for restoring after an update of sensor values. If
	-- you don't do this, after refreshing the values a user would lose their selection.
	-------------------------------------------------------------------------------------*/
	private void saveSelection()
	{
		if (_table != null)
		{
			NBSortedTableModel tableModel = _table.getSortedModel();
			int[] rows = _table.getSelectedRows();
			
			//store device IDs in _selectedDevices
			_selectedDevices = new ArrayList();
			for (int i = 0; i < rows.length; i++)
			{
				String deviceId = ((TableRow)tableModel.get(rows[i])).getDevice().getId();
				_selectedDevices.add(deviceId);
			}
		}
	}
	
	/** Call to restore the selection after a value update */
	private void restoreSelection()
	{
		if (_selectedDevices != null && _table != null)
		{
			for (String deviceId : _selectedDevices)
			{
				int row = getSortedIndex(deviceId);
				if (row != -1)
				{
					_table.getSelectionModel().addSelectionInterval(row, row);
				}
			}
		}
	}
	
	
	/*-------------------------------------------------------------------------------------
	-- Listen for device adds, modifies, or deletes, then update the table
	-------------------------------------------------------------------------------------*/
	private void handleEventChannel(DeviceEvent ev)
	{
		// Window is destroyed
		if (_table == null)
		{
			return;
		}
		Device device = ev.getDevice();
		String deviceId = device.getId();
		
		DeviceGroup currentDg = ((BCApp)BCApp.getInstance()).getCurrentDeviceGroup();
		// Bots are checked against the group's device predicate. Pods are checked by being
		// filtered already or having a known bot. Any other device is treated like a delete.
		boolean hasAccess = false;
		if (ev.isBot())
		{
			hasAccess = currentDg.getDevicePredicate().evaluate(device);
		}
		else if (ev.isPod())
		{
			if (_filteredDevices.contains(device) || _allDevices.get(device.getBotId()) != null)
			{
				hasAccess = true;
			}
		}
		
		if (!ev.isDelete() && hasAccess)
		{
			if (ev.isCreate())
			{
				// See if this device (enclosure or sensor) is already in the table
				int index = getSortedIndex(deviceId);
				if (index == -1)
				{
					// If bot, just add to bots map
					if (ev.isBot())
					{
						_allDevices.put(deviceId, device);
					}
					// If pod, filter and add directly to table if needed
					else if (device instanceof Pod)
					{
						// A new pod is added when the device filter matches it. When docked
						// sensors are hidden, base, docked and integrated pods are kept anyway.
						if (!_filteredDevices.contains(device))
						{
							if (((BCApp)BCApp.getInstance()).getCurrentDeviceFilter().evaluate(device))
							{
								_filteredDevices.add(device);
							}
							// Not matched by the device filter: while docked sensors are hidden,
							// still include base, docked or integrated pods
							else if(!((BCApp) BCApp.getInstance()).getCurrentDeviceFilter().getShowDocked())
							{
								Pod pod = (Pod) device;
								if(pod.isBase() || pod.isDocked() || pod.isIntegrated())
								{
									_filteredDevices.add(pod);
								}
							}
						}
						if (_filteredDevices.contains(device))
						{
							NBSortedTableModel model = _table.getSortedModel();
							model.add(new TableRow(device, _allDevices.get(device.getBotId())));
						}
					}
				}
			}
			else if (ev.isUpdate())
			{
				int index = getSortedIndex(deviceId);
				// If modified device is a pod, just update the row in the table
				if (index >= 0 && device instanceof Pod)
				{
					NBSortedTableModel model = _table.getSortedModel();
					TableRow tableRow = (TableRow)model.get(index);
					tableRow.setDevice(device);
					// Only the changed row is redrawn; no sort is triggered here.
					model.fireTableRowsUpdated(index, index);
				}
			}
		}
		else
		{
			// Deleted or filtered
			NBSortedTableModel model = _table.getSortedModel();
			int index = getSortedIndex(deviceId);
			if (index != -1)
			{
				model.remove(index);
			}
			if (ev.isBot())
			{
				_allDevices.remove(deviceId);
			}
			else if (ev.isPod())
			{
				// Dropped from the filtered set so a later create event runs the filter again.
				_filteredDevices.remove(device);
			}
		}
	}


	/*-------------------------------------------------------------------------------------
	-- Listen for sensor value updates, then reload affected devices in the table.
	-------------------------------------------------------------------------------------*/
	private void handleEventChannel(SensorEvent ev)
	{
		// Window is destroyed
		if (_table == null)
		{
			return;
		}
		NBSortedTableModel model = _table.getSortedModel();

		List<Device> devices = new ArrayList();

		// Devices already in the table
		for (String id : ev.getDeviceIds())
		{
			int index = getSortedIndex(id);
			if (index != -1)
			{
				TableRow row = (TableRow)model.get(index);
				devices.add(row.getDevice());
			}
		}

		// If any of the devices are in the table
		if (!devices.isEmpty())
		{
			// Saved now because the response refreshes the whole table and clears the selection.
			saveSelection();

			// Load the sensors for the devices that are in the table
			Collection<SensorType> sensorTypes = new ArrayList();
			for (TableViewColumn column: (List<TableViewColumn>)_model.getColumns())
			{
				// Unlike the full load, every column type is requested here, table sensors
				// included.
				sensorTypes.add(column.getSensorType());
			}

			if(((BCApp) BCApp.getInstance()).hasCurrentDGPluginPermission(getPlugin(), new Permission[]{Permission.PERM_BOT_VIEW_SENSORS}))
			{
				GetSensorsRequester req = new GetSensorsRequester(devices, sensorTypes, null);
				_jobManager.start(new RequestJob(req, null, this));
			}
		}
	}

	/*-------------------------------------------------------------------------------------
	-- Reload the columns when the column preference changes
	-------------------------------------------------------------------------------------*/
	@Override
	public void propertyChange(PropertyChangeEvent ev)
	{
		reloadColumns();
	}

	/*-------------------------------------------------------------------------------------
	-- The event handler for the table.
	-------------------------------------------------------------------------------------*/
	private void _table_nbTableEvent(NBTable.Event ev)
	{
		int type = ev.getType();
		// Show the readings of the selected row
		if(type == NBTable.Event.OPEN)
		{
			int index = _table.getSelectedRow();
			if(index == -1)
			{
				return;
			}

			TableRow row = (TableRow) _table.getSortedModel().get(index);
			Device device = row.getDevice();
			// The parent is null when the pod's bot was unknown; the dialog then gets a null bot.
			Bot bot = (Bot) row.getParentDevice();
			ViewReadingsDialog.getDialog(getAppFrame(), getSelectionEvent().getHost(), bot, device).setVisible(true);
		}
		// Handle popup menu
		else if(type == NBTable.Event.POPUP)
		{
			showPopupMenu(ev);
		}
		// Select devices in the tree when the table selection changes
		else if(type == NBTable.Event.SELECT && ev.getSource() == _table.getTable())
		{
			if(!_ignoreSelectionEvents)
			{
				_ignoreSelectionEvents = true;

				final ArrayList<String> selectedDevices = new ArrayList();

				int[] rows = _table.getSelectedRows();
				NBSortedTableModel model = _table.getSortedModel();
				for (int i = 0; i < rows.length; i++)
				{
					TableRow row = (TableRow)model.get(rows[i]);
					if(row != null)
					{	
						selectedDevices.add(row.getDevice().getId());
					}
				}

				// Collects the selected ids first, so the tree is selected by id instead of by
				// Device identity.
				Predicate p = new Predicate<Device>()
				{
					@Override
					public boolean evaluate(Device d)
					{
						return selectedDevices.contains(d.getId());
					}
				};

				((BCAppFrame) getAppFrame()).getBotView().select(p);

				_ignoreSelectionEvents = false;
			}
		}
		// Deselect the devices in the tree.
		else if(type == NBTable.Event.NOSELECT && ev.getSource() == _table.getTable())
		{
			if(!_ignoreSelectionEvents)
			{
				_ignoreSelectionEvents = true;

				// A predicate that never matches clears the tree selection.
				Predicate<Device> predicate = 
					PredicateUtils.falsePredicate();
				
				((BCAppFrame) getAppFrame()).getBotView().select(predicate);

				_ignoreSelectionEvents = false;
			}
		}
	}
	
	private Bot getBotForDevice(Device device)
	{
		if (device instanceof Bot)
		{
			return (Bot) device;
		}

		// Look for the bot among the table rows
		Pod pod = (Pod)device;
		for (int i = 0; i < _model.size(); i++)
		{
			TableRow row = (TableRow)_model.get(i);
			Device dev = row.getDevice();
			if (dev instanceof Bot && pod.getId() == dev.getId())
			{
				return (Bot) dev;
			}
		}
		return null;
	}

}
