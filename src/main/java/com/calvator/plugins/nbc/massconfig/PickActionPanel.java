package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Panel which allows the user to pick one of the available actions for
 * subsequent configuration.
 */
public class PickActionPanel extends JPanel {
	private MassConfigDialog _parent;
	private NBWizardDialog _wizard;
	private ActionsTableModel _model;
	private NBTable _table;

	/**
	 * Create one of these, of course
	 * 
	 * @param parent
	 * @param wizard
	 */
	public PickActionPanel(MassConfigDialog parent, NBWizardDialog wizard) {
		super(new BorderLayout(5, 5));
		_parent = parent;
		_wizard = wizard;

		_model = new ActionsTableModel();
		_table = new NBTable(_model);
		NBTableCellRenderer centeredRenderer = new NBTableCellRenderer();
		centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		_table.setColumnSelectionAllowed(false);
		_table.setRowSelectionAllowed(true);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getTableHeader().setReorderingAllowed(false);
		// Cells of type CenteredString get the centered renderer, and getColumnClass makes every
		// column that type.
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
	 * Get back the selected action (should only be one...)
	 * 
	 * @return - Selected action instance
	 */
	public NbAlertActionClass getSelectedAction() {
		int sels = _table.getSelectedRow();
		// With no row selected, getSelectedRow returns -1, which is passed to the model's get
		// unchanged.
		return (NbAlertActionClass) _model.get(sels);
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
	 * Set the list of available actions...
	 * 
	 * @param classes -
	 *            List of NbAlertActionClass instances
	 */
	public void setAvailClasses(ArrayList classes) {
		// Replaces the list rather than appending to it. The entries must be NbAlertActionClass
		// instances, because getValueAt and getSelectedAction cast to that type.
		_model.clear();
		_model.addAll(classes);
	}

	/**
	 * Table model
	 * 
	 */
	private static class ActionsTableModel extends NBTableModel {

		private static String[] columnNames = new String[] { NLS.getString("massconfig.actionName") };

		/**
		 * Constructor
		 */
		ActionsTableModel() {
			super(ActionsTableModel.columnNames);
		}

		/**
		 * @param column
		 * 
		 * @return The max width (in characters) for the column specified...
		 */
		public int getColumnWidth(int column) {
			// Two characters of padding beyond the column title.
			return columnNames[column].length() + 2;
		}

		/**
		 * Create table contents.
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
			NbAlertActionClass target = (NbAlertActionClass) get(rowIndex);
			// Label is the only column...
			return target.getDisplayLabel();
		}

		/**
		 * @param columnIndex
		 * 
		 * @return CenteredString.class for every column
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			return MassConfigSetRequester.CenteredString.class;
		}
	}
}
