/*
 * Shows alerts in a Swing table whose rows are AlertTableEntry wrappers held in an AlertTableModel
 * and viewed through AlertSortedTableModel, whose compareRows ranks unresolved alerts before
 * resolved ones. The add, delete and update methods save the selected alert guids first, change
 * the model, then reselect by guid, because sorting moves rows and a saved row index would point
 * at a different alert. The 24-hour flag is read from user preferences, kept in _show24 and handed
 * to every new entry. A preference listener, registered in addNotify and removed in removeNotify,
 * rewrites the time mode of existing entries when the flag changes.
 */
package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.util.StringUtil;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * AlertTable shows alerts using a sorted alert table model.
 */
class AlertTable extends NBSortedTable implements PropertyChangeListener {
	/**
	 * Mode last applied to the entries; propertyChange compares against it so entries are only
	 * rewritten when the preference actually flips.
	 */
	private boolean _show24;

	/**
	 * Encapsulates the effects of constructing the AlertTable.
	 */
	public AlertTable() {
		super(new AlertSortedTableModel());
		setDefaultRenderer(Object.class, new AlertTableCellRenderer());
		// Non-null tooltip text registers the table with Swing's tooltip manager, so the
		// getToolTipText(MouseEvent) override below is asked for text on each hover.
		setToolTipText("");
		// One fraction per model column (time, type, severity, sensor), adding up to 1.0.
		setColumnWidthPercentages(new float[]{ 0.3f, 0.25f, 0.15f, 0.3f });
		getSortedModel().setAscending(false);
		_show24 = UserPreferences.getInstance().getBoolean("use24time", false);
	}

	/**
	 * Add ourselves as a property change listener on addNotify().
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		UserPreferences prefs = UserPreferences.getInstance();
		// The preferences singleton holds a reference to this table only while it is in a
		// displayed hierarchy; removeNotify undoes this.
		prefs.addPropertyChangeListener("use24time", this);
	}

	/**
	 * Remove ourselves as a property change listener on removeNotify
	 */
	@Override
	public void removeNotify() {
		UserPreferences prefs = UserPreferences.getInstance();
		prefs.removePropertyChangeListener("use24time", this);
		// Removal empties the model, so a table shown again starts empty until setAlertList or add
		// fills it.
		clear();
		super.removeNotify();
	}

	/**
	 * Clears the GUI AlertTable table of all alerts
	 */
	public void clear() {
		getSortedModel().clear();
	}

	/**
	 * Add an alert to the alert table
	 *
	 * @param alert the alert to add
	 */
	public void add(Device device, Alert alert) {
		// The new row can shift existing rows when the model sorts, so selection is saved as guids
		// rather than row indices.
		Collection<String> selected = getSelectedAlertIdList();
		getSortedModel().add(new AlertTableEntry(device, alert, _show24));
		setSelectedAlertIdList(selected);
	}

	/**
	 * Remove alerts from the alert table
	 *
	 * @param guids collection of guids to remove
	 */
	public void delete(Collection<String> guids) {
		Set<String> selected = getSelectedAlertIdList();
		NBSortedTableModel sorted = getSortedModel();
		NBTableModel model = sorted.getWrappedModel();

		// The copy into a HashSet gives constant-time membership tests against the caller's
		// collection.
		Set<String> toDelete = new HashSet<String>(guids);
		// Auto-sort is off during the loop so each removal does not trigger a resort. Walking from
		// the last index down means removing row i never shifts rows not yet visited: with 5 rows,
		// removing index 3 leaves indices 0 to 2 unchanged.
		sorted.setAutoSort(false);
		for (int i = model.size() - 1; i >= 0; i--) {
			AlertTableEntry alert = (AlertTableEntry)model.get(i);
			if (toDelete.contains(alert.getGuid())) {
				model.remove(i);
				selected.remove(alert.getGuid());
			}
		}
		sorted.setAutoSort(true);
		sorted.sort();
		setSelectedAlertIdList(selected);
	}

	/**
	 * Update an existing alert
	 *
	 * @param alert the alert to update
	 */
	public void update(Alert alert) {
		// Scans the sorted view; only the first entry with a matching guid is updated before
		// returning, and an unknown guid changes nothing.
		NBSortedTableModel model = getSortedModel();
		for (int i = 0; i < model.size(); i++) {
			AlertTableEntry entry = (AlertTableEntry)model.get(i);
			if (entry.getGuid().equals(alert.getGuid())) {
				Collection<String> selected = getSelectedAlertIdList();
				// The new resolve time can change whether the row counts as resolved, and so its
				// sort position; hence the row refresh, the resort and the reselection.
				entry.update(alert);
				model.fireTableRowsUpdated(i, i);
				model.sort();
				setSelectedAlertIdList(selected);
				return;
			}
		}
	}

	/**
	 * Get the guids of all alerts currently selected.
	 */
	private Set<String> getSelectedAlertIdList() {
		// These are view indices; reading them through the sorted model gives the entries actually
		// shown at those rows.
		int[] rows = getSelectedRows();
		Set<String> alerts = new HashSet<String>();
		NBSortedTableModel model = getSortedModel();
		for (int i = 0; i < rows.length; i++) {
			AlertTableEntry entry = (AlertTableEntry)model.get(rows[i]);
			alerts.add(entry.getGuid());
		}
		return alerts;
	}

	/**
	 * Set the currently selected rows based on the collection of alert guid
	 * strings.
	 */
	private void setSelectedAlertIdList(Collection<String> alerts) {
		NBSortedTableModel model = getSortedModel();
		// A guid-to-row map is built once so each saved guid is found without rescanning; if two
		// rows share a guid, the later row wins.
		Map<String,Integer> rows = new HashMap<String,Integer>();
		// Guids that no longer map to a row are skipped, so an empty collection leaves nothing
		// selected.
		clearSelection();
		for (int i = 0; i < model.size(); i++) {
			AlertTableEntry entry = (AlertTableEntry)model.get(i);
			rows.put(entry.getGuid(), i);
		}
		for (String alert : alerts) {
			Integer row = rows.get(alert);
			if (row != null) {
				addRowSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Get the currently selected alert
	 */
	public AlertTableEntry getSelectedAlert() {
		int row = getSelectedRow();
		// -1 means no selection; with several rows selected, JTable returns the lowest selected
		// index.
		if(row != -1) {
			return (AlertTableEntry)getSortedModel().get(row);
		}
		return null;
	}

	/**
	 * Whether any of the selected alerts are unresolved
	 */
	public boolean isUnresolvedAlertSelected() {
		int[] rows = getSelectedRows();
		NBSortedTableModel model = getSortedModel();
		for (int i = 0; i < rows.length; i++) {
			AlertTableEntry entry = (AlertTableEntry)model.get(rows[i]);
			// Returns true at the first unresolved entry; no selection gives false.
			if (!entry.isResolved()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reset the alerts table to a newly fetched list of alerts
	 *
	 * @param devices  list of alert devices
	 * @param alerts  list of alert models
	 */
	public void setAlertList(Collection<Device> devices,
			Collection<Alert> alerts) {
		NBSortedTableModel model = getSortedModel();
		// Bulk reload with auto-sort off, so the model sorts once at the end instead of after
		// every add.
		model.setAutoSort(false);
		model.clear();
		for (Alert alert : alerts) {
			// The entry is added even when no device matches the alert's device id.
			Device device = DeviceUtils.findDeviceById(devices,
					alert.getDeviceId());
			model.add(new AlertTableEntry(device, alert, _show24));
		}
		model.setAutoSort(true);
		model.sort();
	}

	/**
	 * Get the tooltip to show for the specified mouse event
	 */
	@Override
	public String getToolTipText(MouseEvent ev) {
		// -1 means the pointer is below the last row, which yields a null tooltip.
		int row = rowAtPoint(ev.getPoint());
		if (row != -1) {
			AlertTableEntry alert = (AlertTableEntry)getSortedModel().get(row);
			Object resolved = alert.getResolveTime();
			String desc = alert.getDescription();
			String sensor = alert.getSensorLabel();
			if (!alert.isResolved()) {
				// An unresolved alert shows the localized active text in place of its resolve
				// time.
				resolved = NLS.getString("plugin.alert.active");
			}
			// One of four templates is chosen by whether the sensor label and the description are
			// present. The description goes through breakIntoLines with width 60 and "<br>" as the
			// separator.
			if (sensor == null) {
				if (desc != null) {
					Object[] args = {
						alert.getStartTime(),
						resolved,
						alert.getType(),
						alert.getSeverity(),
						StringUtil.breakIntoLines(alert.getDescription(),
								60, "<br>")
					};
					return NLS.getString("plugin.alert.tooltip.nosensor.desc",
							args);
				} else {
					return NLS.getString("plugin.alert.tooltip.nosensor",
							alert.getStartTime(), resolved, alert.getType(),
							alert.getSeverity());
				}
			}
			if (desc != null) {
				Object[] args = {
					alert.getStartTime(),
					resolved,
					alert.getType(),
					alert.getSeverity(),
					sensor,
					StringUtil.breakIntoLines(alert.getDescription(),
							60, "<br>")
				};
				return NLS.getString("plugin.alert.tooltip.desc", args);
			} else {
				return NLS.getString("plugin.alert.tooltip", alert.getStartTime(),
						resolved, alert.getType(), alert.getSeverity(), sensor);
			}
		}
		return null;
	}

	/**
	 * Refresh the time display when the 24-hour time preference changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		boolean value = UserPreferences.getInstance().getBoolean("use24time",
				false);
		// The event's own new value is not used; the preference is read again and compared with
		// the stored mode.
		if (value != _show24) {
			AlertTableModel model =
				(AlertTableModel)getSortedModel().getWrappedModel();
			for (int i = 0; i < model.size(); i++) {
				AlertTableEntry entry = (AlertTableEntry)model.get(i);
				entry.updateDateTimeMode(value);
			}
			// A single update event covers every row.
			getSortedModel().fireTableRowsUpdated(0, model.size() - 1);
			_show24 = value;
		}
	}

	private static class AlertSortedTableModel extends NBSortedTableModel {
		public AlertSortedTableModel() {
			super(new AlertTableModel());
		}

		@Override
		protected int compareRows(int row1, int row2) {
			NBTableModel model = getWrappedModel();
			AlertTableEntry a1 = (AlertTableEntry)model.get(row1);
			AlertTableEntry a2 = (AlertTableEntry)model.get(row2);
			// For example, a1 unresolved and a2 resolved gives -1. When both have the same
			// resolution state, the base comparison decides.
			if (!a1.isResolved() && a2.isResolved()) {
				return -1;
			} else if (a1.isResolved() && !a2.isResolved()) {
				return 1;
			} else {
				return super.compareRows(row1, row2);
			}
		}
	}

	private static class AlertTableModel extends NBTableModel {
		public AlertTableModel() {
			super(new String[] {
				NLS.getString("plugin.alert.time"),
				NLS.getString("plugin.alert.type"),
				NLS.getString("plugin.alert.severity"),
				NLS.getString("plugin.alert.sensor")
			});
		}

		@Override
		public Object getValueAt(int row, int col) {
			AlertTableEntry alert = (AlertTableEntry)get(row);
			// The cases follow the header order given in the constructor; any other column gives
			// null.
			switch (col) {
				case 0: return alert.getStartTime();
				case 1: return alert.getType();
				case 2: return alert.getSeverity();
				case 3: return alert.getSensorLabel();
			}
			return null;
		}
	}
}
