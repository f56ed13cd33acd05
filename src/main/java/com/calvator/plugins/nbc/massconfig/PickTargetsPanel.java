package com.calvator.plugins.nbc.massconfig;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * This panel allows the user to select one or more targets (MassConfigTarget) to
 * which a new configuration is applied. Caller should call getSelectedTargets
 * after completion.
 */
public class PickTargetsPanel extends JPanel {
	/**
	 * Kept as given; nothing in this panel reads it.
	 */
	private MassConfigDialog _parent;
	private NBWizardDialog _wizard;
	private TargetsTableModel _model;
	private NBTable _table;

	/**
	 * @param targets -
	 *            MassConfigTarget instances to choose from
	 * @param parent -
	 *            Parent dialog instance
	 * @param wizard -
	 *            Wizard whose navigation buttons this panel drives
	 * @param showPods -
	 *            whether the targets are enclosures, shown with a column of their own
	 */
	public PickTargetsPanel(ArrayList targets, MassConfigDialog parent, NBWizardDialog wizard, boolean showPods) {
		super(new BorderLayout(5, 5));
		_parent = parent;
		_wizard = wizard;

		// Rows are added in list order, so a row index is also the target's position in the model
		// that getSelectedTargets reads back.
		_model = new TargetsTableModel(showPods);
		_model.addAll(targets);
		_table = new NBTable(_model);
		_table.setColumnSelectionAllowed(false);
		_table.setRowSelectionAllowed(true);
		// Multiple rows can be selected by default, and setSingleSelect narrows this to one row.
		_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_table.getTableHeader().setReorderingAllowed(false);
		_table.setVisibleRowCount(15);

		add(new JScrollPane(_table), BorderLayout.CENTER);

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
	 * Get back the targets to be configured
	 * 
	 * @return the selected MassConfigTarget instances
	 */
	public ArrayList getSelectedTargets() {
		ArrayList retval = new ArrayList();

		// With no row selected this is empty, so the result is an empty list, never null.
		int[] sels = _table.getSelectedRows();
		for (int cnt = 0; cnt < sels.length; cnt++) {
			retval.add(_model.get(sels[cnt]));
		}

		return retval;
	}

	/**
	 * Replace the targets to choose from
	 * 
	 * @param targets -
	 *            MassConfigTarget instances
	 */
	public void setAvailableTargets(ArrayList targets) {
		// Clearing first makes this a replacement; without it the new targets would be appended
		// after the old ones.
		_model.clear();
		_model.addAll(targets);
	}

	/**
	 * Set selection mode to single select
	 */
	public void setSingleSelect() {
		// Affects later selections; no method here restores multiple selection once this is
		// called.
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Watch for the double click...
	 * 
	 * @param ev
	 */
	private void _table_nbTableEvent(NBTable.Event ev) {
		// Event type 2 disables Next, type 3 (the double click) advances the wizard, and any other
		// type enables Next.
		switch (ev.getType()) {
		// No row selected, so Next is off and the wizard cannot move on with an empty target list.
		case NBTable.Event.NOSELECT:
			_wizard.setNextEnabled(false);
			break;

		// A double click moves on directly.
		case NBTable.Event.OPEN:
			_wizard.next();
			break;

		// Every other table event is taken as a selection, so Next is turned on.
		default:
			_wizard.setNextEnabled(true);
			break;
		}
	}

	/**
	 * Table model: the bot of each target, and with showPods its enclosure
	 */
	private static class TargetsTableModel extends NBTableModel {

		TargetsTableModel(boolean showPods) {
			// The second column exists only with showPods, so getValueAt is asked for column 1
			// only in that case.
			super(showPods ? new String[] {
					NLS.getString("plugin.massconfig.device"), //$NON-NLS-1$
					NLS.getString("plugin.massconfig.sourcePod") //$NON-NLS-1$
			} : new String[] {
					NLS.getString("plugin.massconfig.device") //$NON-NLS-1$
			});
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every row must hold a MassConfigTarget, or this cast throws ClassCastException.
			MassConfigTarget target = (MassConfigTarget) get(rowIndex);

			if (columnIndex == 0) {
				return RendererHelper.getDeviceLabel(target.getParentBot());
			}
			Device dev = target.getDevice();
			// A target whose device is not a Pod is listed under the base-bot label.
			if (dev instanceof Pod) {
				return RendererHelper.getDeviceLabel(dev);
			} else {
				return NLS.getString("plugin.massconfig.baseBot"); //$NON-NLS-1$
			}
		}
	}
}
