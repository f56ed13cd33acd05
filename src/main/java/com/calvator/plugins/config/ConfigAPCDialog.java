/*
 * Reads FTP daemon, SNMP v1 and trap-receiver settings from a host and shows them on three tabs,
 * then writes the edited settings back. start and reset run an APCRequester on a RequesterWorker,
 * and the worker reports to requestFinished. requestFinished hands reads to handleLoad, which
 * fills the panels and trap table. For a write, it closes the dialog through super.ok only if the
 * write succeeded. The settings objects from the last load are shared state: edits are copied into
 * them and the same objects are sent in the write. A settings group that did not load stays null
 * and is left out of the write.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbAPCTrapReceiverSettings;
import com.calvator.parser.variable.NbFTPDSettings;
import com.calvator.parser.variable.NbSNMPSettings;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.APCRequester;
import com.calvator.request.APCWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * ConfigAPCDialog is a dialog that displays the FTP, SNMP and APC trap
 * receiver settings of a CalvaTor appliance.
 */
public class ConfigAPCDialog extends ConfigDialog implements RequesterWorker.Listener, MassConfigPanel
{
	/**
	 * The only column name, returned by getColumnNamesForTab whatever tab ID is asked for.
	 */
	private static final String[] columnNames = { NLS.getString("config.apc.status")};

	private static final String title = NLS.getString("config.apc.title");
	
	/**
	 * Set by start and used by reset as the read target, and by getWriteRequester as the default
	 * write target.
	 */
	private Host _host;
	private JTabbedPane _tabbedPane = new JTabbedPane();
	/**
	 * Each settings field is null until a load returns that variable, and each is reassigned on
	 * every successful load.
	 */
	private NbFTPDSettings _ftpdSettings;
	private FTPDaemonPanel _ftpdPanel;
	private NbSNMPSettings _snmpSettings;
	private SNMPV1Panel _v1Panel;
	private NbAPCTrapReceiverSettings _apcTrapSettings;
	private NBSortedTable _trapTable;
	private NBSortedTableModel _trapModel;
	private NBButton _deleteTrapHost;

	public ConfigAPCDialog(Frame owner)
	{
		super(owner, title, 14);
		
		JPanel pane = (JPanel)getContentPane();
		pane.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		
		JLabel temp = createHelpLabel(NLS.getString("config.apc.help"),"isx");
		temp.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		pane.add(temp, BorderLayout.NORTH);
		
		_ftpdPanel = new FTPDaemonPanel();
		Dimension d = _ftpdPanel.getPreferredSize();
		// Widens the FTP panel's preferred width by 40% before pack sizes the dialog: for example,
		// a width of 300 becomes (int)(300 * 1.4) = 420.
		d.width = (int)(d.width * 1.4);
		_ftpdPanel.setPreferredSize(d);
		_tabbedPane.addTab(NLS.getString("config.apc.ftp.title"), _ftpdPanel);
		
		_v1Panel = new SNMPV1Panel(true);
		_tabbedPane.addTab(NLS.getString("config.apc.snmp.title"), _v1Panel);
		
		FormPanel form = new FormPanel();
		_trapTable = new NBSortedTable(new APCTrapTableModel());
		// The sorted model is the one read and changed with indexes from
		// _trapTable.getSelectedRow, so view row numbers and model positions are treated as the
		// same.
		_trapModel = _trapTable.getSortedModel();
		_trapTable.setVisibleRowCount(5);
		_deleteTrapHost = new NBButton(NLS.getString("config.apc.trap.remove"));
		form.setBorder(Borders.DIALOG_BORDER);
		form.addRow(new JScrollPane(_trapTable), true);
		form.addRow(_deleteTrapHost, false);
		_tabbedPane.addTab(NLS.getString("config.apc.trap.title"), form);
		
		pane.add(_tabbedPane, BorderLayout.CENTER);
		
		EventInitializer.addEventListeners(this);
	}

	/**
	 * Keeps the remove button enabled only while a trap row is selected; other table event types
	 * leave it unchanged.
	 */
	private void _trapTable_nbTableEvent(NBTable.Event ev)
	{
		int type = ev.getType();
		if (type == NBTable.Event.SELECT ||
			type == NBTable.Event.NOSELECT)
		{
			int selectedIndex = _trapTable.getSelectedRow();
			_deleteTrapHost.setEnabled(selectedIndex != -1);
		}
	}

	/**
	 * Removes the selected receiver from the table and from the loaded trap settings only after
	 * the user confirms. The device is not changed until OK sends the write.
	 */
	private void _deleteTrapHost_actionPerformed(ActionEvent e)
	{
		int selectedIndex = _trapTable.getSelectedRow();
		if (selectedIndex != -1)
		{
			Entry entry = (Entry)_trapModel.get(selectedIndex);
			if (entry != null)
			{
				int rc = AlertDialog.remove(this, NLS.getString("config.apc.trap.remove.msg"),
					NLS.getString("config.apc.trap.remove.info"));
				
				if (rc == AlertDialog.YES_OPTION)
				{
					_trapModel.remove(selectedIndex);
					// Removes by the id stored in the row's Entry, not by its position in the
					// table.
					_apcTrapSettings.removeTrapHost(entry.id);
					// Disabled here because the removed row was the selection.
					_deleteTrapHost.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Does not close the dialog itself. If verify fails, no request is built and the dialog stays
	 * open. Otherwise the dialog closes only when requestFinished sees the write succeed.
	 */
	public void ok()
	{	
		MassConfigWriteRequester req = getWriteRequester(0, null);

		if (req != null)
		{
			new RequesterWorker(this, req, this).start();
		}
	}

	/**
	 * Checks run in tab order and stop at the first mismatch. That mismatch switches to its tab (0
	 * for FTP, 1 for SNMP) before showing the error.
	 */
	public boolean verify()
	{
		if (!_ftpdPanel.passwordsEqual())
		{
			_tabbedPane.setSelectedIndex(0);
			AlertDialog.error(this, NLS.getString("config.apc.ftp.passwordDifferent"));
			return false;
		}
		if (!_v1Panel.readPasswordsEqual())
		{
			_tabbedPane.setSelectedIndex(1);
			AlertDialog.error(this, NLS.getString("config.snmp.error.readDifferent"));
			return false;
		}
		if (!_v1Panel.writePasswordsEqual())
		{
			_tabbedPane.setSelectedIndex(1);
			AlertDialog.error(this, NLS.getString("config.snmp.error.writeDifferent"));
			return false;
		}
		
		return true;
	}

	/**
	 * Keeps the bot's host for later reloads and writes, then starts the first read; the dialog is
	 * shown when that read finishes.
	 */
	public void start(AVBotz botz)
	{
		_host = botz.getHost();

		// send out get request
		Requester req = new APCRequester(_host);
		new RequesterWorker(this, req, this).start();
	}

	/**
	 * Reloads from the stored host, so handleLoad overwrites any unsaved edits in the panels and
	 * trap table.
	 */
	public void reset() 
	{
		// send out get request
		Requester req = new APCRequester(_host);
		new RequesterWorker(this, req, this).start();
	}
	
	/**
	 * Passes true so a first load that finishes makes the dialog visible.
	 */
	public void requestFinished(Requester req, Throwable exception)
	{
		requestFinished(req, exception, true);
	}
	
	/**
	 * Fills each panel only when the read returned its variable; a missing variable leaves that
	 * panel as it was. After a failed read the error is shown, and the dialog is still shown if it
	 * was hidden.
	 */
	private void handleLoad(APCRequester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess())
		{
			VariableSet set = req.getVariableSet();

			_ftpdSettings = set.getVariable(NbFTPDSettings.class);
			
			if (_ftpdSettings != null)
			{
				boolean enabled = _ftpdSettings.isEnabled();
				_ftpdPanel.setFTPDEnabled(enabled);
				_ftpdPanel.setUserId(_ftpdSettings.getUserId());
				// No password is put into the panel; it is only marked as holding one.
				// getWriteRequester then sends a password only if the user changed it.
				_ftpdPanel.setPasswordHasValue(true);
				_ftpdPanel.setAllowFTPUpgrade(_ftpdSettings.isUpgradeAllowed());
			}
			
			_snmpSettings = set.getVariable(NbSNMPSettings.class);
			
			if (_snmpSettings != null)
			{
				_v1Panel.setV1Enabled(_snmpSettings.isEnabled());
				_v1Panel.setPort(_snmpSettings.getPort());
				
				// The community fields are marked as holding values only when SNMP v1 is enabled.
				if (_snmpSettings.isEnabled())
				{
					_v1Panel.setReadHasValue(true);
					_v1Panel.setWriteHasValue(true);
				}
			}
			
			_apcTrapSettings = set.getVariable(NbAPCTrapReceiverSettings.class);
			
			if (_apcTrapSettings != null)
			{
				// Cleared first so that a reload replaces the rows instead of adding to them.
				_trapModel.clear();
				for (int i = 0; i < _apcTrapSettings.getTrapReceiverCount(); i++)
				{
					_trapModel.add(new Entry(_apcTrapSettings.getTrapHostname(i), 
						                     _apcTrapSettings.getTrapHostType(i),
						                     _apcTrapSettings.getTrapHostId(i)));
				}
			}
			
			// Refilling the table leaves no valid selection, so removal stays off until a row is
			// picked.
			_deleteTrapHost.setEnabled(false);
		}
		else
		{
			error(NLS.getString("config.apc.error.load"), exception);
		}
		
		// Packs and centres only while hidden, so a reload of a showing dialog keeps its size and
		// place.
		if (!isVisible())
		{
			pack();
			centerInFrame();
			setVisible(setVisible);
		}
	}

	// Mass Config code
	public boolean  canBeSetToServer(int _tabNum){return false;}
	public void  clearData(){}
	public String  getDialogTitle(){return title;}
	public MassConfigSetRequester  getGetRequester(Host host, Object target, int panelIndex){return new APCRequester(host);}
	public Class  getSetRequester(int panelIndex){return APCWriteRequester.class;}
	/**
	 * Returns null when verify fails. panelIndex is not used, and a non-null extraData sets the
	 * target host in place of _host.
	 */
	public MassConfigWriteRequester  getWriteRequester(int panelIndex, MassConfigDataContainer extraData)
	{
            MassConfigWriteRequester result = null;
            
            if (!verify())
            {
                    return result;
            }
            
            Host host = _host; 
            if (extraData != null)
                    host = extraData.getHost();

            APCWriteRequester req = new APCWriteRequester(host);
                    
            if (_ftpdSettings != null)
            {
                _ftpdSettings.setEnabled(_ftpdPanel.isFTPDEnabled());
                _ftpdSettings.setUserId(_ftpdPanel.getUserId());
                // An unchanged password is removed from the settings object instead of resending
                // the masked panel value.
                if (_ftpdPanel.hasPasswordChanged() == true)
                    _ftpdSettings.setPassword(_ftpdPanel.getPassword());
                else
                    _ftpdSettings.removePassword();
                _ftpdSettings.setUpgradeAllowed(_ftpdPanel.allowFTPUpgrade());
                req.setFTPDSettings(_ftpdSettings);
            }
            
            if (_snmpSettings != null)
            {
                // Each community follows the same rule: it is set only if the user changed it,
                // otherwise it is removed from the settings.
                if (_v1Panel.hasReadValueChanged())
                    _snmpSettings.setReadCommunity(_v1Panel.getReadPassword());
                else
                    _snmpSettings.removeReadCommunity();
                
                if (_v1Panel.hasWriteValueChanged())
                    _snmpSettings.setReadWriteCommunity(_v1Panel.getWritePassword());
                else
                    _snmpSettings.removeReadWriteCommunity();
                
                _snmpSettings.setEnabled(_v1Panel.isV1Enabled());
                _snmpSettings.setPort(_v1Panel.getPort());
                req.setSNMPSettings(_snmpSettings);
            }
            
            if (_apcTrapSettings != null)
            {
                req.setAPCTrapReceiverSettings(_apcTrapSettings);
            }
            
            result = req;
            
            return result;
	}
	/**
	 * Picks the handler by the request's class. A read goes to handleLoad with the given
	 * visibility. A write closes the dialog on success, or shows the save error and stays open.
	 */
	public void  requestFinished(Requester request, Throwable exception, boolean visibility)
	{
            if (request instanceof APCRequester)
            {
                handleLoad((APCRequester)request, exception, visibility);
            }
            else if (request instanceof APCWriteRequester)
            {
                if(request.isSuccess())
                {
                    super.ok();
                }
                else
                {
                    error(NLS.getString("config.apc.error.save"), exception);
                }
            }
	}
	public void  setPanelEnabled(boolean enabled){}
	public void  setToServer(Host[] targets, int httpPort, int httpsPort){}
	public boolean  supportsMassConfig(){return false;}
	public boolean  willBecomeInvisible(){return true;}

	public void  setIsMassConfig(){}
	public void  setSampleHost(Host bot){}
	public void  setNumTargets(int num){}
	/**
	 * Reports one panel, and returns the whole content pane for any tab ID.
	 */
	public int  getNumPanels(){return 1;}
	public JPanel  getPanelForTab(int tabID){return (JPanel) getContentPane();}
	public void  setupPanels(Collection<Device> selectedDevices, MassConfigDialog theDlg)
	{
		// There is just one tab, and it always has all selected devices
		theDlg.panelSetupComplete(theDlg.getSelectedDevices(this, selectedDevices, true, false), true);
	}
	public ArrayList  getTabTitles(){return null;}
	public boolean  canAdd(){return false;}
	public boolean  canTest(){return false;}
	public boolean  canDelete(){return false;}
	public MassConfigDataContainer[]  addAction(int tabID, Host[] servers, int httpPort, int httpsPort){return null;}
	public boolean  deleteAction(int tabID, Object target){return false;}
	public void  testAction(int tabID, Object target){}
		
	public String[]  getColumnNamesForTab(int tabID)
	{
		return columnNames;
	}

	public boolean tabSupportsRaptor(int index)
	{
		return true;
	}
	
	public boolean isPanelOk(){return true;}
	public void setMassConfigDialog(MassConfigDialog mcd)
	{
	}

	public boolean tabSupportsMassConfig(int tabID)
	{
		return supportsMassConfig();
	}
	
	public boolean  supportsServerBot(){return false;}
	public void  setPostOnlyMode(boolean enabled){}

	// End mass config code
	
	public String getPanelKey()
	{
		return("nbc.config.apc");
	}
	
	/**
	 * One row of the trap table: the receiver's host name, its type code, the label for that code,
	 * and the id used to remove it from the trap settings.
	 */
	private static class Entry
	{
		public static final short PCS = 3;
		public static final short ISXM = 4;
		
		public String host;
		public String label;
		public int type;
		public int id;
		
		public Entry(String host, int type, int id)
		{
			this.host = host;
			this.type = type;
			this.id = id;
			
			// Only type codes 3 and 4 get a label; any other code leaves label null.
			switch(type)
			{
			case PCS:
				label = NLS.getString("config.apc.pcs");
				break;
			case ISXM:
				label = NLS.getString("config.apc.isxm");
				break;
			}
		}
	}
	
	private static class APCTrapTableModel extends NBTableModel
	{
		public APCTrapTableModel()
		{
			super(new String[] 
			{
				NLS.getString("config.apc.trap.host"), 
				NLS.getString("config.apc.trap.type")
			});
		}
		
		/**
		 * Column 0 shows the host name and column 1 the type label. Any other column gives null.
		 */
		public Object getValueAt(int row, int col)
		{
			Entry entry = (Entry)get(row);
			
			switch (col)
			{
			case 0:
				return entry.host;
			case 1:
				return entry.label;
			}
			return null;
		}
	}}
