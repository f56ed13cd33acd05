package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.zookitec.event.EventInitializer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ScanPage extends Page implements PortScanner.Listener {

	private class Row implements Comparable {
		public CommPortIdentifier comm;
		public JLabel status;
		public JLabel portName;
		public JLabel deviceName;
		public JRadioButton configure;

		public Row(CommPortIdentifier comm, ButtonGroup bg) {
			this.comm = comm;
			status = new JLabel(NLS.getString("icu.port.scanning"));
			portName = new JLabel(comm.getName());
			deviceName = new JLabel(NLS.getString("icu.device.unknown"));
			configure = new JRadioButton(NLS.getString("icu.port.config"));
			configure.addItemListener(new ConfigHandler());
			configure.setEnabled(false);
			bg.add(configure);
		}

		public void update(Device device, boolean isPortInUse) {
			if (device != null) {
				status.setText(NLS.getString("icu.port.ready"));
				deviceName.setText(device.getName());
				configure.setEnabled(true);
			}
			else if (isPortInUse) {
				status.setForeground(Color.RED);
				status.setFont(GuiUtils.FONT_BOLD);
				status.setText(NLS.getString("icu.port.inUse"));
				// The in-use note goes in the footer so that portScanFinished keeps it instead of
				// showing the no-devices message.
				_footer.setText(NLS.getString("icu.port.inUse.note"));
			}
			else {
				status.setText(NLS.getString("icu.port.disconnected"));
			}
		}

		public String toString() {
			return this.comm.getName();
		}

		public int compareTo(Object o) {
			return this.comm.getName().compareTo(o.toString());
		}
	}

	private ICUWizard _wizard;
	private ArrayList _rows;
	private GridBagConstraints _gbc;
	private NBButton _scanButton;
	private JLabel _header;
	private JLabel _footer;
	private List _devices;
	private JPanel _contentPane;

	private boolean _hasScanned;


	public ScanPage(ICUWizard wizard) {
		super(NLS.getString("icu.scan.title"), new GridBagLayout());

		_wizard = wizard;
		_devices = new ArrayList();
		_rows = new ArrayList();
		_contentPane = getContentPane();
		_gbc = new GridBagConstraints();
		_header = new JLabel();
		_footer = new JLabel();
		_scanButton = new NBButton(NLS.getString("icu.scan.button"));
		_hasScanned = false;

		EventInitializer.addEventListeners(this);
	}

	public Device getSelectedDevice() {
		//Find the row that is selected
		for (int i = 0; i < _rows.size(); i++) {
			Row row = (Row) _rows.get(i);
			if (row.configure.isSelected()) {
				for (int j = 0; j < _devices.size(); j++) {
					Device device = (Device) _devices.get(j);

					//If the current device has the selected row's comm identifier
					//return the current device because it is the device we want
					if (device.getCommPortIdentifier() == row.comm)
						return device;
				}
			}
		}
		//No device was found
		return null;
	}

	public void exiting() {
		for(int i=0; i<_devices.size(); i++) {
			Device d = (Device)_devices.get(i);
			d.close();
		}
	}

	/**
	 * Every device except the selected one is closed, so the chosen device stays open for the
	 * following pages.
	 */
	public void willBecomeInvisible() {
		//This should be the selected device
		Device selected = getSelectedDevice();
		for (int i = 0; i < _devices.size(); i++) {
			Device d = (Device) _devices.get(i);
			//Only close the device if it does not match the selected comm port
			if (d != selected)
				d.close();
		}
	}

	public void scan()  {
		//If we already ran a scan, skip the scan and go directly to the user interface
		if (_hasScanned == true) {
			portScanFinished();
			return;
		}

		// disable the navigation buttons until a device has been configured
		_wizard.setNextEnabled(false);

		// initialize all the components
		_header.setText(NLS.getString("icu.scan.scanning"));
		_footer.setText("");
		// Devices from an earlier scan are dropped from the list here without being closed.
		_devices.clear();
		_rows.clear();
		_contentPane.removeAll();

		// initialize grid bag constraints for header
		_gbc.anchor = GridBagConstraints.WEST;
		_gbc.fill = GridBagConstraints.NONE;
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.gridx = 0;
		_gbc.gridy = 0;
		_gbc.insets = new Insets(0, 0, 15, 0);
		_gbc.weightx = 1;
		_contentPane.add(_header, _gbc);

		// column headings
		addRow(
			GuiUtils.createBoldLabel(NLS.getString("icu.scan.status")),
			GuiUtils.createBoldLabel(NLS.getString("icu.scan.port")),
			GuiUtils.createBoldLabel(NLS.getString("icu.device")),
			null);

		// Only serial ports get a row; the ButtonGroup keeps at most one Configure button
		// selected.
		Enumeration it = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier comm = null;
		ButtonGroup bg = new ButtonGroup();
		while (it.hasMoreElements()) {
			comm = (CommPortIdentifier)it.nextElement();

			//Ignore any ports that are not serial ports
			if (comm.getPortType() == CommPortIdentifier.PORT_SERIAL)
				_rows.add(new Row(comm, bg));
		}
		addRows(_rows);

		//Add space between the table and the retry button
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.gridx = 0;
		// gridy was left at the last table row by addRow, so each later component goes one row
		// further down.
		_gbc.gridy++;
		_gbc.insets = new Insets(10, 0, 0, 0);
		_gbc.weightx = 1;
		_contentPane.add(_scanButton, _gbc);

		//Add a footer at the bottom of the table to tell users to connect the device
		//and restart the scan
		_gbc.fill = GridBagConstraints.HORIZONTAL;
		_gbc.gridy++;
		_contentPane.add(_footer, _gbc);

		// update the GUI

		_contentPane.revalidate();

		// The same row identifiers are passed to the scanner so each result can be matched back to
		// its row.
		new PortScanner(this, getCommPortList(), this).start();
	}


	public void portScanDeviceFinished(PortScanner.Event ev) {
		//Set has scanned to true so when you go back to the wizard leaving the manage piece don't rerun the portscanner(scan method).
		_hasScanned = true;

		Device device = ev.getDevice();
		if (device != null) {
			_devices.add(device);
		}
		// getRow matches by identity, so the event must carry the same CommPortIdentifier object
		// that was handed to PortScanner in getCommPortList.
		getRow(ev.getCommPortIdentifier()).update(device, ev.isPortInUse());
	}


	public void portScanFinished() {
		// The constraint changes in this branch add no component; they only move on the shared
		// _gbc.
		if (_devices.size() == 0) {
			_gbc.gridwidth = GridBagConstraints.REMAINDER;
			_gbc.gridy++;
			_gbc.insets = new Insets(20, 0, 0, 0);
			// keep an error message that is already shown
			if (_footer.getText().length() == 0)
				_footer.setText(NLS.getString("icu.scan.noDevices"));
		}
		else {
			//Set the first device that is a managed device to the default device after the scan
			Device device = (Device) _devices.get(0);
			if (device != null) {
				getRow(device.getCommPortIdentifier()).configure.setSelected(true);
				_wizard.setNextEnabled(this, true);
			}
		}
	}

	/**
	* Gets the row for a comm identifier
	*/
	private Row getRow(CommPortIdentifier comm) {
		for (int i = 0; i < _rows.size(); i++) {
			Row row = (Row)_rows.get(i);
			if (comm == row.comm) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Creates an <code>ArrayList</code> of <code>CommPortIdentifier</code> objects for the device rows.
	 */
	private ArrayList getCommPortList() {
		ArrayList list = new ArrayList();

		if (_rows != null) {
			for (int i = 0; i < _rows.size(); i++) {
				list.add(((Row)_rows.get(i)).comm);
			}
		}

		return list;
	}
	/**
	 * Adds a row of Objects for each row object created to display for a line in the table of status.
	 * Does not duplicate rows when serial and parallel ports are identical
	 */
	private void addRows (List<Row> rows)  {
		// rows is sorted in place, so _rows itself is reordered by port name; getRow and
		// getCommPortList then see the sorted order.
		List<Row> rowlist = rows;
		Collections.sort(rowlist);
		// Starts empty so the first row is always added; port names are assumed never to be empty.
		String current_port = "";
		for (int i = 0; i < rows.size(); i++) {
			// Rows with the same port name as the previous row are skipped, so a name listed twice
			// by the port enumeration is shown once. This works only because the sort puts equal
			// names next to each other.
			if (!rowlist.get(i).portName.getText().equals(current_port)) {
				addRow(rowlist.get(i).status, rowlist.get(i).portName, rowlist.get(i).deviceName, rowlist.get(i).configure);
			}

			current_port = rowlist.get(i).portName.getText();
		}
	}


	/**
	* Adds a new row to the table of status
	*/
	private void addRow (
			JComponent one, JComponent two, JComponent three, JComponent four) {
		_gbc.gridy++;
		_gbc.gridwidth = 1;

		// Add status in first column
		_gbc.gridx = 0;
		_gbc.insets = new Insets(0, 0, 5, 20);
		_gbc.weightx = 0;
		_contentPane.add(one, _gbc);

		// Add port name in second column
		_gbc.gridx = 1;
		_contentPane.add(two, _gbc);

		// Add device name in third column, spanning the fourth column too
		// if we're not using a Configure button in the fourth column

		_gbc.gridwidth = (four == null) ? 2 : 1;
		_gbc.gridx = 2;
		_gbc.insets = new Insets(0, 0, 5, 0);
		_contentPane.add(three, _gbc);

		// Add Configure button in fourth column

		if (four != null) {
			_gbc.gridx = 3;
			_gbc.insets = new Insets(0, 20, 5, 0);
			// Only the Configure column gets horizontal weight, so spare width goes to the right
			// edge.
			_gbc.weightx = 1;
			_contentPane.add(four, _gbc);
		}
	}

	private void _scanButton_actionPerformed(ActionEvent ev) {
		// Clears the flag so scan() runs a full rescan instead of reusing the last result.
		_hasScanned = false;
		scan();
	}

	private class ConfigHandler implements ItemListener {

		public void itemStateChanged(ItemEvent ev) {
			// Deselection is ignored; once enabled, Next is never disabled here.
			switch (ev.getStateChange()) {
				case ItemEvent.SELECTED:
					_wizard.setNextEnabled(true);
					break;
			}
		}
	}
}
