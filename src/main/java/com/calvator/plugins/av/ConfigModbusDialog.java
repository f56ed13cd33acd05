/*
 * Builds a dialog for editing Modbus settings, with three stacked sections. The top section has an
 * alert-count spinner and a base-address field. The middle section has a serial enable checkbox
 * above a tab pane that holds the basic and advanced serial panels. The bottom section has a
 * TCP/IP enable checkbox above a port panel. The constructor lays out all three, sizes and centers
 * the window, and then registers event listeners. start records the host from the given AVBotz and
 * shows the dialog; handleSave either closes through the superclass ok or reports an error.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.plugins.config.ConfigDialog;
import com.calvator.request.Requester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.IPAddressPanel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.PortTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Implements RequesterWorker.Listener, so it can be handed to request workers as their completion
 * callback.
 */
public class ConfigModbusDialog
	extends ConfigDialog
	implements RequesterWorker.Listener
{
	private final static String title = NLS.getString("config.modbus.title");

	private Host _host;
	private NBSpinner _maxAlertsField;
	private PortTextField _baseAddressField;
	private JCheckBox _serialEnableCheckBox;
	private JTabbedPane _serialTabs;
	private SerialBasicPanel _serialBasicPanel;
	private SerialAdvPanel _serialAdvPanel;
	private JCheckBox _tcpIpEnableCheckBox;
	private TcpIpPanel _tcpIpPanel;

	public ConfigModbusDialog(Frame owner)
	{
		super(owner, title, 14);
		
		FormPanel formPanel = new FormPanel();
		// Empty border of 3 on top and 10 on the left and right, matching the TCP/IP section
		// below; the serial section uses 5 on the left.
		formPanel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));

		// Help note
		String html = NLS.getString("config.modbus.help");
		formPanel.addRow(createHelpLabel(html, "proxy"), true);
		
		//
		// Configuration
		//
		formPanel.addRow(DefaultComponentFactory.getInstance().createSeparator(NLS.tr("config.modbus.config")), true);
		// A nested FormPanel with a 5-pixel margin keeps the two configuration rows indented under
		// their separator.
		FormPanel configPanel = new FormPanel();
		configPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		_maxAlertsField = new NBSpinner(0, 0, 99, 1);
		// Fixes the width at 60 pixels but keeps the spinner's own preferred height, so only the
		// horizontal size changes.
		_maxAlertsField.setPreferredSize(new Dimension(60, _maxAlertsField.getPreferredSize().height));
		
		_baseAddressField = new PortTextField();
		
		configPanel.addRow(NLS.getString("config.modbus.config.alerts"), _maxAlertsField);
		configPanel.addRow(NLS.getString("config.modbus.config.baseaddress"), _baseAddressField);
		formPanel.addRow(configPanel, true);
		
		// The three sections fill NORTH, CENTER and SOUTH of the content pane. Only the serial
		// tabs in CENTER can take extra height when the window is resized.
		getContentPane().add(formPanel, BorderLayout.NORTH);
		
		//
		// Serial
		//
		FormPanel serialFormPanel = new FormPanel();
		serialFormPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 10));
		serialFormPanel.addRow(DefaultComponentFactory.getInstance().createSeparator(NLS.tr("config.modbus.serial")), true);

		_serialEnableCheckBox = new JCheckBox(NLS.getString("config.modbus.serial.enable"));
		// Unchecked at start. This handler is not called here, so the tab pane keeps its default
		// enabled state until the box is toggled.
		_serialEnableCheckBox.setSelected(false);
		_serialTabs = new JTabbedPane();
		_serialBasicPanel = new SerialBasicPanel();
		_serialAdvPanel = new SerialAdvPanel();
		_serialTabs.addTab(NLS.getString("config.modbus.serial.basic"), _serialBasicPanel);
		_serialTabs.addTab(NLS.getString("config.modbus.serial.adv"), _serialAdvPanel);

		serialFormPanel.addRow(_serialEnableCheckBox, true);
		serialFormPanel.addRow(_serialTabs, true);
		getContentPane().add(serialFormPanel, BorderLayout.CENTER);
		
		//
		// TCP/IP
		//
		FormPanel tcpIpFormPanel = new FormPanel();
		tcpIpFormPanel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 10));
		tcpIpFormPanel.addRow(DefaultComponentFactory.getInstance().createSeparator(NLS.tr("config.modbus.tcpip")), true);
		_tcpIpPanel = new TcpIpPanel();
		_tcpIpEnableCheckBox = new JCheckBox(NLS.getString("config.modbus.tcpip.enable"));
		_tcpIpEnableCheckBox.setSelected(false);
		// Called directly with a null event so the TCP/IP panel's enabled state matches the
		// unchecked box before any user action. The handler never reads its argument, so null is
		// accepted.
		_tcpIpEnableCheckBox_actionPerformed(null);

		tcpIpFormPanel.addRow(_tcpIpEnableCheckBox, false);
		tcpIpFormPanel.addRow(_tcpIpPanel, true);
		getContentPane().add(tcpIpFormPanel, BorderLayout.SOUTH);


		// pack must run before centerInFrame so that the window already has its final size when
		// its position is computed.
		pack();
		centerInFrame();
		
		// register event listeners
		EventInitializer.addEventListeners(this);
	}

	public void start(AVBotz botz)
	{
		// Reads the host from botz, so botz must be non-null. The host is stored before the dialog
		// is made visible.
		_host = botz.getHost();
		
		setVisible( true);
	}
	
	public void ok()
	{		
		super.ok();
	}

	public void requestFinished(Requester req, Throwable exception)
	{
	}
	
	private void handleLoad(Requester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess())
		{
		}

		setVisible(setVisible);
	}

	/**
	 * On success this calls ConfigDialog.ok directly rather than this class's ok. On failure it
	 * shows the localized save error together with the exception.
	 */
	private void handleSave(Requester req, Throwable exception)
	{
		if (req.isSuccess())
			super.ok();
		else
			error(NLS.getString("config.proxy.error.save"), exception);
	}
	
	// Event Handlers
	
	public boolean willBecomeInvisible()
	{
		// Always returns true, so hiding the dialog is never vetoed here.
		return true;
	}
	
	private void _serialEnableCheckBox_actionPerformed(ActionEvent ev)
	{
		// Sets the enabled state of the tab pane to match the checkbox on every action event.
		_serialTabs.setEnabled(_serialEnableCheckBox.isSelected());
	}
	
	private void _tcpIpEnableCheckBox_actionPerformed(ActionEvent ev)
	{
		_tcpIpPanel.setEnabled(_tcpIpEnableCheckBox.isSelected());
	}

	/**
	 * Serial line settings. Five combo boxes for port and framing sit on the left, and a column
	 * with mode, response timeout and inter-message delay sits on the right. The combo boxes start
	 * empty.
	 */
	private class SerialBasicPanel extends FormPanel
	{
		private JComboBox _port;
		private JComboBox _baud;
		private JComboBox _dataBits;
		private JComboBox _parity;
		private JComboBox _stopBits;
		private JRadioButton _modeRTU;
		private JRadioButton _modeASCII;
		private JTextField _responseTimeout;
		private JTextField _delay;

		public SerialBasicPanel()
		{
			setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));

			_port = new JComboBox();
			// Each of the five combo boxes gets the same 120-pixel width while keeping its natural
			// height, so the connection column lines up.
			_port.setPreferredSize(new Dimension(120, _port.getPreferredSize().height));
			_baud = new JComboBox();
			_baud.setPreferredSize(new Dimension(120, _baud.getPreferredSize().height));
			_dataBits = new JComboBox();
			_dataBits.setPreferredSize(new Dimension(120, _dataBits.getPreferredSize().height));
			_parity = new JComboBox();
			_parity.setPreferredSize(new Dimension(120, _parity.getPreferredSize().height));
			_stopBits = new JComboBox();
			_stopBits.setPreferredSize(new Dimension(120, _stopBits.getPreferredSize().height));
			
			FormPanel connectionPanel = new FormPanel();
			connectionPanel.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
			connectionPanel.addRow(NLS.getString("config.modbus.serial.port"), _port);
			connectionPanel.addRow(NLS.getString("config.modbus.serial.baud"), _baud);
			connectionPanel.addRow(NLS.getString("config.modbus.serial.databits"), _dataBits);
			connectionPanel.addRow(NLS.getString("config.modbus.serial.parity"), _parity);
			connectionPanel.addRow(NLS.getString("config.modbus.serial.stopbits"), _stopBits);
			
			_modeRTU = new JRadioButton(NLS.getString("config.modbus.serial.modeRTU"));
			_modeASCII = new JRadioButton(NLS.getString("config.modbus.serial.modeASCII"));
			// The ButtonGroup makes RTU and ASCII mutually exclusive. Neither is selected at
			// construction.
			ButtonGroup bg = new ButtonGroup();
			bg.add(_modeRTU);
			bg.add(_modeASCII);
			FormPanel modePanel = new FormPanel();
			modePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.mode")));
			modePanel.addRow(_modeRTU, _modeASCII, false);

			_responseTimeout = new JTextField(5);
			FormPanel responseTimeoutPanel = new FormPanel();
			responseTimeoutPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.timeout")));
			// The "[ms]" label beside the 5-column field gives the unit of the timeout.
			responseTimeoutPanel.addRow(_responseTimeout, new JLabel("[ms]"), false);

			_delay = new JTextField(5);
			FormPanel delayPanel = new FormPanel();
			delayPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.delay")));
			delayPanel.addRow(_delay, new JLabel("[ms]"), false);
			
			FormPanel timePanel = new FormPanel();
			timePanel.addRow(modePanel, true);
			timePanel.addRow(responseTimeoutPanel, true);
			timePanel.addRow(delayPanel, true);
		
			// Replaces the FormPanel's layout with a BorderLayout before adding children. This
			// places the connection column WEST and the timing column EAST side by side instead of
			// in form rows.
			setLayout(new BorderLayout());
			add(connectionPanel, BorderLayout.WEST);
			add(timePanel, BorderLayout.EAST);
		}

		/**
		 * Accepts any field values.
		 */
		protected boolean verify()
		{
			return true;
		}
	}
	
	/**
	 * Advanced serial options: a titled flow-control group with DSR and CTS checkboxes on one row,
	 * an RTS toggle with its delay on a second row, and an echo checkbox below the group.
	 */
	private class SerialAdvPanel extends FormPanel
	{
		private JCheckBox _flowControlDSR;
		private JCheckBox _flowControlCTS;
		private JCheckBox _flowControlRTSToggle;
		private JTextField _rtsDelay;
		private JCheckBox _echo;

		public SerialAdvPanel()
		{
			setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));

			_flowControlDSR = new JCheckBox(NLS.getString("config.modbus.serial.flowControlDSR"));
			_flowControlCTS = new JCheckBox(NLS.getString("config.modbus.serial.flowControlCTS"));
			_flowControlRTSToggle = new JCheckBox(NLS.getString("config.modbus.serial.flowControlRTS"));
			_rtsDelay = new JTextField(5);
			_echo = new JCheckBox(NLS.getString("config.modbus.serial.echo"));

			FormPanel flowControlPanel = new FormPanel();
			flowControlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NLS.getString("config.modbus.serial.flowControl")));
			
			// A left-aligned FlowLayout keeps the checkboxes packed at the row start rather than
			// stretched across the form.
			JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
			top.add(_flowControlDSR);
			top.add(_flowControlCTS);
			flowControlPanel.addRow(top, true);

			JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
			bottom.add(_flowControlRTSToggle);
			// The RTS delay field sits between the RTS checkbox and the milliseconds and delay
			// labels, so the row reads left to right as one phrase.
			bottom.add(_rtsDelay);
			bottom.add(new JLabel(NLS.getString("config.modbus.ms")));
			bottom.add(new JLabel(NLS.getString("config.modbus.serial.flowControlRTSDelay")));
			flowControlPanel.addRow(bottom, true);
			
			this.addRow(flowControlPanel, true);

			this.addRow(_echo, true);
		}

		/**
		 * Accepts any field values.
		 */
		protected boolean verify()
		{
			return true;
		}
	}
	
	/**
	 * TCP/IP settings panel. It is enabled or disabled as a whole by the dialog's TCP/IP checkbox.
	 */
	private class TcpIpPanel extends FormPanel
	{
		private IPAddressPanel _ipAddressField;
		private PortTextField _portField;

		public TcpIpPanel()
		{
			_ipAddressField = new IPAddressPanel();
			_portField = new PortTextField();
			// Only the port field is added as a row, so it is the one visible input in this panel.
			addRow(NLS.getString("config.modbus.tcpip.port"), _portField);
			
		}

		protected boolean verify()
		{
			return true;
		}
	}
}
