/*
 * Shows a device's IP filter list as a seven-column read-only table and lets the user add, edit,
 * remove and reorder entries before writing them back. load runs a filter read and a
 * client-address read on one RequesterListWorker. requestListFinished keeps the client address and
 * passes the filter result to handleIPFilterRequest, which rebuilds the rows as FilterEntry
 * objects in advanced or basic form. Every model change or table event goes through buttonUpdate
 * to enable the row buttons. getWriteRequester turns the rows, in table order, into new settings
 * to write, and the MassConfigPanel methods reuse that load and write path while declining most
 * mass-config features.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterListWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDNSSettingsStatus;
import com.calvator.parser.variable.NbIPFilterOptions;
import com.calvator.parser.variable.NbIPFilterSettings;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.ClientAddressRequester;
import com.calvator.request.IPFilterRequester;
import com.calvator.request.IPFilterWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AddIPFilterAddressDialog;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IPFilterEditPanel extends VariableEditPanel
	implements MassConfigPanel, RequesterListWorker.Listener, TableModelListener, NBTable.Listener
{

	/**
	 * Set from the client-address read when it succeeds, or from the first host given to
	 * setToServer.
	 */
	private String _clientIp;
	/**
	 * DNS status taken from the filter read in handleIPFilterRequest.
	 */
	private NbDNSSettingsStatus _dns;

	/**
	 * Settings from the last filter read; handed to the add/edit dialog.
	 */
	private NbIPFilterSettings _settings;
	/**
	 * Options from the last read, replaced by a default instance when the read has none, so it is
	 * non-null after the first handleIPFilterRequest.
	 */
	private NbIPFilterOptions _options;
	private MassConfigDialog _massConfigDialog;
	
	/**
	 * The parent frame is not used; this delegates with no host.
	 */
	public IPFilterEditPanel(Frame parent)
	{
		this((Host)null);
	}
	public IPFilterEditPanel(Host bot)
	{
		this(bot, null);
	}
	/**
	 * The panel listens on the model before the table is built, so every row change reaches
	 * buttonUpdate. The seven width fractions match the seven model columns and add up to 1.0.
	 */
	public IPFilterEditPanel(Host bot, NBVersion version)
	{
		super(null, bot, NLS.tr("config.ipfilter.title"), NLS.tr("config.ipfilter.desc"), "/com/calvator/plugins/config/images/services.png");
		_elements.addTableModelListener(this);
		
		_elementTable = new NBTable(_elements);
		float[] widths = {0.1f, 0.18f, 0.2f, 0.18f, 0.12f, 0.16f, 0.06f};
		_elementTable.setColumnWidthPercentages(widths);
		_elementTable.setVisibleRowCount(10);
		
		_elementTable.addNBTableListener(this);

		//Add/Edit/Remove/Up/Down buttons below the table
		_add = new NBButton(NLS.getString("addRemoveListPanel.add"));
		_remove = new NBButton(NLS.getString("addRemoveListPanel.remove"));
		_edit = new NBButton(NLS.getString("addRemoveListPanel.edit"));
		_up = new NBButton(NLS.getString("addRemoveListPanel.up"));
		_down = new NBButton(NLS.getString("addRemoveListPanel.down"));
		// Nothing is selected yet, so only Add starts enabled; buttonUpdate sets the others later.
		_up.setEnabled(false);
		_down.setEnabled(false);
		_remove.setEnabled(false);
		_edit.setEnabled(false);
		
		_scrollPane = new JScrollPane(_elementTable);
		
		setShowResetButton(true);
		setShowRevertButtonText(true);
		setLayout(new BorderLayout(0, 5));
		add(_scrollPane, BorderLayout.CENTER);

		JButton [] JButtons = { _add, _edit, _remove, _up, _down };
		add(ButtonBarFactory.buildLeftAlignedBar(JButtons), BorderLayout.SOUTH);
		
		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Returns true only when the user answers Yes; the mass-config getWriteRequester calls this
	 * before building a write.
	 */
	public boolean verify()
	{
		String title = NLS.tr("config.ipfilter.warn.info");
		int ans = AlertDialog.ask(getParent(), NLS.getString("config.ipfilter.warn.msg"), title);
		return ans == AlertDialog.YES_OPTION;
	}
	/**
	 * Rows are copied in their current table order, so moving rows with Up or Down changes the
	 * order that is written.
	 */
	public VariableWriteRequester getWriteRequester()
	{
		NbIPFilterSettings settings = new NbIPFilterSettings();
		for (int i = 0; i < _elements.getRowCount(); i++)
		{
			settings.add((FilterEntry)_elements.get(i));
		}
		return new IPFilterWriteRequester(getHost(), settings);
	}
	/**
	 * The filter read is added first and the client-address read second; requestListFinished
	 * fetches them by index 0 and 1 and depends on this order.
	 */
	public void load()
	{
		RequesterListWorker worker = new RequesterListWorker(this, this);
		
		worker.add(new IPFilterRequester(getHost()));
		worker.add(new ClientAddressRequester(getHost()));
		
		worker.start();
	}

	/**
	 * Replaces all rows with entries built from the read settings. Advanced fields are used only
	 * when the options say advanced and all six per-entry lists are present and exactly as long as
	 * the allowed list; otherwise every entry drops to basic, with the protocol shown as all. For
	 * example, three allowed addresses with only two port values make every entry basic. Ends by
	 * firing the load event.
	 */
	private void handleIPFilterRequest(IPFilterRequester req)
	{
		_settings = req.getIPFilter();
		String [] allowedList = _settings.getAllowedList();
		
		// Rows from any earlier load are dropped before the new ones are added.
		_elements.clear();
		_options = req.getIPFilterOptions();
		if(_options == null) // may be missing; fall back to default options
			_options = new NbIPFilterOptions();
		String[] protocolList = null;
		String[] portList = null;
		List actionList = null;
		List excludeAddressList = null;
		List excludeProtocolList = null;
		List excludePortList = null;
		boolean advanced = _options.isAdvanced();
		if(_settings != null && _options != null && advanced)
		{
			protocolList = _settings.getProtocolList();
			portList = _settings.getPortList();
			actionList = _settings.getActionList();
			excludeAddressList = _settings.getExcludeIPList();
			excludeProtocolList = _settings.getExcludeProtocolList();
			excludePortList = _settings.getExcludePortList();
			//check the array sizes and fall back to basic if just one of these lists are not good
			if(protocolList == null || portList == null || actionList == null || excludeAddressList == null || excludeProtocolList == null || excludePortList == null)
				advanced = false;
			else if(protocolList.length != allowedList.length || portList.length != allowedList.length || actionList.size() != allowedList.length || excludeAddressList.size() != allowedList.length || excludeProtocolList.size() != allowedList.length || excludePortList.size() != allowedList.length)
				advanced = false;
		}
		for(int i = 0; i < allowedList.length; i++)
		{
			try
			{
				// A malformed address or prefix length throws from the constructor; the catch
				// below skips only that entry and keeps loading the rest.
				FilterEntry entry = new FilterEntry(allowedList[i]);
				entry.setAdvanced(advanced);
				if (advanced)
				{
					entry.setProtocol(protocolList[i]);
					entry.setPort(portList[i]);
					// A flag is set only for a case-insensitive "true"; any other text keeps the
					// false default. A true action is shown as reject.
					if(((String)actionList.get(i)).equalsIgnoreCase("true"))
						entry.setAction(true);
					if(((String)excludeAddressList.get(i)).equalsIgnoreCase("true"))
						entry.setExcludeIP(true);
					if(((String)excludeProtocolList.get(i)).equalsIgnoreCase("true"))
						entry.setExcludeProtocol(true);
					if(((String)excludePortList.get(i)).equalsIgnoreCase("true"))
						entry.setExcludePort(true);
				}
				else
				{
					//Basic properties
					entry.setProtocol(NLS.getString("config.ipfilter.all"));
				}
				_elements.add(entry);
			}
			catch(IllegalArgumentException e) {}
		}
		_dns = req.getDNS();
		
		// Fired after the rows and DNS status are in place.
		fireLoadEvent(true);
	}
	/**
	 * Continues only when the error handler reports no error for the filter read. The
	 * client-address read is optional; if it fails, _clientIp keeps its old value.
	 */
	public void requestListFinished(RequesterListWorker.Event ev)
	{
		IPFilterRequester filterReq = (IPFilterRequester)ev.getRequester(0);
		ClientAddressRequester clientReq = null;
		clientReq = (ClientAddressRequester)ev.getRequester(1);
		
		if(!RequesterErrorHandler.error(filterReq, ev.getThrowable()))
		{
			if(clientReq != null && clientReq.isSuccess())
				_clientIp = clientReq.getIp();
			
			handleIPFilterRequest(filterReq);
		}
	}
	/**
	 * With no selection getSelectedRow gives -1 and nothing is removed; a removal fires a model
	 * change, which updates the buttons.
	 */
	private void _remove_actionPerformed(ActionEvent ev)
	{
		if(_elements != null)
		{
			int index = _elementTable.getSelectedRow();
			if(index >= 0 && index < _elements.getRowCount())
			{
				_elements.remove(index);
			}
		}
	}	

	/**
	 * Model changes and table events both lead to buttonUpdate.
	 */
	public void tableChanged(TableModelEvent e)
	{
		buttonUpdate();
	}	

	public void nbTableEvent(NBTable.Event ev)
	{
		buttonUpdate();
	}

	/**
	 * Remove and Edit need a selected row; Up needs a row above the selection and Down a row below
	 * it. Example: with 3 rows and row 2 selected, Up is enabled and Down is disabled.
	 */
	public void buttonUpdate()
	{
		if(_elements != null)
		{
			if(_elements.getRowCount() > 0 && _elementTable.getSelectedRow() >= 0)
			{
				_remove.setEnabled(true);
				_edit.setEnabled(true);
			}
			else
			{
				_remove.setEnabled(false);
				_edit.setEnabled(false);
			}
		
			int row = _elementTable.getSelectedRow();
			if(row >= 0 && _elements.getRowCount() > 0)
			{
				if(row > 0)
					_up.setEnabled(true);
				else
					_up.setEnabled(false);
				if(row < _elements.getRowCount() - 1)
					_down.setEnabled(true);
				else
					_down.setEnabled(false);
			}
			else
			{
				_up.setEnabled(false);
				_down.setEnabled(false);
			}
		}
	}
	

	/**
	 * Inserting the selected row at row-1 shifts the old copy to row+1, which is then removed.
	 * Example: A,B,C with row 1 selected gives B,A,B,C after the insert and B,A,C after the
	 * removal; the selection then follows B to row 0.
	 */
	private void _up_actionPerformed(ActionEvent ev)
	{
		if(_elements != null)
		{
			int row = _elementTable.getSelectedRow();

			if(row > 0)
			{
				_elements.add(row - 1, _elements.get(row));
				_elements.remove(row + 1);
				_elementTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
			}
		}
	}
	/**
	 * Removes the row and reinserts it one place lower, moving the selection with it; A,B,C with
	 * row 0 selected becomes B,A,C.
	 */
	private void _down_actionPerformed(ActionEvent ev)
	{
		if(_elements != null)
		{
			int row = _elementTable.getSelectedRow();
			if(row >= 0 && row < _elements.getRowCount())
			{
				Object o = _elements.get(row);
				_elements.remove(row);
				_elements.add(row + 1, o);
				_elementTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
			}
		}
	}
	/**
	 * A null entry and row -1 put the shared dialog into add mode.
	 */
	private void _add_actionPerformed(ActionEvent ev)
	{
		_addeditAddressDialog(null, -1);
	}
	/**
	 * With no selection editRow is -1 and the entry is null, so the dialog opens in add mode.
	 */
	private void _edit_actionPerformed(ActionEvent ev)
	{
		int editRow = _elementTable.getSelectedRow();
		FilterEntry current_entry = null;
		if(editRow >= 0)
			current_entry = (FilterEntry)_elements.get(editRow);
		_addeditAddressDialog(current_entry, editRow);
	}
	/**
	 * Used for both adding and editing.
	 * @param current_entry - not null -> edit mode
	 * @param editRow - -1 is add mode
	 */
	private void _addeditAddressDialog(FilterEntry current_entry, int editRow)
	{
		// The edit title is replaced by the add title when there is no current entry.
		String dialogTitle = NLS.tr("config.ipfilter.edit.title");
		
		if(current_entry == null)
			dialogTitle = NLS.tr("config.ipfilter.add.title");
		
		AddIPFilterAddressDialog getAddress = new AddIPFilterAddressDialog(
					GuiUtils.findParentDialog(this),
					dialogTitle, NLS.tr("config.ipfilter.add.msg"),
					_settings, _options, current_entry);
		getAddress.setVisible(true);
		// Nothing changes unless the dialog ends with OK; a null value or an address that fails to
		// parse or check shows a warning instead.
		if(getAddress.isOk())
		{
			FilterEntry entry = getAddress.getValue();
			if(entry != null)
			{
				String value = entry.getAddress();
				value = value.trim();
				String uncheckedValue = value;
				try
				{
					IPAddress address = IPAddressFactory.create(value);
					//don't check for 0.0.0.0
					if(!value.equals("0.0.0.0/32"))
						value = address.checkFilterValue();
					// The checked text replaces the entry's address, so the table shows the
					// normalised form.
					entry.setAddress(value);
				}
				catch(Exception e)
				{
					value = null;
				}
				if(value != null)
				{
					try
					{
						// In edit mode the dialog's entry is not inserted again; only add mode
						// appends a row.
						if (editRow == -1)
							_elements.add(entry);
					}
					catch(IllegalArgumentException e) {}
				}
				else
				{
					// The warning shows the trimmed input as it was before it was checked.
					AlertDialog.warn(this, NLS.tr("config.ipfilter.invalid.msg", uncheckedValue));
				}
			}
			else
			{
				AlertDialog.warn(this, NLS.tr("config.ipfilter.invalid.msg", ""));
			}
		}
	}
	/**
	 * Shows each FilterEntry as action, address option, address, protocol option, protocol, port
	 * option and port, in the column order used by the constructor's widths.
	 */
	private static class ElementTableModel extends NBTableModel
	{
		public ElementTableModel()
		{
			super(new String[] { 
				NLS.getString("config.ipfilter.action"),
				NLS.getString("config.ipfilter.addressOption"),
				NLS.getString("config.ipfilter.address"),
				NLS.getString("config.ipfilter.protocolOption"),
				NLS.getString("config.ipfilter.protocol"),
				NLS.getString("config.ipfilter.portOption"),
				NLS.getString("config.ipfilter.port")});
		}

		/**
		 * Option columns start as the include text and switch to exclude only when their flag is
		 * set. Column 0 shows reject for a true action and accept otherwise. Rows past the end,
		 * null rows and unknown columns give null.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (rowIndex < getRowCount())
			{
				String value = NLS.getString("config.ipfilter.include");
				FilterEntry element = (FilterEntry)get(rowIndex);
				if(element != null)
				{
					switch (columnIndex)
					{
						case 0:
							if(element.isAction())
								value = NLS.getString("config.ipfilter.reject");
							else
								value = NLS.getString("config.ipfilter.accept");
							return value;
						case 1:
							if(element.isExcludeIP())
								value = NLS.getString("config.ipfilter.exclude");
							return value;
						case 2:
							return element.getAddress();
						case 3:
							if(element.isExcludeProtocol())
								value = NLS.getString("config.ipfilter.exclude");
							return value;
						case 4:
							return element.getProtocol();
						case 5:
							if(element.isExcludePort())
								value = NLS.getString("config.ipfilter.exclude");
							return value;
						case 6:
							return element.getPort();
					}
				}
			}
			return null;
		}
		/**
		 * Rows change only through the dialog and the buttons, never by editing a cell.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}

	/**
	 * A single IP filter entry: an address or address range with optional advanced settings.
	 */
	public static class FilterEntry implements Comparable
	{
		/**
		 * Parsed address used only by equals and compareTo; the text that is shown and written is
		 * _value.
		 */
		private IPAddress _ip;
		private String _value;
		/**
		 * Prefix length from the text after the slash, or the address's own bit count when there
		 * is no slash.
		 */
		private int _bits;
		private boolean _action = false; //default action is accept
		private boolean _excludeAction = false; //default is include
		private boolean _excludeProtocol = false; //default is include
		private boolean _excludePort = false; //default is include
		private String _port;
		private String _protocol;
		private boolean _advanced = false;

		/**
		 * The address is parsed from an empty string, and _value stays null until setAddress.
		 */
		public FilterEntry()
		{
			_ip = IPAddressFactory.create("");
		}
		
		public FilterEntry(String value)
		{
			int slash = value.indexOf('/');
			if(slash != -1)
			{
				_ip = IPAddressFactory.create(value.substring(0, slash));
				_bits = Integer.parseInt(value.substring(slash + 1));
			}
			else
			{
				_ip = IPAddressFactory.create(value);
				_bits = _ip.getBits();
			}
			_value = value;
		}
		/**
		 * Basic entries print only the address. Advanced entries join action, address option,
		 * address, protocol option and protocol, plus port option and port when the port text is
		 * non-empty, each part followed by a space.
		 */
		public String toString()
		{
			if (isAdvanced())
			{
				StringBuffer sb = new StringBuffer();
				if(_action)
					sb.append(NLS.getString("config.ipfilter.reject "));
				else
					sb.append(NLS.getString("config.ipfilter.accept "));
				if(_excludeAction)
					sb.append(NLS.getString("config.ipfilter.exclude "));
				else
					sb.append(NLS.getString("config.ipfilter.include "));
				sb.append(getAddress() + " ");
				if(_excludeProtocol)
					sb.append(NLS.getString("config.ipfilter.exclude "));
				else
					sb.append(NLS.getString("config.ipfilter.include "));
				sb.append(getProtocol() + " ");
				if(getPort().length() > 0)
				{
					if(_excludePort)
						sb.append(NLS.getString("config.ipfilter.exclude "));
					else
						sb.append(NLS.getString("config.ipfilter.include "));
					sb.append(getPort() + " ");
				}
				return sb.toString();
			}
			
			return getAddress();
		}

		public String getAddress()
		{
			return _value;
		}
		
		public void setAddress(String value)
		{
			_value = value;
		}
		
		public boolean isAction()
		{
			return _action;
		}
		
		public void setAction(boolean action)
		{
			_action = action;
		}
		
		public boolean isExcludeIP()
		{
			return _excludeAction;
		}
		
		public void setExcludeIP(boolean excludeaction)
		{
			_excludeAction = excludeaction;
		}
		
		public boolean isExcludeProtocol()
		{
			return _excludeProtocol;
		}
		
		public void setExcludeProtocol(boolean excludeProtocol)
		{
			_excludeProtocol = excludeProtocol;
		}
		
		public boolean isExcludePort()
		{
			return _excludePort;
		}
		
		public void setExcludePort(boolean excludePort)
		{
			_excludePort = excludePort;
		}
		
		public String getPort()
		{
			return _port;
		}
		
		public void setPort(String port)
		{
			_port = port;
		}
		
		public String getProtocol()
		{
			return _protocol;
		}
		
		public void setProtocol(String protocol)
		{
			_protocol = protocol;
		}

		/**
		 * Equality depends only on the address range given by the address and prefix length;
		 * action, protocol and port are ignored.
		 */
		public boolean equals(Object obj)
		{
			if(obj == null || !obj.getClass().equals(getClass()))
				return false;
			FilterEntry e = (FilterEntry)obj;
			return _ip.isRangeEqual(_bits, e._ip, e._bits);
		}

		/**
		 * Orders by the parsed address alone and does not use the prefix length.
		 */
		public int compareTo(Object o)
		{
			FilterEntry e = (FilterEntry)o;
			return _ip.compareTo(e._ip);
		}
		public boolean isAdvanced()
		{
			return _advanced;
		}

		public void setAdvanced(boolean value)
		{
			_advanced = value;
		}
	}
	
	private NBButton _add;
	private NBButton _remove;
	private NBButton _edit;
	private NBButton _up;
	private NBButton _down;
	private JScrollPane _scrollPane;


	/**
	 * Row list shared by the table, the write path and every handler. It is created by the field
	 * initializer, so it exists before the constructor body adds listeners.
	 */
	private ElementTableModel _elements = new ElementTableModel();
	private NBTable _elementTable;

	/**
	 * The same single column title is returned for every tab.
	 */
	private static final String[] columnNames = { NLS.tr("config.ipfilter") };

	/////////////
	//MASS CONFIG
	/////////////
	public Class getSetRequester(int tab)
	{
		// The same write requester class is used for every tab.
		return IPFilterWriteRequester.class;
	}
	
	public MassConfigSetRequester getGetRequester(Host newBot, Object identifier, int tab)
	{
		// Reads from the given host and ignores the identifier and the tab.
		return new IPFilterRequester(newBot);
	}
	
	public String getDialogTitle()
	{
		return NLS.tr("config.ipfilter.title");
	}

	public String getPanelKey()
	{
		return "config.ipfilter";
	}
		
	public void pack(){}

	/**
	 * Loads the result straight into the table; thrown and postOnlyMode are not used.
	 */
	public void requestFinished(Requester r, Throwable thrown, boolean postOnlyMode)
	{
		handleIPFilterRequest((IPFilterRequester)r);
	}

	public void clearData(){}

	/**
	 * Returns null when the user declines the confirmation. Otherwise it switches the panel to the
	 * container's host, so the current rows are written to that host.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer dc)
	{
		if (verify())
		{
			setHost(dc.getHost());
			return (MassConfigWriteRequester)getWriteRequester();
		}
		return null;
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	/**
	 * When an array is given, the first host's address becomes the client address.
	 */
	public void setToServer(Host[] serverBots, int httpPort, int httpsPort)
	{
		if (serverBots != null)
		{
			_clientIp = serverBots[0].getIpAddress().toString();
		}
	}

	public void setPanelEnabled(boolean val){}

	public boolean supportsMassConfig()
	{
		return false;
	}

	public void setIsMassConfig(){}

	public void setPostOnlyMode(boolean val){}

	public void setSampleHost(Host host){}

	public void setNumTargets(int num){}

	/**
	 * Gets the selected devices from the dialog and reports setup complete at once.
	 */
	public void setupPanels(Collection<Device> devices, MassConfigDialog parent)
	{
		parent.panelSetupComplete(parent.getSelectedDevices(this, devices, true, false), true);
	}

	/**
	 * One panel, and getPanelForTab returns this panel for every tab.
	 */
	public int getNumPanels()
	{
		return 1;
	}

	public ArrayList getTabTitles()
	{
		return null;
	}

	public JPanel getPanelForTab(int tab)
	{
		return this;
	}

	public boolean tabSupportsMassConfig(int tab)
	{
		return false;
	}

	public boolean supportsServerBot()
	{
		return false;
	}

	public boolean canAdd()
	{
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] bots, int httpPort, int httpsPort)
	{
		return null;
	}

	public boolean canTest()
	{
		return false;
	}		

	public void testAction(int tab, Object identifier){}

	public boolean canDelete()
	{
		return false;
	}

	public boolean deleteAction(int tab, Object identifier)
	{
		return false;
	}

	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}
	
	public boolean isPanelOk()
	{
		return true;
	}

	public void setMassConfigDialog(MassConfigDialog dialog)
	{
		_massConfigDialog = dialog;
	}
}
