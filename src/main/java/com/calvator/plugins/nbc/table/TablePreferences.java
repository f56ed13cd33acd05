package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.sensors.SensorType;
import com.calvator.gui.nbc.UserPreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Process wide singleton holding the column layout and sort state in UserPreferences.
 */
class TablePreferences implements PropertyChangeListener
{
	public static final String PREF_COLUMNS = "table.columns";

	private static final String PREF_SORT_COLUMN = "table.sortColumn";
	private static final String PREF_SORT_ASCENDING = "table.sortAscending";

	private static TablePreferences _instance;

	private List<TableViewColumn> _columns;

	private boolean _ignorePropertyChangeEvent;

	public static TablePreferences getInstance()
	{
		// Locked on the class so that two threads cannot create two instances, each registering a
		// listener.
		synchronized(TablePreferences.class)
		{
			if(_instance == null)
			{
				_instance = new TablePreferences();
			}
			return _instance;
		}
	}

	private TablePreferences()
	{
		_columns = new ArrayList();

		reload();

		UserPreferences prefs = UserPreferences.getInstance();
		prefs.addPropertyChangeListener(PREF_COLUMNS, this);

		// Remove the legacy preference for the table columns
		prefs.remove("table_view.columns");
	}

	public List<TableViewColumn> getColumns()
	{
		return _columns;
	}

	/*-------------------------------------------------------------------------------------
	-- Set the column information
	-------------------------------------------------------------------------------------*/
	public void setColumns(List<TableViewColumn> columns)
	{
		_columns = columns;

		// Keeps this object's own write from triggering reload(), which would clear and refill
		// _columns, the list just stored.
		_ignorePropertyChangeEvent = true;
		UserPreferences.getInstance().setObject(PREF_COLUMNS, columns);
		_ignorePropertyChangeEvent = false;
	}

	public boolean isSortAscending()
	{
		return UserPreferences.getInstance().getBoolean(PREF_SORT_ASCENDING, true);
	}
	public void setSortAscending(boolean v)
	{
		UserPreferences.getInstance().setBoolean(PREF_SORT_ASCENDING, v);
	}

	public int getSortingColumn()
	{
		return UserPreferences.getInstance().getInt(PREF_SORT_COLUMN, 0);
	}

	public void setSortingColumn(int v)
	{
		UserPreferences.getInstance().setInt(PREF_SORT_COLUMN, v);
	}

	/*-------------------------------------------------------------------------------------
	-- Reload the column information from the user preferences. If no preference is set,
	-- build the default columns.
	-------------------------------------------------------------------------------------*/
	private void reload()
	{
		_columns.clear();

		// Stored columns are deserialized with the context class loader, so it is switched to this
		// plugin's loader and restored in finally, even when reading fails.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

			UserPreferences prefs = UserPreferences.getInstance();
			List<TableViewColumn> list = (List)prefs.getObject(PREF_COLUMNS, null);
			// If this preference is null, then we need to create the default list
			if (list == null)
			{
				// Default layout: device, enclosure and alert columns first, then one column per
				// default sensor type.
				List<SensorType> types = SensorType.createDefaultTableViewTypes();

				_columns.add(TableViewColumn.createDeviceColumn());
				_columns.add(TableViewColumn.createEnclosureColumn());
				_columns.add(TableViewColumn.createAlertColumn());
				// Add all the default sensor types when no preference is set. Otherwise,
				// the sensors in the pref will be displayed.
				for (SensorType sensorType: types)
				{
					_columns.add(new TableViewColumn(sensorType));
				}
			}
			else
			{
				_columns.addAll(list);
			}
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(classLoader);
		}
	}

	/*-------------------------------------------------------------------------------------
	-- Reload the column information when the column preference changes.
	-------------------------------------------------------------------------------------*/
	@Override
	public void propertyChange(PropertyChangeEvent ev)
	{
		if(!_ignorePropertyChangeEvent)
		{
			reload();
		}
	}
}
