package com.calvator.plugins.nbc.massconfig;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * This panel allows the user to select one or more sensors for which to
 * apply configuration. Caller should call getSelectedSensors after completion
 * to find out what the user came up with!
 */
public class PickSensorsPanel extends JPanel {
	private MassConfigDialog _parent;
	private NBWizardDialog _wizard;
	private TargetsTableModel _model;
	private NBTable _table;

	/**
	 * @param parent -
	 *            Parent dialog instance
	 * @param wizard -
	 *            Wizard whose navigation buttons this panel drives
	 */
	public PickSensorsPanel(MassConfigDialog parent, NBWizardDialog wizard) {
		super(new BorderLayout(5, 5));
		_parent = parent;
		_wizard = wizard;

		_model = new TargetsTableModel();
		_table = new NBTable(_model);
		NBTableCellRenderer centeredRenderer = new NBTableCellRenderer();
		centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		_table.setColumnSelectionAllowed(false);
		_table.setRowSelectionAllowed(true);
		// Multiple rows can be selected by default, and setSingleSelect narrows this to one row.
		_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_table.getTableHeader().setReorderingAllowed(false);
		_table.setDefaultRenderer(MassConfigSetRequester.CenteredString.class, centeredRenderer);
		_table.setRowHeight(20);
		_table.setVisibleRowCount(15);

		// Set column widths to something that roughly approximates the string
		// widths...
		JLabel tlabel = new JLabel("");
		FontMetrics fm = tlabel.getFontMetrics(tlabel.getFont());
		for (int cnt = 0; cnt < _model.getColumnCount(); cnt++) {
			TableColumn column = _table.getColumnModel().getColumn(cnt);
			int numChars = _model.getColumnWidth(cnt);
			String str = "X";
			for (int j = 1; j < numChars; j++) {
				str += "x";
			}
			column.setPreferredWidth(fm.stringWidth(str));
		}

		JScrollPane scroller = new JScrollPane(_table);
		add(scroller, BorderLayout.CENTER);

		// Add listeners for automatic event->method invocation...
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Clear any previous user selections, so that we come up blank the next
	 * time...
	 */
	public void clearSelections() {
		_table.clearSelection();
	}

	/**
	 * Get back the sensors to be modified
	 * 
	 * @return the sensors
	 */
	public ArrayList getSelectedSensors() {
		ArrayList retval = new ArrayList();

		int[] sels = _table.getSelectedRows();
		for (int cnt = 0; cnt < sels.length; cnt++) {
			// Row indexes are used directly as model indexes, so the table must not be sorted or
			// filtered.
			retval.add(_model.get(sels[cnt]));
		}

		return retval;
	}

	/**
	 * Watch for the double click...
	 * 
	 * @param ev
	 */
	private void _table_nbTableEvent(NBTable.Event ev) {
		// Event type 2 disables Next, type 3 (the double click) advances the wizard, and any other
		// type enables Next.
		int type = ev.getType();
		switch (type) {
		case NBTable.Event.NOSELECT:
			_wizard.setNextEnabled(false);
			break;

		case NBTable.Event.OPEN:
			_wizard.next();
			break;

		default:
			_wizard.setNextEnabled(true);
			break;
		}
	}

	/**
	 * @param sensors
	 * @param units
	 */
	public void setAvailSensors(ArrayList sensors, HashMap units) {
		_model.clear();
		// The entries must be MassConfigTarget objects whose attribute is an NbSensor, because
		// getValueAt casts to both types. The units are passed to getDisplayValue when readings
		// are drawn.
		_model.addAll(sensors);
		_model.setUnits(units);
	}

	/**
	 * Set selection mode to single select
	 */
	public void setSingleSelect() {
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Table model
	 * 
	 */
	private static class TargetsTableModel extends NBTableModel {

		private static String[] columnNames = new String[] {
				NLS.getString("plugin.massconfig.device"), //$NON-NLS-1$
				NLS.getString("plugin.massconfig.sourcePod"), //$NON-NLS-1$
				NLS.getString("massconfig.sensorId"), //$NON-NLS-1$
				NLS.getString("massconfig.currentReading") //$NON-NLS-1$
		};

		private HashMap _units;

		/**
		 * Constructor
		 */
		TargetsTableModel() {
			super(TargetsTableModel.columnNames);
		}

		/**
		 * @param units
		 */
		public void setUnits(HashMap units) {
			_units = units;
		}

		/**
		 * @param col
		 * 
		 * @return The max width (in characters) for the column specified...
		 */
		public int getColumnWidth(int col) {
			switch (col) {
			case 0:
				return 25;
			case 1:
				return 17;
			default:
				// Other columns get their title length plus two characters.
				return getColumnName(col).length() + 2;
			}
		}

		/**
		 * Create table contents based on current data.
		 * 
		 * @param rowIndex -
		 *            row
		 * @param columnIndex -
		 *            column
		 * 
		 * @return The cell object
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MassConfigTarget target = (MassConfigTarget) get(rowIndex);

			switch (columnIndex) {
			case 0:
				return RendererHelper.getDeviceLabel(target.getParentBot());

			case 1:
				Device dev = target.getDevice();
				// A target whose device is not a Pod is listed under the base-bot label.
				if (dev instanceof Pod) {
					return RendererHelper.getDeviceLabel(dev);
				} else {
					return NLS.getString("plugin.massconfig.baseBot"); //$NON-NLS-1$
				}

			case 2:
				NbSensor sensor = (NbSensor) target.getAttribute();
				return sensor.getDisplayLabel();

			case 3:
				NbSensor sensVal = (NbSensor) target.getAttribute();
				return sensVal.getDisplayValue(_units);
			}
			// Column indexes outside 0 to 3 give an empty cell.
			return null;
		}

		/**
		 * @param columnIndex
		 * 
		 * @return the superclass default, overridden for specific columns
		 */
		@Override
		public Class getColumnClass(int columnIndex) {

			// Override the default for some specific columns here...
			switch (columnIndex) {
			// Only the sensor ID and reading columns are centered, and the device and pod columns
			// keep the default renderer.
			case 2:
				// Sensor ID
			case 3:
				// Sensor value
				return MassConfigSetRequester.CenteredString.class;

			default:
				return super.getColumnClass(columnIndex);
			}
		}
	}
}
