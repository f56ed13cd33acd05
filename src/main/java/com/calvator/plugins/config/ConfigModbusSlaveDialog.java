/*
 * Edits a device's Modbus slave settings for TCP/IP and serial access. start records the host and
 * init sends a ModbusSlaveConfigRequester. requestFinished hands the result to handleLoad, which
 * stores the settings, fills the widgets and shows the dialog only if the load succeeded, or hands
 * a write result to handleSave. ok validates the enabled sections, applies the widget values to a
 * clone of the loaded settings and sends it in a VariableWriteRequester; the dialog closes only
 * after that write succeeds. The serial-port edit button opens a separate panel whose OK action
 * reruns init, reloading everything.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbModbusOptions;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;
import com.calvator.request.ModbusSlaveConfigRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ConfigModbusSlaveDialog
    extends ConfigDialog
    implements RequesterWorker.Listener
{
    private static final String title = NLS.getString("config.modbus.slave.title");

    private Host _host;
    private JCheckBox _tcpIpEnableCheckBox;
    private JCheckBox _serialEnableCheckBox;
    private TcpIpPanel _tcpIpPanel;
    private ModbusSerialPanel _serialPanel;
    private NBButton _serialPortEditButton;
	/**
	 * Set by handleLoad only when the device reports a serial port and the optional serial feature
	 * is enabled; while false, checking the serial box is rejected with an error.
	 */
	private boolean _serialModbusInterfaceFlag;
    /**
     * Holds the settings as loaded; ok edits a clone, so this object keeps the device's values.
     */
    private NbModbusSlaveDeviceSettings _slaveSettings;

    public ConfigModbusSlaveDialog(Frame owner)
    {
		super(owner, title, 14);
        this.setMinimumSize(new Dimension(350, 150));

        FormPanel north = new FormPanel();
        north.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));
        north.addRow(createHelpLabel(
            NLS.getString("config.modbus.slave.help"), "modbusslave_connect"), true);
        this.getContentPane().add(north, BorderLayout.NORTH);

        // Add the TCP/IP panel.
        FormPanel center = new FormPanel();
        center.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));
        center.addRow(DefaultComponentFactory.getInstance().createSeparator(
            NLS.tr("config.modbus.slave.tcpip")), true);
        // TcpIpPanel is an inner class, so it is created through this dialog instance.
        _tcpIpPanel = this.new TcpIpPanel();
        _tcpIpEnableCheckBox = new JCheckBox(NLS.getString("config.modbus.slave.tcpip.enable"));
        _tcpIpEnableCheckBox.setSelected(false); // start normally disabled
        center.addRow(_tcpIpEnableCheckBox, false);
        center.addRow(_tcpIpPanel, true);
        this.getContentPane().add(center, BorderLayout.CENTER);

        // Add the Serial panel.
        FormPanel south = new FormPanel();
        south.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));
        south.addRow(DefaultComponentFactory.getInstance().createSeparator(
            NLS.tr("config.modbus.serial")), true);
        _serialPanel = new ModbusSerialPanel();

        _serialPortEditButton = new NBButton(NLS.getString("config.serial"));

        _serialEnableCheckBox = new JCheckBox(NLS.getString("config.modbus.serial.enable"));
        _serialEnableCheckBox.setSelected(false); // start normally disabled
        // Header row with the serial enable checkbox at the left and the serial-port edit button
        // at the right.
        JPanel serial_header_panel = new JPanel();
        serial_header_panel.setLayout(new BorderLayout());
        serial_header_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
        serial_header_panel.add(_serialEnableCheckBox, BorderLayout.WEST);
        serial_header_panel.add(_serialPortEditButton, BorderLayout.EAST);
        south.addRow(serial_header_panel, true);

        south.addRow(_serialPanel, true);
        this.getContentPane().add(south, BorderLayout.SOUTH);

		this.pack();
		this.centerInFrame();

		EventInitializer.addEventListeners(this);
    }

    public void start(AVBotz botz)
    {
		_host = botz.getHost();
        this.init();
    }

    /**
     * Also called by the serial-port edit panel's OK action, so a reload refreshes every widget
     * and calls setVisible again.
     */
    private void init()
    {
        Requester req = new ModbusSlaveConfigRequester(_host);
		new RequesterWorker(this, req, this).start();
    }

	public void ok()
    {
		boolean error = false;
		VariableWriteRequester req = new VariableWriteRequester(_host);
		// Edits go to a copy, so the loaded _slaveSettings is left untouched whatever happens to
		// the write.
		NbModbusSlaveDeviceSettings slave_settings =
            (NbModbusSlaveDeviceSettings)_slaveSettings.clone();

		// validate
		if(_tcpIpEnableCheckBox.isSelected() &&
           !_tcpIpPanel.verify())
        {
			error = true;
			AlertDialog.error(this, NLS.tr("config.modbus.slave.tcpip.error.port"));
		}

		if(_serialEnableCheckBox.isSelected() &&
           !_serialPanel.verify())
        {
			error = true;
			AlertDialog.error(this, NLS.getString("config.modbus.slave.serial.error"));
		}

		if(!error)
        {
            // write if validated correctly
            slave_settings.setTcpEnabled(_tcpIpEnableCheckBox.isSelected());
            // The port is written only when TCP is enabled; otherwise the clone keeps the loaded
            // port.
            if(slave_settings.getTcpEnabled())
            {
                slave_settings.setTcpPort(_tcpIpPanel.getPort());
            }

            slave_settings.setSerialEnabled(_serialEnableCheckBox.isSelected());
            // With serial disabled, every serial field in the clone keeps its loaded value and
            // only the enabled flag changes.
            if(slave_settings.getSerialEnabled()) {
                slave_settings.setSerialParity(_serialPanel.getParity());
                slave_settings.setSerialDataBits(_serialPanel.getDataBits());
                slave_settings.setSerialStopBits(_serialPanel.getStopBits());
                slave_settings.setSerialPort(_serialPanel.getPort());
                slave_settings.setSerialMode(_serialPanel.getMode());
                slave_settings.setSerialBaud(_serialPanel.getBaud());
            }

            req.getVariableWrite().add(slave_settings);
            new RequesterWorker(this, req, this).start();
		}
	}

	public void requestFinished(Requester req, Throwable exception)
    {
        if(req instanceof ModbusSlaveConfigRequester)
        {
            // A load's success flag becomes the visibility argument, so a failed load leaves the
            // dialog hidden.
            this.handleLoad(req, exception, req.isSuccess());
		}
        else if(req instanceof VariableWriteRequester)
        {
            this.handleSave(req, exception);
		}
	}

	private void handleLoad(Requester req, Throwable exception, boolean setVisible)
    {
		ModbusSlaveConfigRequester modbus_req = (ModbusSlaveConfigRequester)req;
		_slaveSettings = modbus_req.getModbusSlaveDeviceSettings();
		NbModbusOptions modbus_options = modbus_req.getModbusOptions();
        _tcpIpEnableCheckBox.setSelected(_slaveSettings.getTcpEnabled());
		// setSelected fires no ActionEvent, so the handler is called directly to bring the port
		// field's enabled state into line with the checkbox.
		this._tcpIpEnableCheckBox_actionPerformed(null);
		_tcpIpPanel._portField.setText(Integer.toString(_slaveSettings.getTcpPort()));

		// The serial section is filled only when the device has a serial port and the feature is
		// on; otherwise all three serial controls are disabled.
		if(modbus_req.hasSerialPort() && AVApp.isFeatureEnabled("nbOptionalSerialDevice_Feature"))
		{
			// The flag must be set before the checkbox handler runs at the next step, because the
			// handler rejects a checked box when the flag is false. Example: settings say serial
			// is enabled but no serial Modbus interface exists, so an error is shown and the box
			// is cleared.
			_serialModbusInterfaceFlag = modbus_req.hasModbusSerialInterface();		 
			_serialEnableCheckBox.setSelected(_slaveSettings.getSerialEnabled());
			this._serialEnableCheckBox_actionPerformed(null);
	        _serialPanel.setBaudValues(modbus_options.getSerialBaudList().getList());
	        _serialPanel.setParityValues(modbus_options.getSerialParityList().getList());
	        _serialPanel.setModeValues(modbus_options.getSerialModesList().getList());
	        _serialPanel.setPort(_slaveSettings.getSerialPort());
	        _serialPanel.setBaud(_slaveSettings.getSerialBaud());
	        _serialPanel.setDataBits(_slaveSettings.getSerialDataBits());
	        _serialPanel.setStopBits(_slaveSettings.getSerialStopBits());
		    _serialPanel.setParity(_slaveSettings.getSerialParity());
		    _serialPanel.setMode(_slaveSettings.getSerialMode());
		}
		else
		{
			_serialEnableCheckBox.setEnabled(false);
			_serialPortEditButton.setEnabled(false);
			_serialPanel.setEnabled(false);	
		}

		this.setVisible(setVisible);
	}

	private void handleSave(Requester req, Throwable exception)
    {
		if (req.isSuccess())
        {
			super.ok();
		}
        else
        {
			error(NLS.getString("config.modbus.slave.config.error.save"), exception);
		}
	}

    public boolean willBecomeInvisible()
    {
		return true;
	}

	private void _tcpIpEnableCheckBox_actionPerformed(ActionEvent ev)
    {
		// enable or disable the TCP/IP port editing area
		_tcpIpPanel.setEnabled(_tcpIpEnableCheckBox.isSelected());
	}

	private void _serialEnableCheckBox_actionPerformed(ActionEvent ev)
    {
		// enable or disable the serial settings, unless no serial Modbus interface exists
		if((_serialEnableCheckBox.isSelected()) && (_serialModbusInterfaceFlag == false))
		{
            // In this branch the serial panel's enabled state is left as it was; only the checkbox
            // is reset.
            AlertDialog.error(this.getContentPane(),
                              NLS.getString("config.modbus.serial.error.nointerface"));
            _serialEnableCheckBox.setSelected(false);
		}
		else
		{
			_serialPanel.setEnabled(_serialEnableCheckBox.isSelected());
		}
	}

    private void _serialPortEditButton_actionPerformed(ActionEvent ev)
    {
        // The Runnable is run by the edit panel on OK and reloads the whole dialog through init,
        // so serial-port changes show up in the Modbus settings.
        SerialPortEditPanel serial_panel = new SerialPortEditPanel(_host);

        final Runnable okRunner = new Runnable()
        {
            public void run()
            {
                ConfigModbusSlaveDialog.this.init();
            }
        };

        serial_panel.showDialog(this.getContentPane(), okRunner);
    }

	/**
	 * Wraps a single port field; verify and getPort read that field.
	 */
	private class TcpIpPanel extends FormPanel
    {
        private PortTextField _portField = new PortTextField();

		public TcpIpPanel()
        {
			addRow(NLS.getString("config.modbus.slave.tcpip.port"), _portField);
		}

		/**
		 * Only the port field is enabled or disabled; the panel itself is not, because
		 * super.setEnabled is not called.
		 */
		public void setEnabled(boolean val)
        {
			_portField.setEnabled(val);
		}

		public int getPort()
        {
			return _portField.getPort();
		}

		public boolean verify()
        {
			return _portField.isValidPort();
		}
	}
}
