package com.calvator.plugins.config;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* A panel holding the Modbus serial port settings
 * @see NBTextField
 * @see JComboBox
*/
public class ModbusSerialPanel extends FormPanel 
{
	/**
	 * These three are read-only text fields whose values are set by code or derived from the mode
	 * and parity choices.
	 */
	private NBTextField _portLabel, _stopBitsLabel,_dataBitsLabel;
	private JComboBox _baud, _parity, _mode;
	private JTextField _responseTimeout, _delay;

	/**
 	* Creates a new ModbusSerialPanel object
	*/
	public ModbusSerialPanel() 
	{
		setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));
		
		_portLabel = new NBTextField();
		_portLabel.setPreferredSize(new Dimension(120, _portLabel.getPreferredSize().height));
		_portLabel.setEditable(false);
		
		_portLabel.setBorder(BorderFactory.createEtchedBorder());
		
		_baud = new JComboBox();
		_baud.setPreferredSize(new Dimension(120, _baud.getPreferredSize().height));

		_dataBitsLabel = new NBTextField();
		_dataBitsLabel.setPreferredSize(new Dimension(120, _dataBitsLabel.getPreferredSize().height));
		_dataBitsLabel.setEditable(false);
		_dataBitsLabel.setBorder(BorderFactory.createEtchedBorder());
		
		_parity = new JComboBox();
		_parity.setPreferredSize(new Dimension(120, _parity.getPreferredSize().height));

		_stopBitsLabel = new NBTextField();
		_stopBitsLabel.setPreferredSize(new Dimension(120, _stopBitsLabel.getPreferredSize().height));
		_stopBitsLabel.setEditable(false);
		_stopBitsLabel.setBorder(BorderFactory.createEtchedBorder());

		_mode = new JComboBox();
		_mode.setPreferredSize(new Dimension(120, _mode.getPreferredSize().height));
    
        

		FormPanel connectionPanel = new FormPanel();
		connectionPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
		connectionPanel.addRow(NLS.getString("config.modbus.serial.port"),_portLabel);
		connectionPanel.addRow(NLS.getString("config.modbus.serial.baud"),_baud);
		connectionPanel.addRow(NLS.getString("config.modbus.serial.mode"), _mode);		
		connectionPanel.addRow(NLS.getString("config.modbus.serial.parity"), _parity);
		connectionPanel.addRow(NLS.getString("config.modbus.serial.databits"), _dataBitsLabel);
		connectionPanel.addRow(NLS.getString("config.modbus.serial.stopbits"), _stopBitsLabel);


    
		_responseTimeout = new JTextField(5);
		FormPanel timeout = new FormPanel();
		timeout.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.timeout")));
		timeout.addRow(_responseTimeout, new JLabel(NLS.tr("config.modbus.slave.ms")), false);

		_delay = new JTextField(5);
		FormPanel delay = new FormPanel();
		delay.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.delay")));
		delay.addRow(_delay, new JLabel(NLS.tr("config.modbus.slave.ms")), false);

		FormPanel extrasPanel = new FormPanel();
		
		setLayout(new BorderLayout());
		add(connectionPanel, BorderLayout.WEST);
		// extrasPanel is added empty; the timeout and delay panels built above are not placed in
		// it.
		add(extrasPanel, BorderLayout.EAST);
		// Connects _mode_actionPerformed and _parity_actionPerformed by name, so those methods
		// must keep their names.
		EventInitializer.addEventListeners(this);
	}

	/**
 	* dispose resources
 	*/
	public void dispose() {
		removeAll();
		super.removeAll();
	}

	/**
 	* Sets the Modbus serial port name
 	* @param val - name of the modbus serial port
 	* @see NBTextField#setText
 	*/
	public void setPort(String val) {
		_portLabel.setText(val);
	}
	public String getPort() {
		return _portLabel.getText();
	}

	/**
 	* Sets the available Modbus serial port baud rates
 	* @param vals where to get the baud rate values
 	* @see JComboBox#addItem
 	*/
	public void setBaudValues(List vals) {
		// Replaces the whole list; items are stored as strings, so setBaud and getBaud work on the
		// string form, e.g. 9600 becomes "9600".
		_baud.removeAllItems();
		for (int i=0; i<vals.size(); i++) {
			_baud.addItem(vals.get(i).toString());
		}
	}
	public void setBaud(int val) {
		_baud.setSelectedItem(Integer.toString(val));
	}
	public int getBaud() {
		int result=0;
		try{
			// Returns 0 when nothing is selected or the item is not a number, since the exception
			// is swallowed.
			result = Integer.parseInt(_baud.getSelectedItem().toString());
		}catch (Exception e){}
		return result;
	}

	/**
 	* Sets the Modbus serial port data bits
 	* @param val - the modbus serial port data bits setting
 	* @see NBTextField#setText
 	*/
	public void setDataBits(int val) {
		_dataBitsLabel.setText(Integer.toString(val));
	}
	public int getDataBits() {
		int result=0;
		try{
			// An empty or non-numeric field yields 0 rather than an error.
			result = Integer.parseInt(_dataBitsLabel.getText());
		}catch (Exception e){}
		return result;
	}

	/**
 	* Sets the available Modbus serial port parity values
 	* @param vals - the list of all available parity values
 	* @see JComboBox#addItem
 	*/
	public void setParityValues(List vals) {
		_parity.removeAllItems();
		for (int i=0; i<vals.size(); i++) {
			// Parity items keep their original objects, unlike baud and mode, because getParity
			// casts the selection back to NlsStringType.
			_parity.addItem(vals.get(i));
		}
	}
	public void setParity(NlsStringType val) {
		_parity.setSelectedItem(val);
	}
	public NlsStringType getParity() {
		return (NlsStringType)_parity.getSelectedItem();
	}

	/**
 	* Sets the Modbus serial port stop bits
 	* @param val - the modbus serial port stop bits setting
 	* @see NBTextField#setText
 	*/
	public void setStopBits(int val) {
		_stopBitsLabel.setText(Integer.toString(val));
	}
	public int getStopBits() {
		int result=0;
		try{
			result = Integer.parseInt(_stopBitsLabel.getText());
		}catch (Exception e){}
		return result;
	}


	/**
 	* Sets the Modbus serial port mode
 	* @param val - the selected mode ex. RTU, ASCII
 	*/
	public void setMode(String val) {
		_mode.setSelectedItem(val);
	}

	/**
 	* Sets the Modbus serial port mode values
 	* @param vals - the list of available mode values
 	* @see JComboBox#addItem
 	*/
	public void setModeValues(List vals) {
		_mode.removeAllItems();
		for (int i=0; i<vals.size(); i++) {
			_mode.addItem(vals.get(i).toString());
		}
	}
	public String getMode() {
		// Throws if no mode is selected, as getSelectedItem then returns null.
		return _mode.getSelectedItem().toString();
	}

	public void setResponseTimeout(int val) {
		_responseTimeout.setText(Integer.toString(val));
	}

	public void setPollDelay(int val) {
		_delay.setText(Integer.toString(val));
	}


	/**
 	* Enables or disables all ui items
 	* @param val - true, enable ui elements, false disables ui elements
 	*/
	public void setEnabled(boolean val) 
	{
		// Disables all child components at once, including the combo boxes and read-only fields.
		GuiUtils.setEnabledComponents(getComponents(), val);
	}

	/**
 	* Validates ui fields
 	* @return true always
 	*/
	public boolean verify() {
		// No serial field is validated; callers always get true.
		return true;
	}

	public void _mode_actionPerformed(ActionEvent ev)
	{
		// Guards against the events fired while the list is being emptied or refilled by
		// setModeValues.
		if (_mode.getItemCount() > 0 )
		{
			// Data bits follow from the mode: RTU gives 8 and ASCII gives 7; any other mode leaves
			// the field unchanged.
			if (_mode.getSelectedItem().toString().equalsIgnoreCase("rtu")) {
				_dataBitsLabel.setText("8");
			}
			else if (_mode.getSelectedItem().toString().equalsIgnoreCase("ascii")) {
				_dataBitsLabel.setText("7");
			}
		}
	}
    public void _parity_actionPerformed(ActionEvent ev)
    {
        // Skips events fired while setParityValues is clearing or refilling the list.
        if (_parity.getItemCount() > 0 )
        {
            // Stop bits follow from parity: "none" gives 2, any other parity gives 1, so the frame
            // length stays the same either way.
            if (_parity.getSelectedItem().toString().equalsIgnoreCase("none")) {
                _stopBitsLabel.setText("2");
            }
            else {
                _stopBitsLabel.setText("1");
            }
        }		
	}    
	
}
