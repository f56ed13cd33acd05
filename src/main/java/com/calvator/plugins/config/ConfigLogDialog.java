/*
 * Reads and writes a host's logging settings: a global debug level, per-component debug levels
 * shown in an editable table, and a remote syslog host and port. start stores the host and runs a
 * SyslogRequester through a RequesterWorker. requestFinished routes the result by requester type,
 * either to handleLoad, which fills the widgets and table, or to handleSave, which closes through
 * super.ok on success. ok copies widget values back into the loaded level and remote-log objects
 * and, unless mass-config mode is set, sends a SyslogWriteRequester carrying each table row. In
 * mass-config mode the same copying is done by getWriteRequester, which builds a writer for the
 * host in the given data container.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVBotz;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbDebugLevelCls;
import com.calvator.parser.variable.NbRemoteLogCls;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.SyslogRequester;
import com.calvator.request.SyslogWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.PortTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class ConfigLogDialog
	extends ConfigDialog
	implements RequesterWorker.Listener, MassConfigPanel
{
	private static final String title = NLS.getString("config.log.title");
	private static final String[] columnNames = {
		NLS.getString("massconfig.log.loglevel"),
		NLS.getString("massconfig.log.syslogtarget")
	};

	private Host _host;
	private NBComboBox _level;
	private NBTextField _hostname;
	private PortTextField _port;
	private JLabel _portLabel;
	private JScrollPane _scrollPane;
	private JComponent _compSep;
	private ComponentLevelTableModel _compLevels;
	private NBSortedTableModel _compLevelsModel;
	private NBSortedTable _compLevelsTable;
	/**
	 * The next three fields stay null until handleLoad sees a successful load; ok and
	 * getWriteRequester mutate these same objects and send them back.
	 */
	private NbRemoteLogCls _remote;
	private NbDebugLevelCls _globalLevel;
	private NbDebugLevelCls[] _debugLevels;
	/**
	 * Set by setIsMassConfig; when true, ok only updates the shared objects and sends nothing
	 * itself.
	 */
	private boolean _isMassConfig = false;
	/**
	 * Set true by a successful load and reset by clearData.
	 */
	private boolean _panelLoaded = false;
	
	public ConfigLogDialog(Frame owner)
	{
		super(owner, title, 14);

		_level = new NBComboBox(NbDebugLevelCls.getGlobalLevelStrings());
		_compLevels = new ComponentLevelTableModel();
		_compLevelsModel = new NBSortedTableModel(_compLevels);
		_compLevelsTable = new NBSortedTable(_compLevelsModel);

		// This combo, holding the per-component level strings, becomes the editor of the level
		// column, and its preferred height minus 3 sets the row height so the editor fits a row.
		JComboBox comboBox = new JComboBox(NbDebugLevelCls.getLevelStrings());
		// The column is found by its header text, so this key must match the second column name in
		// ComponentLevelTableModel.
		TableColumn tableCol = _compLevelsTable.getColumn(
			NLS.getString("config.log.level"));
		tableCol.setCellEditor(new DefaultCellEditor(comboBox));
		_compLevelsTable.setRowHeight(comboBox.getPreferredSize().height - 3);
		_hostname = new NBTextField(20);
		_port = new PortTextField();
		_portLabel = new JLabel(NLS.getString("config.log.port"));
		_scrollPane = new JScrollPane(_compLevelsTable);

		FormPanel pane = new FormPanel();
		pane.setBorder(Borders.DIALOG_BORDER);

		pane.addRow(createHelpLabel(NLS.getString("config.log.help"), "log"), true);
		pane.addSeparator(NLS.getString("config.log.global.title"));
		pane.addRow(NLS.getString("config.log.global.level"), _level);
		_compSep = pane.addSeparator(NLS.getString("config.log.comp.title"));

		pane.addRow(_scrollPane, true);
		pane.addSeparator(NLS.getString("config.log.remote"));
		pane.addRow(NLS.getString("config.log.hostname"), _hostname);
		pane.addRow(_portLabel, _port, false);
		
		setContentPane(pane);
		pack();
		centerInFrame();

		EventInitializer.addEventListeners(this);
	}

	/**
	 * When a row is selected in the component-name column (0), any edit in progress is stopped and
	 * editing starts on that row's level column (1), moving the selection there. A click on a name
	 * therefore opens its level combo.
	 */
	private void _compLevelsTable_nbTableEvent(NBTable.Event ev) 
	{
		int row = ev.getTable().getSelectedRow();
		if (row != -1)
		{
			if (ev.getType() == NBTable.Event.SELECT)
			{
				if (ev.getTable().getSelectedColumn() == 0)
				{
					DefaultCellEditor ce = (DefaultCellEditor) ev.getTable().getCellEditor();
					if (ce != null)
					{
						ce.stopCellEditing();
					}
					
					if (ev.getTable().editCellAt(row, 1))
						ev.getTable().changeSelection(row, 1, false, false);
				}
			}
		}
	}
	
	/**
	 * The dialog is not shown here; handleLoad makes it visible once the asynchronous read
	 * finishes.
	 */
	public void start(AVBotz botz)
	{
		_host = botz.getHost();
		SyslogRequester req = new SyslogRequester(_host);
		new RequesterWorker(this, req, this).start();
	}	

	/**
	 * _globalLevel and _remote are set only by a successful load. If ok() runs before that, the
	 * load error is shown again and nothing is written.
	 */
	public void ok()
	{
		// The port is checked before the load check, so a bad port is reported even when nothing
		// was loaded.
		if(!_port.isValidPort())
		{
			AlertDialog.error(this, NLS.getString("config.log.error.port"));
			return;
		}
		
		if (_globalLevel == null || _remote == null)
		{
			AlertDialog.error(this, NLS.getString("config.log.error.load"));
			return;
		}
		
		// The combo's selected index is stored directly as the level number, so the order of
		// getGlobalLevelStrings must match level numbering.
		_globalLevel.setLevel(_level.getSelectedIndex());
		_remote.setHostName(_hostname.getText());
		_remote.setPort(_port.getPort());

		// In mass-config mode the edited values stay in _globalLevel and _remote for
		// getWriteRequester to pick up.
		if(!_isMassConfig)
		{
			SyslogWriteRequester req = new SyslogWriteRequester(_host, _globalLevel, _remote);
			// Every row is sent, changed or not, with the level held in its NbDebugLevelCls entry.
			for (int i = 0; i < _compLevels.getRowCount(); i++)
			{
				req.addComponentLevel((NbDebugLevelCls) _compLevels.get(i));
			}

			new RequesterWorker(this, req, this).start();
		}
	}

	/** We want to keep returning to the panel at any time **/
	public void requestFinished(Requester req, Throwable exception)
	{
		// The two-argument form always passes true, so after a load the dialog becomes visible
		// even when the load failed and an error was shown.
		this.requestFinished(req, exception, true);
	}

	/**
	 * On failure the fields keep their earlier values, which are null on a first load; ok then
	 * refuses to write.
	 */
	private void handleLoad(SyslogRequester req, Throwable exception, boolean setVisible)
	{
		if (req.isSuccess())
		{
			_globalLevel = req.getDebugLevel();
			_debugLevels = req.getDebugLevels();
			_remote = req.getRemoteLog();

			// The stored level number is used as the combo index, the reverse of the mapping in
			// ok.
			_level.setSelectedIndex(_globalLevel.getLevel());
			_hostname.setText(_remote.getHostName());
			_port.setPort(_remote.getPort());

			// If the requester returns no component levels, the table keeps whatever rows it held
			// before.
			if (_debugLevels != null)
			{
				_compLevels.clear();
				for (int i = 0; i < _debugLevels.length; i++)
				{
					_compLevels.add(_debugLevels[i]);
				}
			}

			_panelLoaded = true;
		}
		else
		{
			error(NLS.getString("config.log.error.load"), exception);
		}
		
		setVisible(setVisible);
	}

	/**
	 * super.ok runs only after a successful write, so on failure the dialog stays open with the
	 * error shown.
	 */
	private void handleSave(SyslogWriteRequester req, Throwable exception)
	{
		if (req.isSuccess())
		{
			super.ok();
		}
		else
		{
			error(NLS.getString("config.log.error.save"), exception);
		}
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	public void clearData()
	{
		_panelLoaded = false;
	}

	public String getDialogTitle()
	{
		return title;
	}
	
	/**
	 * Mass config reads each host with the same requester type the single-host path uses in start.
	 */
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		return new SyslogRequester(host);
	}

	public Class getSetRequester(int tab)
	{
		return SyslogWriteRequester.class;
	}

	/**
	 * Only the port field is validated; levels come from fixed combo lists.
	 */
	private boolean verifyPanel()
	{
		if(!_port.isValidPort())
		{
			AlertDialog.error(this, NLS.getString("config.log.error.port"));
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null on an invalid port. It relies on a previous successful load, because it
	 * dereferences _globalLevel and _remote without the null check that ok makes.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		if(!verifyPanel())
			return null;
			
		_globalLevel.setLevel(_level.getSelectedIndex());
		_remote.setHostName(_hostname.getText());
		_remote.setPort(_port.getPort());

		// Each call reuses the same _globalLevel, _remote and table rows, taking only the host
		// from the data container.
		SyslogWriteRequester retval = new SyslogWriteRequester(data.getHost(), _globalLevel, _remote);
		
		for (int i = 0; i < _compLevels.getRowCount(); i++)
		{
			retval.addComponentLevel((NbDebugLevelCls) _compLevels.get(i));
		}
		return retval;
	}

	/**
	 * A requester of any other type is ignored.
	 */
	public void requestFinished(Requester req, Throwable exception, boolean setVisible)
	{
		if (req instanceof SyslogRequester)
		{
			this.handleLoad((SyslogRequester) req, exception, setVisible);
		}
		else if (req instanceof SyslogWriteRequester)
		{
			this.handleSave((SyslogWriteRequester) req, exception);
		}
	}

	public void setIsMassConfig()
	{
		_isMassConfig = true;
	}
	
	public void setNumTargets(int count) {}
	public void setPanelEnabled(boolean enabled) {}
	public void setSampleHost(Host bot)
	{
		_host = bot;
	}
	
	public void setToServer(Host[] server, int httpPort, int httpsPort) {}
	
	public boolean supportsMassConfig()
	{
		return true;
	}

	public boolean willBecomeInvisible()
	{
		return true;
	}
	public int getNumPanels()
	{
		return 1;
	}

	/**
	 * The whole content pane serves as the only panel, matching getNumPanels returning 1.
	 */
	public JPanel getPanelForTab(int tab)
	{
		return (JPanel) getContentPane();
	}

	/**
	 * No per-device setup is done; the parent is told setup is complete with the devices it
	 * selects for this panel.
	 */
	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{
		parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
	}

	public ArrayList getTabTitles()
	{
		return new ArrayList();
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

	public MassConfigDataContainer[] addAction(int tab,Host[] servers, int httpPort, int httpsPort)
	{
		return null;
	}
	public boolean deleteAction(int tab, Object target)
	{
		return false;
	}
	
	public void testAction(int tab,Object target) {}
	
	/**
	 * Every tab reports the same two column names.
	 */
	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}
	
	public boolean isPanelOk()
	{
		return verifyPanel();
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
	
	/**
	 * Each row is an NbDebugLevelCls entry, with column 0 showing its label and column 1 its level
	 * string.
	 */
	private static class ComponentLevelTableModel
		extends NBTableModel
	{
		public ComponentLevelTableModel()
		{
			super(new String[] {
				NLS.getString("config.log.comp"),
				NLS.getString("config.log.level")
			});
		}

		public Object getValueAt(int row, int col)
		{
			NbDebugLevelCls entry = (NbDebugLevelCls) get(row);
			switch(col)
			{
				case 0:
					return entry.getLabel();
				case 1:
					return entry.getLevelString();
				default:
					return null;
			}
		}

		/**
		 * The chosen string is mapped back to its index in getLevelStrings and stored as the
		 * level: picking the third string calls setLevel(2). A non-string value, a null entry or a
		 * string not in the list leaves the entry unchanged.
		 */
		public void setValueAt(Object aValue, int row, int col)
		{
			if(aValue instanceof String)
			{
				String level = (String) aValue;
				String[] levels = NbDebugLevelCls.getLevelStrings();
				NbDebugLevelCls entry = (NbDebugLevelCls) get(row);
				if (entry != null)
				{
					for(int i = 0; i < levels.length; i++)
					{
						if(level.equals(levels[i]))
						{
							entry.setLevel(i);
							return;
						}
					}
				}
			}
		}

		/**
		 * Only the level column is editable; the name column is read-only.
		 */
		public boolean isCellEditable(int row, int col)
		{
			return (col == 1);
		}
	}
	public String getPanelKey()
	{
		return "nbc.config.log";
	}
}
