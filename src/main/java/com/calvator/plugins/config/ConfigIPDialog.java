/*
 * Shows an appliance's IP interfaces in a sorted table and lets the user edit one, remove one or
 * make one the default route. Each load, delete and write runs on a RequesterWorker, which reports
 * back through requestFinished. requestFinished picks a handler by requester type: a load refills
 * the table, a delete drops the selected row, and a finished write reloads. When a load finds
 * exactly one interface, its edit dialog opens directly and this dialog is disposed. In
 * mass-config mode, edits and removals stay local until getWriteRequester turns them into a single
 * NetworkWriteRequester. An edit that changes the contacted address builds a new Host, waits, then
 * switches the application frame to that host.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostImpl;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.IPInterface;
import com.calvator.parser.variable.NbDefaultRouteCls;
import com.calvator.parser.variable.NbIPInterface;
import com.calvator.parser.variable.NbIPInterfaceStatus;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DeleteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.NetworkRequester;
import com.calvator.request.NetworkWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class ConfigIPDialog
	extends ConfigDialog
	implements RequesterWorker.Listener,MassConfigPanel
{
	/**
	 * Column names handed out by getColumnNamesForTab for the mass-config view; they are separate
	 * from the five columns of the interface table.
	 */
	private static final String columnNames[] = 
			{
			NLS.tr("massconfig.net.useDHCP"),
			NLS.tr("massconfig.net.gateway")
			};
	
	
	private static final String title = NLS.tr("config.ip.title");
	
	/**
	 * Only setIsMassConfig sets this. Once it is true, loads do not show the dialog, removals are
	 * queued instead of sent, and the route button sends nothing.
	 */
	private boolean inMassConfigMode = false;

	/**
	 * The appliance every requester here talks to. It is replaced when an edit moves the contacted
	 * address, or after a switch to DHCP.
	 */
	private Host _host;
	private NBButton _editButton;
	private NBButton _removeButton;
	private NBButton _defaultRouteButton;
	private NBSortedTableModel _model;
	private NBSortedTable _table;
	/**
	 * Null when the last load returned no default route. The route button is then hidden, and the
	 * table drops to four columns.
	 */
	private NbDefaultRouteCls _defaultRoute;
	/**
	 * The last successful load requester, passed to IPEditDialog when editing from the table.
	 */
	private NetworkRequester _req;
	
	/**
	 * Interfaces removed while in mass-config mode. They are held here until getWriteRequester
	 * adds a removal for each one.
	 */
	private ArrayList _facesToDelete = new ArrayList(1);
	
	public ConfigIPDialog(Frame owner)
	{
		super(owner, title, 28);
		_editButton = new NBButton(NLS.tr("config.ip.edit"));
		_removeButton = new NBButton(NLS.tr("config.ip.remove"));
		_defaultRouteButton = new NBButton(NLS.tr("config.ip.setroute"));
		// _model is the sorted wrapper around InterfaceTableModel, and table row indexes are
		// looked up in it.
		_table = new NBSortedTable(new InterfaceTableModel());
		_model = _table.getSortedModel();
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.setVisibleRowCount(5);
		TableColumnModel colModel = _table.getColumnModel();
		// Preferred widths for the five columns. handleLoad sets the first four again when the
		// default-route column is dropped.
		colModel.getColumn(0).setPreferredWidth(150);
		colModel.getColumn(1).setPreferredWidth(150);
		colModel.getColumn(2).setPreferredWidth(100);
		colModel.getColumn(3).setPreferredWidth(75);
		colModel.getColumn(4).setPreferredWidth(100);

		Box btnPane = Box.createHorizontalBox();
		btnPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0));
		btnPane.add(_editButton);
		btnPane.add(Box.createHorizontalStrut(15));
		btnPane.add(_removeButton);
		btnPane.add(Box.createHorizontalStrut(15));
		btnPane.add(_defaultRouteButton);
		
		JPanel pane = (JPanel)getContentPane();
		pane.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		pane.add(createHelpLabel(NLS.tr("config.ip.help"), "ip"), BorderLayout.NORTH);
		pane.add(new JScrollPane(_table), BorderLayout.CENTER);
		pane.add(btnPane, BorderLayout.SOUTH);
		
		// All three buttons start disabled; _table_nbTableEvent enables them according to the
		// selected row.
		_editButton.setEnabled(false);
		_removeButton.setEnabled(false);
		_defaultRouteButton.setEnabled(false);
		
		// The handler methods named after a field and an event, such as
		// _editButton_actionPerformed, have no direct caller in this class, so they depend on this
		// registration to run.
		EventInitializer.addEventListeners(this);
	}
	
	/**
	 * Records the host from the given botz, then starts the first background load. The result
	 * arrives in requestFinished.
	 */
	public void start(AVBotz botz)
	{
		_host = botz.getHost();
		Requester req = new NetworkRequester(_host);
		new RequesterWorker(this, req, this).start();
	}
	
	/**
	 * Reloads from the current _host. It runs after an edit outside mass-config mode and after any
	 * write requester finishes.
	 */
	public void reset()
	{
		Requester req = new NetworkRequester(_host);
		new RequesterWorker(this, req, this).start();
	}
	
	/**
	 * Delayed reload that does nothing in mass-config mode, where there is no appliance state to
	 * refresh.
	 */
	private void reset(long delay)
	{
		if (!inMassConfigMode) {
			Requester req = new NetworkRequester(_host);
			RequesterWorker rw = new RequesterWorker(this, req, this);
			rw.setDelay(delay);
			rw.start();
		}
	}

	/**
	 * Callback from RequesterWorker. The dialog is only made visible when not in mass-config mode.
	 */
	public void requestFinished(Requester req, Throwable exception) {
		requestFinished(req, exception, !inMassConfigMode);
	}
	
	private void handleLoad(NetworkRequester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess()) 
		{
			VariableSet set = req.getVariableSet();
			NbIPInterface ip = null;
			NbIPInterfaceStatus status = null;
			_req = req;
			_defaultRoute = req.getDefaultRoute();
			// Without a default route, the table header changes to four names, but only once. The
			// column model is read again after the names change so the widths apply to the columns
			// now shown.
			if (_defaultRoute == null) {
				_defaultRouteButton.setVisible(false);
				if (_model.getColumnCount() != 4) {
					_model.getWrappedModel().setColumnNames(new String[]{
							NLS.tr("config.ip.interface"),
							NLS.tr("config.ip.hostname"),
							NLS.tr("config.ip.ip"),
							NLS.tr("config.ip.enabled")});
					TableColumnModel colModel = _table.getColumnModel();
					colModel.getColumn(0).setPreferredWidth(150);
					colModel.getColumn(1).setPreferredWidth(150);
					colModel.getColumn(2).setPreferredWidth(100);
					colModel.getColumn(3).setPreferredWidth(75);
				}
			}
			else {
				((InterfaceTableModel)_model.getWrappedModel()).setDefaultRoute(_defaultRoute);
			}
			// Clearing first keeps a reload from duplicating rows.
			_model.clear();
			for (int i = 0; i < set.getVariableSize(); i++)
			{
				Variable var = set.getVariable(i);
				// Only NbIPInterface variables become rows. Each is paired with the status
				// variable whose id is its id plus "_status", and the status may be null.
				if (var instanceof NbIPInterface) {
					ip = (NbIPInterface)var;
					status = getNbIPInterfaceStatus(set, var.getId());
					_model.add(new Interface(ip, status, req));
				}
			}
			
				// With a single interface, go straight to its edit dialog
				if (_model.size() == 1) 
				{
					Interface face = (Interface)_model.get(0);
					if (setVisible) {
						AVAppFrame appframe = (AVAppFrame)GuiUtils.findParentFrame(this);
						String orig_ip = null;
						boolean orig_dhcp = face.status.isDhcp();
						if (_host.getIpAddress().toString().equals(face.status.getIp()))
							orig_ip = face.status.getIp();
						IPEditDialog dialog = new IPEditDialog((Frame)getParent(), _host, face.ip, face.status, req, new ArrayList(), inMassConfigMode);
						dialog.setDefaultRoute(_defaultRoute);
						dialog.setVisible(true);
						if (dialog.isOk()) 
						{
							face.ip = dialog.getInterface();
							String new_ip = face.ip.getIp();
							// A null address after the edit means no static address was set. A
							// reconnect is then only attempted if the interface moved from static
							// to DHCP, in which case the host is taken from the frame's selected
							// botz after addAppliance.
							if (new_ip != null) {
								if (!new_ip.equals(orig_ip)) {
									// The new Host keeps the old port, SSL and contact-as-hostname
									// settings. The 8-second wait gives the appliance time to come
									// up on the new address before the frame jumps to it.
									Host newhost = new HostImpl(new_ip, face.ip.getHostName(), _host.getPort(), _host.isSSL(), _host.isContactAsHostName());
									_host = newhost;
									waitToConnect(8000);
									appframe.jumpToBotz(_host);
								}
							}
							else if (!orig_dhcp && face.ip.isDhcp()) {
								waitToConnect(10000);
								appframe.addAppliance();
								_host = appframe.getSelectedBotz().getHost();
							}
						}
					}
					// The dialog is disposed whether or not the edit dialog was shown, and
					// returning here skips the pack-and-show step below.
					dispose();
					return;
				}
		}
		else {
			// After a failed load, the dialog is still packed and shown below if it is not already
			// visible.
			error(NLS.tr("config.ip.error.load"), exception);
		}
		
		// Only the first successful or failed load packs and centres the dialog; later reloads
		// keep its size and place.
		if (!isVisible()) 
		{
			pack();
			centerInFrame();
			setVisible(setVisible);
		}
	}
	
	/**
	 * Blocks the calling thread for the given milliseconds under a busy indicator. An exception
	 * from sleep is swallowed, so the busy state is always cleared.
	 */
	private void waitToConnect(int waitInMillis)
	{
		GuiUtils.setBusy(this, true);
		try {
			Thread.sleep(waitInMillis);
		}
		catch (Exception e) {
			
		}
		GuiUtils.setBusy(this, false);
	}
	
	private void handleDelete(DeleteRequester req, Throwable exception)
	{
		// The interface is taken from the current selection, not from the request. The selection
		// therefore has to stay the same while the delete is in flight.
		Interface face = getSelectedInterface();
		if (req.isSuccess()) 
		{
			_model.remove(face);
		}
		else {
			error(NLS.tr("config.ip.error.delete", face), 
				exception);
		}
	}
	
	/**
	 * Linear scan that matches ids of the form "<id>_status" and returns null when no status
	 * exists for the interface.
	 */
	private NbIPInterfaceStatus getNbIPInterfaceStatus(VariableSet set, String id)
	{
		for (int i = 0; i < set.getVariableSize(); i++) {
			Variable var = set.getVariable(i);
			if (var instanceof NbIPInterfaceStatus) {
				if (var.getId().equals(id + "_status"))
					return (NbIPInterfaceStatus)var;
			}
		}
		return null;
	}
	
	private Interface getSelectedInterface() {
		return (Interface)_model.get(_table.getSelectedRow());
	}

	private void _editButton_actionPerformed(ActionEvent ev)
	{
		int row = _table.getSelectedRow();
		Interface face = (Interface)_model.get(row);
		// Holds the configured interfaces of every other row, compared by identity, so
		// IPEditDialog can check the edit against them.
		ArrayList faces = new ArrayList();
		for (int i = 0; i < _model.size(); i++) {
			Interface f = (Interface)_model.get(i);
			if (f != face)
				faces.add(f.ip);
		}
		// Prefers an enclosing dialog as the owner of the edit dialog and falls back to this one.
		Dialog parent = GuiUtils.findParentDialog(getContentPane());
		
		if (parent == null)
			parent = this;
		
		AVAppFrame appframe = (AVAppFrame)GuiUtils.findParentFrame(this);
		String orig_ip = null;
		boolean orig_dhcp = face.status.isDhcp();
		// Same rule as in handleLoad: orig_ip stays null unless this interface's current address
		// is the host's address.
		if (_host.getIpAddress().toString().equals(face.status.getIp()))
			orig_ip = face.status.getIp();
		IPEditDialog dialog = new IPEditDialog(parent, _host, face.ip, face.status, _req, faces, inMassConfigMode);
		dialog.setDefaultRoute(_defaultRoute);
		dialog.setVisible(true);
		if (dialog.isOk()) 
		{
			face.ip = dialog.getInterface();
			String new_ip = face.ip.getIp();
			if (new_ip != null) {
				if (!new_ip.equals(orig_ip)) {
					Host newhost = new HostImpl(new_ip, face.ip.getHostName(), _host.getPort(), _host.isSSL(), _host.isContactAsHostName());
					_host = newhost;
					// Waits 5 seconds here, where the single-interface path in handleLoad waits 8.
					waitToConnect(5000);
					appframe.jumpToBotz(_host);
				}
			}
			else if (!orig_dhcp && face.ip.isDhcp()) {
				waitToConnect(10000);
				appframe.addAppliance();
				_host = appframe.getSelectedBotz().getHost();
			}
			// The row is rewritten with the edited interface, then reloaded from the appliance
			// outside mass-config mode.
			_model.set(row, face);
			if (!inMassConfigMode)
				reset();
		}
	}

	private void _removeButton_actionPerformed(ActionEvent ev)
	{
		Interface face = getSelectedInterface();
		Dialog parent = GuiUtils.findParentDialog(this.getContentPane());
		if (parent == null)
			parent = this;
		// The removal happens only on a YES answer.
		int rc = AlertDialog.remove(parent, 
			NLS.tr("config.ip.remove.msg", face),
			NLS.tr("config.ip.remove.info")
		);
		if (rc == AlertDialog.YES_OPTION)
		{
			// Outside mass-config mode, the delete is sent now and the row is removed in
			// handleDelete on success. In mass-config mode, the interface is queued and its row
			// removed at once.
			if (!inMassConfigMode) {
				Requester req = new DeleteRequester(_host, face.ip);
				new RequesterWorker(this, req, this).start();
			}
			else {
				_facesToDelete.add(face);
				_model.remove(_table.getSelectedRow());
			}
			
		}
	}

	private void _defaultRouteButton_actionPerformed(ActionEvent ev)
	{
		Interface face = getSelectedInterface();
		
		if (face != null) {
			// Falls back to the live status address when no address is configured, for example
			// under DHCP.
			String ipAddr = face.ip.getIp();
			if (ipAddr == null || (ipAddr.length() == 0))
				ipAddr = face.status.getIp();
			
			int rc = AlertDialog.ask(this, NLS.getString("config.ip.setroute.msg", ipAddr));
			// In mass-config mode a YES answer changes nothing.
			if ((rc == AlertDialog.YES_OPTION) && (!inMassConfigMode))
			{
				// The shared route object is changed before the write is sent. When the write
				// finishes, requestFinished calls reset, so the table shows the new route.
				_defaultRoute.setDefaultRouteId(face.ip.getId());
				NetworkWriteRequester req = new NetworkWriteRequester(_host);
				req.updateDefaultRoute(_defaultRoute);
				new RequesterWorker(this, req, this).start();
			}	
		}
	}
	
	private void _table_nbTableEvent(NBTable.Event ev)
	{
		int type = ev.getType();
		switch (type)
		{
			// Edit needs a live status. Remove follows isDeletable. Setting the route needs an
			// enabled status, a known route object, and an interface that is not already the
			// default.
			case NBTable.Event.SELECT :
				Interface selectedInterface = getSelectedInterface();
				_editButton.setEnabled(selectedInterface.status != null);
				_removeButton.setEnabled(selectedInterface.isDeletable());
				_defaultRouteButton.setEnabled(
						((selectedInterface.status != null) && selectedInterface.status.isEnabled()) &&
						(_defaultRoute != null) && 
						((_defaultRoute.getDefaultRouteId() == null) ||
						 (!_defaultRoute.getDefaultRouteId().equals(selectedInterface.ip.getId())))
					);
				break;
			case NBTable.Event.NOSELECT :
				_editButton.setEnabled(false);
				_removeButton.setEnabled(false);
				_defaultRouteButton.setEnabled(false);
				break;
			// Opening a row reuses the edit handler, but only when edit is enabled, so rows
			// without a status cannot be opened.
			case NBTable.Event.OPEN :
				if (_editButton.isEnabled())
					_editButton_actionPerformed(null);
				break;
		}
	}
	
	private class InterfaceTableModel
		extends NBTableModel
	{
		/**
		 * Keeps only the route id string, refreshed by setDefaultRoute on each load that has a
		 * route.
		 */
		private String _defaultRoute;
		
		public InterfaceTableModel()
		{
			super(new String[] { NLS.tr("config.ip.interface"), 
						NLS.tr("config.ip.hostname"), 
						NLS.tr("config.ip.ip"),
						NLS.tr("config.ip.enabled"),
						NLS.tr("config.ip.defaultroute")});
		}

		public void setDefaultRoute(NbDefaultRouteCls defaultRoute)
		{
			_defaultRoute = null;
			if (defaultRoute != null)
				_defaultRoute =  defaultRoute.getDefaultRouteId();
		}
		
		public Object getValueAt(int row, int col)
		{
			Interface face = (Interface)get(row);
			// The live status is the fallback source when possible; without one, the configured
			// interface is used.
			IPInterface ip = face.status;
			if (ip == null)
				ip = face.ip;
			
			String ipAddr = null;
			String hostname = null;
			if (inMassConfigMode) {
				ipAddr = face.ip.getIp();
				hostname = face.ip.getHostName();
			}
			else if (face.status != null) {
				ipAddr = face.status.getIp();
				hostname = face.status.getHostName();
			}
			if ((ipAddr == null) || (ipAddr.length() == 0))
				ipAddr = ip.getIp();
			if ((hostname == null) || (hostname.length() == 0))
				hostname = ip.getHostName();
			
			switch (col){
				case 0 :
					return face.ip.getLabel();
				case 1 : 
					return hostname;
				case 2 : 
					return ipAddr;
				case 3 :
					return getEnabledColumnValue(face);
				case 4 :
					// Column 4 shows "yes" only on the row whose interface id equals the stored
					// route id, and is blank on every other row.
					if ((_defaultRoute != null) && (_defaultRoute.equals(face.ip.getId()))) 
						return NLS.tr("generic.yes");
					else
						return null;
			}
			return null;
		}
		
		private String getEnabledColumnValue(Interface face)
		{
			// With no status the interface is reported unplugged. Otherwise the configured enabled
			// flag is shown, not the status flag.
			if (face.status == null)
				return NLS.tr("config.ip.unplugged");
			else if (face.ip.isEnabled())
				return NLS.tr("generic.yes");
			else
				return NLS.tr("generic.no");
		}
	}
	
	/**
	 * Pairs a configured interface with its live status, which may be null. ip is replaced with
	 * the edited copy after a successful edit.
	 */
	private static class Interface
	{
		public NbIPInterface ip;
		public NbIPInterfaceStatus status;
		public NetworkRequester req;
		
		public Interface(NbIPInterface ip, NbIPInterfaceStatus status)
		{
			this(ip, status, null);
		}
		
		public Interface(NbIPInterface ip, NbIPInterfaceStatus status, NetworkRequester req)
		{
			this.ip = ip;
			this.status = status;
			this.req = req;
		}

		public String toString()
		{
			return ip.getLabel();
		}
		
		public boolean isDeletable()
		{
			// Deletable when not marked no-delete and either disabled or without a status.
			// Example: an enabled interface that has a status cannot be removed.
			return ((!ip.isNoDelete()) && ((!ip.isEnabled()) || (status == null)));
		}
	}
	
	/**
	 * Modal message dialog that shows text next to a spinner image.
	 */
	private class StatusDialog
		extends NBDialog
	{
		private JLabel _label;
		
		public StatusDialog(Dialog owner, String msg)
		{
			super(owner, NLS.getString("av.reboot.title"), true, 
				8
			);
			init();
			setMessage(msg);
		}

		public StatusDialog(Frame owner, String msg)
		{
			super(owner, NLS.getString("av.reboot.title"), true, 
				8
			);
			init();
			setMessage(msg);
		}

		/**
		 * Packs and centres again so the dialog size follows the new text.
		 */
		public void setMessage(String msg)
		{
			_label.setText(msg);
			pack();
			centerInFrame();
		}

		private void init()
		{
			_label = new JLabel();
			_label.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			_label.setIcon(ImageMgr.getImage("/com/calvator/gui/images/spinLogo.gif"));
			getContentPane().add(_label);
		}
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	public void clearData()
	{
	}

	public String getDialogTitle()
	{
		return title;
	}

	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		return new NetworkRequester(host);
	}

	public Class getSetRequester(int tab)
	{
		return NetworkWriteRequester.class;
	}

	/**
	 * Builds one write: every row's configured interface, then a removal for each queued
	 * interface. It works from this dialog's table, not from the container's data.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		NetworkWriteRequester retval = new NetworkWriteRequester(data.getHost());
		
		for (int cnt = 0; cnt < _model.getRowCount(); cnt++) {
			Interface face = (Interface)_model.get(cnt);
			retval.addNbIPInterface(face.ip);
			// If a disabled interface holds the default route, the route is cleared and the update
			// is added to the same write. Example: route id "eth1" and eth1 disabled results in a
			// route id of null.
			if (((_defaultRoute != null) && (_defaultRoute.getDefaultRouteId() != null))
					&& !face.ip.isEnabled() && _defaultRoute.getDefaultRouteId().equals(face.ip.getId())) {
				_defaultRoute.setDefaultRouteId(null);
				retval.updateDefaultRoute(_defaultRoute);
			}
		}
		
		for (int cnt = 0; cnt < _facesToDelete.size(); cnt++) {
			Interface face = (Interface)_facesToDelete.get(cnt);
			retval.removeNBIPInterface(face.ip);
		}
		
		
		return retval;
	}

	public void requestFinished(Requester req, Throwable exception, boolean setVisible)
	{
		// Dispatches by the requester's runtime type; a finished write only triggers a reload.
		if (req instanceof NetworkRequester)
			handleLoad((NetworkRequester)req, exception, setVisible);
		else if (req instanceof DeleteRequester)
			handleDelete((DeleteRequester)req, exception);
		else if (req instanceof NetworkWriteRequester)
			reset();
	}

	public void setPanelEnabled(boolean enabled)
	{
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort)
	{
	}

	public boolean supportsMassConfig()
	{
		return false;
	}

	public boolean willBecomeInvisible()
	{
		return true;
	}

	/**
	 * Switches the dialog to mass-config behaviour for all later loads, edits, removals and route
	 * changes.
	 */
	public void setIsMassConfig()
	{
		inMassConfigMode = true;
	}

	/**
	 * Sets the host used by reset and by requesters built here; start replaces it with the botz
	 * host.
	 */
	public void setSampleHost(Host host)
	{
		_host = host;
		
	}

	public void setNumTargets(int count)
	{
	}

	public int getNumPanels()
	{
		return 1;
	}

	public JPanel getPanelForTab(int tab)
	{
		return (JPanel)getContentPane();
	}

	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{
		// Reports setup as complete at once, since this panel has nothing to prepare per device.
		parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
	}

	public ArrayList getTabTitles()
	{
		return null;
	}

	public boolean canAdd()
	{
		return false;
	}

	public boolean canTest()
	{
		return false;
	}

	public boolean canDelete()
	{
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{
		return null;
	}

	public boolean deleteAction(int tab, Object target)
	{
		return false;
	}

	public void testAction(int tab, Object target)
	{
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
	}

	public boolean tabSupportsMassConfig(int tab)
	{
		return supportsMassConfig();
	}

	public boolean supportsServerBot()
	{
		return false;
	}

	public void setPostOnlyMode(boolean postOnly)
	{
	}

	public String getPanelKey()
	{
		// Fixed key identifying this panel.
		return "nbc.config.ip";
	}
}
