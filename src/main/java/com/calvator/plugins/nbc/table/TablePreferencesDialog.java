package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.SensorValue;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.SensorSelectionTree;
import com.calvator.request.nbc.sensor.GetSensorTypesRequester;
import com.calvator.widgets.ArrowIcon;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBTree;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A gui for users to customize which sensor types are to show up as columns
 * in their table ui.
 */
public class TablePreferencesDialog extends NBDialog {

	private SensorSelectionTree _tree;
	private NBList _list;
	private NBListModel _model;
	// 7 = west, 3 = east
	private JButton _leftArrow = new JButton(new ArrowIcon(7));
	private JButton _rightArrow = new JButton(new ArrowIcon(3));
	
	/**
	 * Create a new sensor selection gui
	 * @param owner the frame this dialog is under
	 */
	public TablePreferencesDialog(Frame owner) {
		// The final true makes the dialog modal, so setVisible(true) in the caller blocks until
		// the dialog closes.
		super(owner, NLS.getString("plugin.table.prefs.title"), true);
		
		// create model
		_model = new NBListModel();
		
		// 1. list
		_list = new NBList(_model);
		// The prototype value sizes every list cell by this 20-character string, so the list width
		// stays fixed whatever the chosen types are.
		_list.setPrototypeCellValue("01234567890123456789");
		
		// 2. tree
		_tree = new SensorSelectionTree();
		// IdentifierSensorFilter is attached before any devices or sensors are added to the tree.
		_tree.addFilter(new IdentifierSensorFilter());
		
		// create available panel
		JPanel left = new JPanel(new BorderLayout(0, 5));
		left.add(new JLabel(NLS.getString("plugin.table.prefs.avail_label")), "North");
		left.add(new JScrollPane(_tree), "Center");
		
		JPanel right = new JPanel(new BorderLayout(0, 5));
		right.add(new JLabel(NLS.getString("plugin.table.prefs.cols_label")), "North");
		right.add(new JScrollPane(_list), "Center");
		
		Box center = Box.createVerticalBox();
		center.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		center.add(Box.createVerticalGlue());
		center.add(_rightArrow);
		center.add(Box.createVerticalStrut(10));
		center.add(_leftArrow);
		center.add(Box.createVerticalGlue());
		
		// create layout
		FormLayout layout = new FormLayout("d:g, p, d:g", "f:d:g");
		PanelBuilder builder = new PanelBuilder(layout, (JPanel)getContentPane());
		// Grouping columns 1 and 3 gives the available tree and the chosen list equal widths, with
		// the arrow column between them at preferred size.
		layout.setColumnGroups(new int[][] { { 1, 3 } });
		
		// set border
		builder.setBorder(Borders.DIALOG_BORDER);
		
		// build panel
		builder.add(left);
		// The builder fills cells left to right, so this order sets tree, arrows, list across the
		// single row.
		builder.nextColumn();
		builder.add(center);
		builder.nextColumn();
		builder.add(right);
		
		// disable buttons by default
		_leftArrow.setEnabled(false);
		// The arrows stay disabled until a selection event from the tree or the list enables them.
		_rightArrow.setEnabled(false);
		
		// hook in events
		EventInitializer.addEventListeners(this);
		
		// perform layout and center the dialog
		pack();
		// pack() must run before centering so that the dialog size used for centering is the final
		// one.
		centerInFrame();
	}

	/**
	 * This method sets the list of available devices to retrive sensors for.
	 * 
	 * @param rows a list of all the available TableRow devices
	 */
	public void setAvailableDevices(Iterator rows) {
		// build list of devices
		Collection<Device> devices = new ArrayList<Device>();
		while (rows.hasNext()) {
			// Every element of the iterator must be a TableRow, or the cast throws
			// ClassCastException.
			TableRow row = (TableRow) rows.next();
			
			// add filters from spoofer
			for (SensorValue value : row.getBundle().getValues()) {
				if (value.getSensor() instanceof TableSensor) {
					// Only TableSensor values from the row's bundle are added to the tree here;
					// other sensor types come from the request below.
					_tree.add(row.getDevice(), value.getSensor());
				}
			}
			
			// add to list of devices
			devices.add(row.getDevice());
		}
		
		// fetch sensors
		if (devices.size() > 0) {
		    // The request only starts when at least one device was found, so an empty iterator
		    // sends nothing.
		    GetSensorTypesRequester req = new GetSensorTypesRequester(devices, false, true);
			new RequestJob(req, this, this).start();
		}
	}
	
	/**
	 * This method handles the sensor type request built in setAvailableDevices() above.
	 * 
	 * @param requestJob the request job that set off this request
	 * @param req the request that has been fetched
	 */
	public void handleRequest(RequestJob requestJob, GetSensorTypesRequester req) {
		// This runs once the RequestJob completes, adding the fetched sensors to the tree as
		// filters.
		_tree.addFilterMap(req.getSensors());
	}
	
	/**
	 * The preferred size of this gui
	 * @return the preferred size
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// Only the width is fixed at 500; the height still comes from the layout.
		size.width = 500;
		return size;
	}
	
	/**
	 * Get the selected list of sensor types found.
	 * @return a newly created list of sensor types.
	 */
	public List getChosenSensorTypes() { return new ArrayList(_model); }
	
	/**
	 * Set the list of sensor types to show up on the table view.
	 */
	public void setChosenSensorTypes(List types) {
		_model.clear();
		_model.addAll(types);
	}
	
	/**
	 * These pass the tree's expanded state through so the caller can keep it between openings of
	 * the dialog.
	 */
	public Collection getExpandedFilters() { return _tree.getExpandedFilters(); }
	public void setExpandedFilters(Collection filters) { _tree.setExpandedFilters(filters); }

	//========================================================================
	// EVENT HANDLING
	//========================================================================
	
	/**
	 * The left arrow button was clicked.  Remove all of the items selected in the list.
	 */
	private void _leftArrow_actionPerformed(ActionEvent ev) {
		// fetch selections
		Object selections[] = _list.getSelectedValues();
		
		// if any exist, then do remove
		if (selections != null) {
			for (int i = 0; i < selections.length; ++i) {
				// Each selected value is removed by equality, so a value listed twice in the model
				// loses only one copy per click.
				_model.remove(selections[i]);
			}
		}
		
		// clear selection
		_list.clearSelection();
	}
	
	/**
	 * The right arrow button was pressed.  Add any tree selections to the list, but make sure
	 * there are no duplicates.  Then clear the tree's selection model.
	 */
	private void _rightArrow_actionPerformed(ActionEvent ev) {
		// fetch selections
		List types = _tree.getSelectedSensorTypes();
		
		// add all of them
		for (int i = 0; i < types.size(); ++i) {
			Object type = types.get(i);
			// add if not contains
			if (!_model.contains(type)) {
				// The contains check keeps the chosen list free of duplicates, even when the same
				// type is selected again.
				_model.add(type);
			}
		}
		
		// clear tree selection
		_tree.clearSelection();
	}
	
	/**
	 * The chosen column list has returned some event for us to handle.
	 * Sort out what just happened.
	 */
	private void _list_nbListEvent(NBList.Event ev) {
		switch (ev.getType()) {
			case NBList.Event.SELECT : _leftArrow.setEnabled(true);  break; // selected
			case NBList.Event.NOSELECT : _leftArrow.setEnabled(false); break; // deselected
			// Activating an item in the list, type 3, removes the selection just like the left
			// arrow.
			case NBList.Event.OPEN : _leftArrow_actionPerformed(null); break; // activated
		}
	}
	
	/**
	 * The sensor tree has returned some event for us to handle.
	 * Forward onto our action preformed callbacks.
	 */
	private void _tree_nbTreeEvent(NBTree.Event ev) {
		switch (ev.getType()) {
			case NBTree.Event.SELECT : _rightArrow.setEnabled(true);  break; // selected
			case NBTree.Event.NOSELECT : _rightArrow.setEnabled(false); break; // deselected
			// On the tree, activation is event type 7, not 3 as for the list; it adds the
			// selection just like the right arrow.
			case NBTree.Event.OPEN : _rightArrow_actionPerformed(null); break; // activated
		}
	}
	
}
