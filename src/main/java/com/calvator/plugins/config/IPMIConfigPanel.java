/*
 * Shows the IPMI device configurations of one host in a sorted table and collects the user's adds,
 * edits and removals in three pending lists until the mass-config dialog asks for a write
 * requester. Loading goes through loadDialog, which runs a MassConfigRequester holding one
 * IPMIRequester per active raptor. Results come back through feedbackReceived or
 * requestFinished(Event), and both forward to requestFinished(Requester, ...). That method stores
 * the host and rebuilds the table in handleLoad, or reloads after a write or delete. The pending
 * lists and the enclosure array exist only after a load succeeds, so the edit buttons and
 * getWriteRequester must be used after that.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIPMICap;
import com.calvator.parser.variable.NbIPMICfg;
import com.calvator.parser.variable.NbIPMIEnclosure;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.IPMIPodEditPanel;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.IPMIRequester;
import com.calvator.request.IPMIWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.request.nbc.botservice.ScanNowRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * Serves as its own single tab, its button listener and the listener for both the worker events
 * and the mass-config feedback that carry load results.
 */
public class IPMIConfigPanel extends JPanel implements RequesterWorker.Listener2, FeedbackListener, MassConfigPanel, ActionListener
{
	private static final String title = NLS.getString("config.ipmi.title");
	/**
	 * Column header array returned by getColumnNamesForTab for every tab index.
	 */
	private static final String [] columnNames = { NLS.getString("config.ipmi.numdevices") };
	
	/** The parent dialog for the mass config dialog */
	private MassConfigDialog _massConfigDialog;
	
	//////////////////////////////////////////////////////////////////
	// Display

	private JLabel _helpLabel;

	//////////////////////////////////////////////////////////////////
	// Data

	private Host _host;
	/**
	 * Capability variable from the last load; null if the loaded set had none, which zeroes both
	 * device counters.
	 */
	private NbIPMICap _ipmiCap;
	/**
	 * Raw NbIPMICfg list from the last load, kept only as the source for the table rows.
	 */
	private List _ipmiDevicesList;
	/**
	 * Enclosures from the last load; rows, edits and removals search it for the enclosure that
	 * contains a config.
	 */
	private NbIPMIEnclosure [] _enclosures;

	//////////////////////////////////////////////////////////////////
	// IPMI Devices Table

	private IPMIDevicesTableModel _ipmiDevices;
	/**
	 * Sorting wrapper around _ipmiDevices; selected row indexes from the table are passed to this
	 * model's get and remove.
	 */
	private NBSortedTableModel _ipmiDevicesModel;
	private NBSortedTable _ipmiDevicesTable;

	//////////////////////////////////////////////////////////////////
	// Buttons

	private NBButton _addButton;
	private NBButton _editButton;
	private NBButton _removeButton;
	private NBButton _scanNowButton;

	/**
	 * Device slots left: the capability's maximum minus the loaded configs, minus each add and
	 * plus each removal.
	 */
	private int _devicesRemaining;
	private int _maxDevices;

	//////////////////////////////////////////////////////////////////
	// Variables that will be added or removed when config is applied

	private ArrayList _varsToDelete;
	/**
	 * Configs written on apply; an edited config is queued here as well, since the add updates it.
	 */
	private ArrayList _varsToAdd;

	/**
	 * Enclosures whose label, and unplug severity if supported, are written on apply.
	 */
	private ArrayList _encsToAdd;

	//////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////
	public IPMIConfigPanel(Frame p)
	{
		//
		// Build layout

		setLayout(new BorderLayout(0,11));
		// Registers the _<field>_<event> handler methods below; those names must match the field
		// names exactly.
		setBorder(Borders.DIALOG_BORDER);

		// Description label
		_helpLabel = createHelpLabel(	NLS.getString("config.ipmi.help"), "ipmi");
		add(_helpLabel, BorderLayout.NORTH);

		//
		// IPMI Models

		_ipmiDevices = new IPMIDevicesTableModel();
		_ipmiDevicesModel = new NBSortedTableModel(_ipmiDevices);

		_ipmiDevicesTable = new NBSortedTable(_ipmiDevicesModel);
		// Single selection means remove and edit act on one row, even though remove reads
		// getSelectedRows.
		_ipmiDevicesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//
		// Build center panel

		JPanel outerCenterPanel = new JPanel(new BorderLayout(0,5));
		outerCenterPanel.add(new JScrollPane(_ipmiDevicesTable), BorderLayout.CENTER);
		outerCenterPanel.add(buildButtonPanel(), BorderLayout.SOUTH);

		add(outerCenterPanel, BorderLayout.CENTER);

		//
		// Add event listeners

		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Wraps the help text into HTML lines using a width of 45 and adds an icon named after the
	 * panel; for "ipmi" the image is /com/calvator/plugins/config/images/ipmi.png.
	 */
	protected JLabel createHelpLabel(String help, String panel)
	{
		String toolTip = help;
		JLabel ret_val = new JLabel("<html>" + GuiUtils.breakIntoHtmlLines(toolTip, 45) + "</html>",
								ImageMgr.getImage("/com/calvator/plugins/config/images/" + panel + ".png", getClass().getClassLoader()),
								SwingConstants.LEFT );
		ret_val.setAlignmentX(Component.RIGHT_ALIGNMENT);
		return ret_val;
	}


	/**
	 * Builds the add, edit, remove and scan-now bar. Every button except add starts disabled until
	 * a row is selected.
	 */
	private JPanel buildButtonPanel()
	{
		ButtonBarBuilder bb = new ButtonBarBuilder();

		_addButton = new NBButton(NLS.getString("config.ipmi.add"));
		bb.addGridded(_addButton);

		_editButton = new NBButton(NLS.getString("config.ipmi.edit"));
		_editButton.setEnabled(false);
		// A related gap goes in only when a button is already in the bar, so the first button gets
		// no leading gap.
		if (bb.getColumn()>1)
			bb.addRelatedGap();
		bb.addGridded(_editButton);


		_removeButton = new NBButton(NLS.getString("config.ipmi.remove"));
		_removeButton.setEnabled(false);
		if (bb.getColumn()>1)
			bb.addRelatedGap();
		bb.addGridded(_removeButton);

		// The unrelated gap sets scan-now apart from the edit group, and the glue at the end
		// pushes the buttons to the left.
		bb.addUnrelatedGap();
		_scanNowButton = new NBButton(NLS.getString("config.ipmi.scannow"));
		_scanNowButton.setEnabled(false);
		bb.addGridded(_scanNowButton);

		bb.addGlue();

		return bb.getPanel();
	}


	//////////////////////////////////////////////////////////////////
	// EVENT HANDLERS
	//////////////////////////////////////////////////////////////////
	private void _ipmiDevicesTable_nbTableEvent(NBTable.Event ev)
	{
		// SELECT enables edit and remove. Scan-now also needs the row to have an enclosure,
		// because the scan request is sent by enclosure GUID.
		int etype = ev.getType();

		// 1: selection made, 2: selection cleared
		if (etype == NBTable.Event.SELECT)
		{
			_removeButton.setEnabled(true);
			_editButton.setEnabled(true);
			_scanNowButton.setEnabled( (getSelectedIPMIDevice() != null) && (getSelectedEnclosure() != null) );
		}
		else if (etype == NBTable.Event.NOSELECT)
		{
			_removeButton.setEnabled(false);
			_editButton.setEnabled(false);
			_scanNowButton.setEnabled(false);
		}
	}

	/**
	 * With a limit of exactly one device, a press opens the editor while a slot is free and
	 * otherwise shows the license panel. Example: max 1 and one device loaded leaves 0 remaining,
	 * so the license panel appears. Other limits check local licenses first and then slots.
	 */
	private void _addButton_actionPerformed(ActionEvent ev)
	{
		if (_maxDevices == 1)
		{
			if(_devicesRemaining > 0)
			{
				doEdit(null, null);
			}
			else
			{
				JOptionPane.showMessageDialog(this, GuiUtils.createLicensePanel(), NLS.getString("config.ipmi.title"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		else
		{
			// The license check applies only when the managed host is the local host; remote hosts
			// are limited by device slots alone.
			if (_host.isLocalHost() && (_ipmiCap.getRemainingLicenses() < 1))
			{
				// Max # of licenses exceeded!
				AlertDialog.info(this, NLS.getString("config.ipmi.maxlicenses"));
			}
			else if (_devicesRemaining > 0)
			{
				doEdit(null, null);
			}
			else
			{
				// Max # of devices exceeded!
				 AlertDialog.info(this,NLS.getString("config.ipmi.maxdevices"));
			}
		}
	}


	/**
	 * Opens the editor on the selected config and its enclosure, which may be null when no
	 * enclosure contains the config.
	 */
	private void _editButton_actionPerformed(ActionEvent ev)
	{
		int row = _ipmiDevicesTable.getSelectedRow();

		if (row != -1)
			doEdit(getSelectedIPMIDevice(), getSelectedEnclosure());
	 }

	/**
	 * Once the user confirms, each selected config is queued for deletion, its slot is returned,
	 * and any queued enclosure change for it is dropped.
	 */
	private void _removeButton_actionPerformed(ActionEvent ev)
	{
		int rc = AlertDialog.remove(this, NLS.getString("config.ipmi.delete.msg"), NLS.getString("config.ipmi.delete.info"));

		if (rc == AlertDialog.YES_OPTION)
		{
			int [] rows = _ipmiDevicesTable.getSelectedRows();

			// all rows processed in reverse to keep from needing to adjust
			// the rows to the new layout on each deletion
			for(int i=rows.length-1;i>=0;i--)
			{
				// Rows come from the sorted model, so the view index maps straight to the device
				// object. Example: for rows {1,3}, row 3 is removed before row 1, so index 1 stays
				// valid.
				IPMIDevice ipmiDev = (IPMIDevice)_ipmiDevicesModel.get(rows[i]);

				_varsToDelete.add(ipmiDev._ipmiCfg);
				_ipmiDevicesModel.remove(rows[i]);

				_devicesRemaining++;

				// Remove enclosure from list
				for(int j=0;j<_enclosures.length;j++)
				{
					// Only the first enclosure that contains the config is considered, which
					// matches how IPMIDevice picked its enclosure.
					if(_enclosures[j].contains(ipmiDev._ipmiCfg))
					{
						_encsToAdd.remove(_enclosures[j]);
						break;
					}
				}
			}
			_ipmiDevicesModel.fireTableDataChanged();
			 // A limit of one keeps add enabled, so the license message can still be reached.
			 _addButton.setEnabled( (_maxDevices == 1) || (_devicesRemaining > 0) );
		}
	}

	/**
	 * Starts a background scan of the selected row's enclosure and at once tells the user, without
	 * waiting for the request to finish.
	 */
	private void _scanNowButton_actionPerformed(ActionEvent ev)
	{
		int row = _ipmiDevicesTable.getSelectedRow();

		if (row != -1)
		{
			NbIPMICfg cfg = getSelectedIPMIDevice();
			NbEnclosure enc = getSelectedEnclosure();

			if (cfg != null && enc != null)
			{
				ArrayList<String> pods = new ArrayList<String>(1);
				pods.add(enc.getGuid());
				new RequestJob(
							new ScanNowRequester(pods),
							null,
							this  // listener
							).start();
				AlertDialog.info(
							this,
							NLS.getString( "config.ipmi.scannow.msg", cfg.getHostname())
							);
			}
		}
	}
	
	/**
	 * Result callback for the scan request; the result is ignored.
	 */
	public void handleRequest(RequestJob job, ScanNowRequester req) {}

	/**
	 * Returns the config behind the selected row, or null when nothing is selected.
	 */
	private NbIPMICfg getSelectedIPMIDevice()
	{
		int row = _ipmiDevicesTable.getSelectedRow();
		NbIPMICfg ipmiCfg = null;

		if (row != -1)
		{
			IPMIDevice ipmiDev = (IPMIDevice)_ipmiDevicesModel.get(row);
			ipmiCfg = ipmiDev._ipmiCfg;
		}

		return ipmiCfg;
	}

	/**
	 * Returns the enclosure matched to the selected row, or null when there is no selection or no
	 * enclosure contains the config.
	 */
	private NbEnclosure getSelectedEnclosure()
	{
		int row = _ipmiDevicesTable.getSelectedRow();
		NbEnclosure enc = null;

		if(row != -1)
		{
			IPMIDevice ipmiDev = (IPMIDevice)_ipmiDevicesModel.get(row);
			enc = ipmiDev._enc;
		}

		return enc;
	}

	/**
	 * Passing null for both arguments opens the dialog for a new device. On OK the old row is
	 * replaced, enclosure label and severity are queued, and the new or edited config is queued
	 * for adding (the add updates a config that already exists).
	 */
	private void doEdit(NbIPMICfg ipmiCfg, NbEnclosure enc)
	{
		// The edit panel gets the model so it can see the configs already listed; a null config
		// means a new device.
		IPMIEditPanel editPanel = new IPMIEditPanel(_host, ipmiCfg, _ipmiCap, enc, _ipmiDevicesModel);
		VariableEditDialog vpd = new VariableEditDialog(GuiUtils.findParentDialog(this), editPanel, false);

		vpd.setVisible(true);

		NbIPMICfg newIPMICfg;

		// isOk is read as soon as setVisible returns; nothing changes when the user cancels.
		if (vpd.isOk())
		{
			newIPMICfg = editPanel.getIPMIDevice();

			// Disable auto sort

			_ipmiDevicesModel.setAutoSort(false);

			// Remove previous value

			if (ipmiCfg != null)
			{
				// The old row is found through the current selection, so the selection must not
				// change while the dialog is open.
				int row = _ipmiDevicesTable.getSelectedRow();

				if (row != -1)
					_ipmiDevicesModel.remove(row);
			}
			
			// The enclosure's label and severity are updated in place and queued, so the new row
			// below shows the new label.
			for(int i=0;i<_enclosures.length;++i)
			{
				if(_enclosures[i].contains(newIPMICfg))
				{
					_enclosures[i].setLabel(editPanel.getEnclosureLabel());
					if(_enclosures[i].isUnplugSeveritySupported())
						_enclosures[i].setUnplugSeverity(editPanel.getEnclosureUnplugSeverity());
					_encsToAdd.add(_enclosures[i]);
					break;
				}
			}

			// Add new or edited value
			_varsToAdd.add(newIPMICfg);
			// The row is rebuilt from the returned config, with auto-sort turned off so that the
			// remove and the add do not each trigger a re-sort; one sort follows.
			_ipmiDevicesModel.add(new IPMIDevice(_enclosures, _ipmiCap, newIPMICfg));

			// Enable auto sort

			_ipmiDevicesModel.setAutoSort(true);
			_ipmiDevicesModel.sort();

			// Update remaining devices

			_ipmiDevicesModel.fireTableDataChanged();

			// Only a new device uses up a slot; an edit replaces its own row.
			if (ipmiCfg == null)	// New device
				_devicesRemaining--;

			_addButton.setEnabled( (_maxDevices == 1) || (_devicesRemaining > 0) );
		}
	}


	/**
	 * Releases the dialog, host, table and button references; the panel is not usable after this.
	 */
	public void dispose()
	{
		_massConfigDialog = null;
		_host = null;
		_ipmiDevices = null;
		_ipmiDevicesModel = null;
		_ipmiDevicesTable = null;

		_addButton = null;
		_removeButton = null;
		_editButton = null;
	}


	 /**
	  * Widens the layout's preferred width by 1.6; compound assignment truncates, so 401 becomes
	  * 641.
	  */
	 public Dimension getPreferredSize()
	 {
		 Dimension d = super.getPreferredSize();
		 d.width *= 1.6;
		 return d;
	 }

	/**
	 * Five-column model whose rows are IPMIDevice objects held by NBTableModel and reached through
	 * get.
	 */
	private static class IPMIDevicesTableModel extends NBTableModel
	{
		NbIPMICap _ipmiCap;

		public IPMIDevicesTableModel()
		{
			super( new String []
				   {
					   NLS.getString("config.ipmi.label"),
					   NLS.getString("config.ipmi.device"),
					   NLS.getString("config.ipmi.user"),
					   NLS.getString("config.ipmi.protocol"),
					   NLS.getString("config.ipmi.scaninterval.table")
				   } );
		}

		public Object getValueAt(int row, int col)
		{
			IPMIDevice ipmiDev = (IPMIDevice) get(row);

			switch(col)
			{
			case 0:	return ipmiDev.getLabel();
			case 1:	return ipmiDev._ipmiCfg.getHostname();
			case 2: return ipmiDev._ipmiCfg.getUserId();
			case 3: return ipmiDev.getProtocol();
			// Integer division by 60 rounds down, so a scan interval of 150 shows as "2" and 59
			// shows as "0".
			case 4: return Integer.toString((ipmiDev._ipmiCfg.getScanInterval() / 60));
			}

			return null;
		}
	}

 	// The IPMI device may not have a label, in which case the
	// enclosure is consulted
	private static class IPMIDevice extends IPMIPodEditPanel.IpmiTableEntry
	{
			/**
			 * Row object joining a config with its capability and its enclosure, which may be
			 * absent.
			 */
			public NbIPMICap _ipmiCap;
		public NbIPMICfg _ipmiCfg;
		public NbIPMIEnclosure _enc;

		public IPMIDevice(NbIPMIEnclosure [] encs, NbIPMICap ipmiCap, NbIPMICfg ipmiCfg)
			{
				super(encs, ipmiCfg, ipmiCap);
				_ipmiCap = ipmiCap;
				_ipmiCfg = ipmiCfg;
				
				// Find associated enclosure

				for(int i=0; i < encs.length; i++)
				{
					// The first enclosure whose contains accepts the config wins; if none matches,
					// _enc stays null.
					if(encs[i].contains(ipmiCfg))
					{
						_enc = encs[i];
						break;
					}
				}
			}

			////////////////////////////////////////////////////////////////////
			// Use the enclosure's display label if possible and default
			// to using the ipmi hostname if none
			////////////////////////////////////////////////////////////////////
		public String getLabel()
			{
			// The enclosure's display label is used when one was found; otherwise the config's
			// hostname is shown.
			if(_enc != null)
				return _enc.getDisplayLabel();
			return _ipmiCfg.getHostname();
			}


		/**
		 * Without a capability the raw protocol value is shown; otherwise the capability supplies
		 * its display label.
		 */
		public String getProtocol()
		{
			return ((_ipmiCap == null) ? (_ipmiCfg.getProtocol()) : _ipmiCap.getProtocolLabel(_ipmiCfg.getProtocol()));
		}
	}
	
	/**
	 * Handles only "getMassConfigSettings" feedback. It unpacks the read requester from the data
	 * container and passes setVisible false, so this path never shows the panel.
	 */
	@Override
	public void feedbackReceived(NBCRequester source, Object event) {
		MassConfigRequester requester = (MassConfigRequester)source;
		String request = requester.getRequestType();
		if(request.equals("getMassConfigSettings")) {
			MassConfigDataContainer data = (MassConfigDataContainer)event;
			MassConfigSetRequester req = data.getReadRequester();
			requestFinished(req, req.getProblem(), false);
		}
	}
	
	/**
	 * Worker completion path: interrupted runs are dropped, and any other finished requester is
	 * dispatched with setVisible true.
	 */
	@Override
	public void requestFinished(RequesterWorker.Event ev) {
		if(ev.isInterrupted())
			return;
		Requester req = ev.getRequester();
		requestFinished(req, req.getProblem(), true);
	}
	
	/**
	 * A null host does nothing. Otherwise each active raptor gets a new IPMIRequester and a
	 * cleared write requester, and all of them run in one background batch.
	 */
	private void loadDialog(Host host) {
		if(host != null) {
			final ArrayList allRequests = new ArrayList();
			final ArrayList sourceData = _massConfigDialog.getActiveRaptors();
			for(int cnt=0; cnt<sourceData.size(); ++cnt) {
				MassConfigDataContainer data = (MassConfigDataContainer)sourceData.get(cnt);
				MassConfigSetRequester req = getGetRequester(data.getHost(), null, 0);
				data.setReadRequester(req);
				data.setWriteRequester(null);
				allRequests.add(data);
			}
			MassConfigPayload payload = new MassConfigPayload(allRequests);
			MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
			RequesterWorker helper = new RequesterWorker(this, job, this);
			helper.start();
		}
	}

	/**
	 * Handles only a successful load with a non-null set. It re-creates the three pending lists,
	 * which drops any unapplied changes, then reloads the capability, enclosures and rows.
	 */
	private void handleLoad(IPMIRequester req, Throwable exception, boolean setVisible)
	{
		if(req.isSuccess())
		{
			VariableSet set = req.getVariableSet();
	
			if (set != null)
			{
				_varsToDelete = new ArrayList();
				_varsToAdd = new ArrayList();
				_encsToAdd = new ArrayList();
	
				//
				// Get device data
	
				_ipmiCap = set.getVariable(NbIPMICap.class);
				_enclosures = set.getVariableArray(NbIPMIEnclosure.class);
	
				// Example: a maximum of 4 with 3 configs leaves 1 remaining. With no capability
				// both counters become 0, which disables add.
				if (_ipmiCap != null)
				{
					_devicesRemaining = _ipmiCap.getMaxDevices();
					_maxDevices = _devicesRemaining;
					 String selectedDev = null;
					// The selection is recorded by config id before clearing, because row indexes
					// change after the rebuild.
					int row = _ipmiDevicesTable.getSelectedRow();

					if (row != -1)
					{
						IPMIDevice ipmiDev = (IPMIDevice)_ipmiDevicesModel.get(row);
						selectedDev = ipmiDev._ipmiCfg.getId();
					}

					_ipmiDevicesList = set.getVariableList(NbIPMICfg.class);
					_ipmiDevices.clear();
					if (_ipmiDevicesList != null)
					{
						_devicesRemaining -= _ipmiDevicesList.size();

						for (int i=0; i<_ipmiDevicesList.size(); i++)
							_ipmiDevices.add(new IPMIDevice(_enclosures, _ipmiCap, (NbIPMICfg)_ipmiDevicesList.get(i)));
					}

					// Reselects the previous device if it is still present; otherwise the first
					// row is selected when any exist, so the buttons reflect a selection.
					if (selectedDev != null)
					{
						for (int i=0; i<_ipmiDevicesTable.getRowCount(); i++)
						{
							IPMIDevice ipmiDev = (IPMIDevice)_ipmiDevicesModel.get(i);
							if (ipmiDev._ipmiCfg.getId().equals(selectedDev))
							{	
								_ipmiDevicesTable.setRowSelectionInterval(i,i);
								break;
							}
						}
					}
					else
					{
						if (_ipmiDevicesTable.getRowCount() > 0)
						_ipmiDevicesTable.setRowSelectionInterval(0,0);
					}
				}
				else 
					_devicesRemaining = _maxDevices = 0;
	
				// Add is enabled when the limit is exactly one, so the license panel stays
				// reachable, or when slots remain.
				_addButton.setEnabled( (_maxDevices == 1) || (_devicesRemaining > 0) );
	
				
			}
			// Shows the panel only on the worker path; pack is overridden to do nothing, so only
			// setVisible has an effect.
			if (setVisible && !isVisible())
			{
				pack();
				setVisible(setVisible);
			}
		}
	}

	/**
	 * Server-wide setting is never offered for this panel.
	 */
	@Override
	public boolean canBeSetToServer(int tab) {
		// We don't support it here
		return false;
	}

	@Override
	public void clearData() {}

	@Override
	public String getDialogTitle() {
		return title;
	}

	/*
	 * Does nothing
	 */
	@Override
	public void pack() {}
	
	/**
	 * Every tab and attribute gets a plain IPMIRequester for the given host.
	 */
	@Override
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab) {
		return new IPMIRequester(host);
	}
	
	@Override
	public Class getSetRequester(int tab) {
		return IPMIWriteRequester.class;
	}

	/**
	 * Builds one write for the target host from the pending lists: adds and updates first, then
	 * enclosure label and severity changes, then deletions. It needs a prior successful load,
	 * because the lists are null before that.
	 */
	@Override
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
		Host target = data.getHost();
		IPMIWriteRequester req = new IPMIWriteRequester(target);
		// Add any devices to be added
		for(int cnt=0; cnt<_varsToAdd.size(); ++cnt) {
			req.getVariableWrite().add((Variable)_varsToAdd.get(cnt));
		}
		// Unplug severity is written only for enclosures that support it, as when it was edited.
		for(int i=0;i<_encsToAdd.size(); ++i) {
			NbEnclosure enc = (NbEnclosure)_encsToAdd.get(i);
			req.setEnclosureLabel(enc);
			if(enc.isUnplugSeveritySupported())
				req.setEnclosureUnplugSeverity(enc);
		}
		for(int j=0; j<_varsToDelete.size(); ++j) {
			req.getVariableWrite().delete((Variable)_varsToDelete.get(j));
		}
		
		return req;
	}
	
	/**
	 * A read result rebuilds the table, and a write or delete result starts a new read of the same
	 * host, so the table shows what was stored.
	 */
	@Override
	public void requestFinished(Requester req, Throwable exception, boolean setVisible) {
		if(req instanceof IPMIRequester) {
			_host = req.getHost();
			handleLoad((IPMIRequester)req, exception, setVisible);
		}
		if(req instanceof IPMIWriteRequester) {
			loadDialog(req.getHost());
		} else if(req instanceof DeleteRequester) {
			loadDialog(req.getHost());
		}
	}
	
	@Override
	public void setPanelEnabled(boolean checked) {
		GuiUtils.setEnabled(this, checked);
	}

	@Override
	public void setToServer(Host[] server, int httpPort, int httpsPort) {
		// Doesn't do anything
	}

	@Override
	public boolean willBecomeInvisible() {
		return true;
	}
	
	/**
	 * A button action reloads data for the host of the last load; it does nothing while no host is
	 * known.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		loadDialog(_host);
	}

	@Override
	public boolean supportsMassConfig() {return false;}
	
	@Override
	public boolean supportsServerBot() {return true;}
	
	@Override
	public void setIsMassConfig() {} // don't care

	@Override
	public void setSampleHost(Host bot) {} // Don't care

	@Override
	public void setNumTargets(int targets) {} // Don't care
	
	@Override
	public int getNumPanels() {return 1;}
	
	@Override
	public JPanel getPanelForTab(int index) {return this;}
	
	/**
	 * Keeps only Bot devices from the selection and hands them to the parent as this panel's
	 * targets.
	 */
	@Override
	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {
		ArrayList<Device> supportedDevices = new ArrayList<Device>();
		for(Device d : selectedDevices) {
			if(d instanceof Bot) {
				supportedDevices.add(d);
			}
		}
		parent.panelSetupComplete(parent.getSelectedDevices(this, supportedDevices, true, false), true);
	}
	
	/**
	 * Returns an empty list, so no tab titles are supplied.
	 */
	@Override
	public ArrayList getTabTitles() {return new ArrayList(1);}
	
	@Override
	public boolean canAdd() {return false;}
	
	@Override
	public boolean canTest() {return false;}
	
	@Override
	public boolean canDelete() {return false;}
	
	/**
	 * Add, test and delete through the mass-config dialog are turned off here; device changes go
	 * through this panel's own buttons.
	 */
	@Override
	public MassConfigDataContainer[] addAction(int tabIndex, Host[] hosts, int defHttpPort, int defHttpsPort) {return null;}
	
	@Override
	public boolean deleteAction(int tab, Object selected) { return false; }
	
	@Override
	public void testAction(int tab, Object selected) {}
	
	@Override
	public String [] getColumnNamesForTab(int i) { return columnNames; }
	
	@Override
	public boolean isPanelOk() {return true;}
	
	@Override
	public void setMassConfigDialog(MassConfigDialog dialog) {
		_massConfigDialog = dialog;
	}

	@Override
	public boolean tabSupportsMassConfig(int tab) {
		return supportsMassConfig();
	}

	@Override
	public void setPostOnlyMode(boolean enabled) {
	}
	
	@Override
	public String getPanelKey() {
		// Fixed key that identifies this panel to the mass-config framework.
		return "nbc.config.ipmi";
	}
}
