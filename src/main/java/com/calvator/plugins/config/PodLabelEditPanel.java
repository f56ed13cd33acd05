/*
 * Edits one enclosure's label and, where the enclosure supports them, its unplug severity, unplug
 * alert profile, per-severity alarm sounds and UPS-shutdown inclusion. A set request supplies the
 * enclosure: the first one builds the form, and later ones only refresh field values from it.
 * getWriteRequester copies the form back into that same enclosure object and wraps it in a write
 * requester, so it depends on a prior set request having built the fields. The alarm table holds
 * severity and sound-index pairs, and its selection and edits enable the play button. Play sends
 * an alarm test to this host or, when a mass-config dialog is set, to each of that dialog's active
 * hosts.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.parser.Severity;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.EnclosureRequester;
import com.calvator.request.EnclosureWriteRequester;
import com.calvator.request.MassConfigEnclosureLabelRequester;
import com.calvator.request.TestAlarmRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.util.Pair;
import com.calvator.widgets.ArrowIcon;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class PodLabelEditPanel extends VariableEditPanel
{
	/**
	 * Enclosure being edited; it is replaced by the one each set request returns, and
	 * getWriteRequester and the play handler change it in place.
	 */
	private NbEnclosure _enc; 
	/**
	 * Only its id is used, to pick the help topic.
	 */
	private NbEncFolder _folder;
	
	private NBTextField _label;
	
	/**
	 * Null unless the enclosure supports unplug severity and is neither integrated nor a base
	 * enclosure; index 0 holds the localized "none" string and the rest hold Severity values.
	 */
	private javax.swing.JComboBox _severity;
	
	/**
	 * Null under the same integrated and base-enclosure conditions as _severity, but keyed on
	 * unplug-profile support; items are NbAlertProfile objects with the default profile first.
	 */
	private javax.swing.JComboBox _profiles;

	/**
	 * Rows are Pair(severity name, Integer index into the enclosure's alarm sound list); this
	 * model, _alarmOptionsTable and _playButton are created only for enclosures that support an
	 * audible alarm.
	 */
	private AlarmOptTableModel _alarmOptions;
	private NBTable _alarmOptionsTable;
	private JButton _playButton;
	/**
	 * Null unless the enclosure supports UPS shutdown inclusion.
	 */
	private JCheckBox _powerButton;
	
	/**
	 * When set, play sends the alarm test to the dialog's active hosts instead of only this
	 * panel's host, and dispose also disposes the dialog.
	 */
	private MassConfigDialog _massConfigDialog;

    /**
    * Set the massconfigDialog object as the container of this panel.
    */
    public void setMassConfigDialog(MassConfigDialog massConfigDialog) {
        this._massConfigDialog = massConfigDialog;
    }

	public PodLabelEditPanel(Host host, NbEnclosure enc, NbEncFolder folder)
	{
	    // Uses the enclosure's normal icon, so enc must be non-null here.
	    this( host,  enc,  folder, enc.getNormalIconName() );
	}
	
	public PodLabelEditPanel(Host host, NbEnclosure enc, NbEncFolder folder, String icon)
	{
		super(host,
			  NLS.getString("config.hawk.settings.title"),
			  NLS.getString("config.hawk.settings.help"),
			  icon);
		_enc = enc;
		_folder = folder;
		
		setShowResetButton(true);
			  
	}

	
	//--------------------------------------------------
	// VariableEditPanel methods
	
	public VariableSetRequester getLoadRequester()
	{
		// handleSetRequest casts its argument to EnclosureRequester, the type built here.
		return new EnclosureRequester(getHost(), _enc.getId());
	}

	/**
	 * Needs the form built by handleSetRequest, since _label is used unconditionally; the alarm
	 * table and power checkbox are read under the same capability tests that created them.
	 */
	public VariableWriteRequester getWriteRequester()
	{
		_enc.setLabel(_label.getText());
		
		if (_severity != null) {
            Severity sev = Severity.NONE;
            // Index 0 is the "none" string, which cannot be cast to Severity, so it maps to
            // Severity.NONE; for example index 3 yields Severity.ERROR.
            if (_severity.getSelectedIndex() > 0) {
                sev = (Severity) _severity.getSelectedItem();
            }
			_enc.setUnplugSeverity(sev);
		}

		if (_profiles != null && _profiles.getSelectedItem() != null)
		{
			_enc.setUnplugProfile(((NbAlertProfile) _profiles.getSelectedItem()).getId());
		}
			
		if (_enc.supportsAudibleAlarm())
		{
			// Row i writes status alarm i; rows were added in severity order, so row order must
			// match the enclosure's severity indices.
			for (int i=0; i < _alarmOptions.getRowCount(); i++)
			{
				_enc.setStatusAlarmIndex(i, (Integer)((Pair)_alarmOptions.get(i)).second);
			}
		}
		
		if (_enc.supportsIncludeUPSShutdown()) {
		    _enc.setIncludeUPSShutdown(_powerButton.isSelected());
		}
		
		// The enclosure itself, now carrying the form's values, is what gets written.
		return new EnclosureWriteRequester(getHost(), _enc);
	}
	
	public void dispose()
	{
		_enc = null;
		_folder = null;
		_label = null;
		_severity = null;
		_profiles = null;
		_alarmOptions = null;
		_alarmOptionsTable = null;
		_playButton = null;
		_powerButton = null;
		// Once set, the dialog is disposed along with this panel.
		if (_massConfigDialog != null) {
            _massConfigDialog.dispose();
            _massConfigDialog = null;
        }

		removeAll();
		
		super.dispose();
	}
	
	public boolean verify()
	{
		// Only an empty label is rejected; a label of only spaces passes.
		if (_label.getText().length() == 0)
		{
			showErrorDialog(NLS.getString("config.owl.error.noLabel"), null);
			return false;
		}
		return true;
	}
	
	public void help()
	{
		// The help topic is the fully qualified class name, a dot, and the folder id.
		HelpLauncher.showHelp(getClass().getName() + '.' + _folder.getId());
	}
	
	//---------
	// protected methods
	
	protected void handleSetRequest( VariableSetRequester setReq )
	{
		// Any other requester type fails here with a ClassCastException.
		EnclosureRequester req = ( EnclosureRequester ) setReq;
		_enc = req.getEnclosure();
		// _label doubles as the built-once flag: every later request skips construction and only
		// refreshes the values below.
		if   ( _label  ==  null) //  -- we havent' yet displayed one, so construct editor panel
		{
			_label = new NBTextField(20);

			FormPanel pane = new FormPanel();
			pane.addRow(NLS.getString("config.hawk.label"), _label, true);
			
			// Integrated and base enclosures never get the severity control, even when it is
			// supported.
			if (_enc.isUnplugSeveritySupported() && ! _enc.isIntegrated() && !_enc.isBaseEnclosure())
			{
                _severity = new JComboBox<Object>();
                _severity.addItem(NLS.getString("generic.none"));
                _severity.addItem(Severity.INFO);
                _severity.addItem(Severity.WARN);
                _severity.addItem(Severity.ERROR);
                _severity.addItem(Severity.CRITICAL);
                _severity.addItem(Severity.FAIL);                				
				pane.addRow(NLS.getString("config.hawk.unplug"), _severity, false);
			}
				
			if (_enc.isUnplugProfileSupported() && ! _enc.isIntegrated() && !_enc.isBaseEnclosure())
			{				
				_profiles = new JComboBox<Object>();

				List<NbAlertProfile> alertProfiles = req.getVariableSet().getVariableList(NbAlertProfile.class);
				if ( alertProfiles !=null ) {
					// default profile first
					for( NbAlertProfile alertProfile : alertProfiles ) { 
						if (alertProfile.isDefault()) {
							_profiles.addItem(alertProfile);
							alertProfiles.remove(alertProfile);
							break;
						}
					}
					
					// then the other profiles
					for( NbAlertProfile alertProfile : alertProfiles ) {
						_profiles.addItem(alertProfile);
					}
				}
				
				pane.addRow(NLS.getString("config.hawk.unplug.prof"), _profiles, false);
			}
			
			if (_enc.supportsAudibleAlarm())
			{
				_alarmOptions = new AlarmOptTableModel(_enc.getStatusAlarmSounds());
				_alarmOptionsTable = new NBTable(_alarmOptions);
				_alarmOptionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				
				// The same sound array backs this editor and the model, so a chosen string maps
				// back to its index in setValueAt.
				JComboBox comboBox = new JComboBox(_enc.getStatusAlarmSounds());
				TableColumn tableCol = _alarmOptionsTable.getColumn(NLS.getString("config.hawk.alarm.sound"));
				tableCol.setCellEditor(new DefaultCellEditor(comboBox));
				_alarmOptionsTable.setRowHeight(comboBox.getPreferredSize().height - 3);

				_alarmOptionsTable.setVisibleRowCount(5);

				_playButton = new JButton(new ArrowIcon(3));
				// Stays disabled until a row with a nonzero sound index is selected or edited.
				_playButton.setEnabled(false);

				pane.addSeparator(NLS.getString("config.hawk.alarm.sounds"));
				pane.addRow(new JLabel(NLS.getString("config.hawk.alarm.note")), true);
				pane.addRow(new JScrollPane(_alarmOptionsTable), true);
				pane.addRow(NLS.getString("config.hawk.alarm.play"), _playButton, false);

				// Called only on this branch, where _alarmOptions and _playButton have just been
				// created.
				EventInitializer.addEventListeners(this);				
			}
			
			if (_enc.supportsIncludeUPSShutdown()) {
			    _powerButton = new JCheckBox(NLS.getString("config.ups.powerbutton"));
			    _powerButton.setSelected(_enc.isIncludeUPSShutdown());
			    pane.addSeparator(NLS.getString("config.ups.device.control"));
			    pane.addRow("", _powerButton);
			}
			
			add(pane);
		}
		// The values below are refreshed on every set request, including the first.
		_label.setText(_enc.getLabel());
		if (_powerButton != null) {
		    _powerButton.setSelected(_enc.isIncludeUPSShutdown());
		}
		Severity sev = _enc.getUnplugSeverity();
		// A null severity leaves the combo's current selection unchanged.
		if ( sev != null && _severity != null ) {
		    if (!sev.equals(Severity.NONE)) {
		        _severity.setSelectedItem(sev);
		    } else {
		        // Selecting by the same localized string matches item 0 through equals.
		        _severity.setSelectedItem(NLS.getString("generic.none"));
		    }
		}
		
		String profId = _enc.getUnplugProfile();
		// If no item's id matches, the selection stays where it was, which is the first item for a
		// freshly filled combo.
		if (profId != null && _profiles != null)
		{
			for (int i=0; i< _profiles.getItemCount(); i++)
			{
				NbAlertProfile profile = (NbAlertProfile) _profiles.getItemAt(i);
				if (profile.getId().equals(profId))
				{
					_profiles.setSelectedIndex(i);
					break;
				}
			}
		}
	
		String severities[] = _enc.getStatusAlarmSeverities();
		if (severities != null && _alarmOptions != null)
		{
			// Cleared first so that repeated set requests replace the rows rather than append to
			// them.
			_alarmOptions.clear();
			for (int i=0; i < severities.length; i++)
			{
				_alarmOptions.add(
						new Pair(severities[i], new Integer(_enc.getStatusAlarmIndex(i))));
			}
		}
		
		// The mass-config overload below does not fire this load event.
		fireLoadEvent(true);
	}
	
	//---------
	// handling for MassConfig dialog operations
	public void handleSetRequest( MassConfigEnclosureLabelRequester setReq )
    {
        _enc = setReq.getEnclosure();
        if   ( _label  ==  null) //  -- we havent' yet displayed one, so construct editor panel
        {
            _label = new NBTextField(20);

            FormPanel pane = new FormPanel();
            pane.addRow(NLS.getString("config.hawk.label"), _label, true);
            
            if (_enc.isUnplugSeveritySupported() && ! _enc.isIntegrated() && !_enc.isBaseEnclosure())
            {
                _severity = new JComboBox<Object>();
                _severity.addItem(NLS.getString("generic.none"));
                _severity.addItem(Severity.INFO);
                _severity.addItem(Severity.WARN);
                _severity.addItem(Severity.ERROR);
                _severity.addItem(Severity.CRITICAL);
                _severity.addItem(Severity.FAIL);                               
                pane.addRow(NLS.getString("config.hawk.unplug"), _severity, false);
            }
                
            if (_enc.isUnplugProfileSupported() && ! _enc.isIntegrated() && !_enc.isBaseEnclosure())
            {               
                _profiles = new JComboBox<Object>();

                List<NbAlertProfile> alertProfiles = setReq.getVariableSet().getVariableList(NbAlertProfile.class);
                if ( alertProfiles !=null ) {
                    // default profile first
                    for( NbAlertProfile alertProfile : alertProfiles ) { 
                        if (alertProfile.isDefault()) {
                            _profiles.addItem(alertProfile);
                            alertProfiles.remove(alertProfile);
                            break;
                        }
                    }
                    
                    // then the other profiles
                    for( NbAlertProfile alertProfile : alertProfiles ) {
                        _profiles.addItem(alertProfile);
                    }
                }
                
                String profId = _enc.getUnplugProfile();
                if (profId != null )
                {
                    for (int i=0; i< _profiles.getItemCount(); i++)
                    {
                        NbAlertProfile profile = (NbAlertProfile) _profiles.getItemAt(i);
                        if (profile.getId().equals(profId))
                        {
                            _profiles.setSelectedIndex(i);
                            break;
                        }
                    }
                }

                pane.addRow(NLS.getString("config.hawk.unplug.prof"), _profiles, false);
            }
            
            if (_enc.supportsAudibleAlarm())
            {
                // Unlike the single-host form, the separator comes first, the alarm note row is
                // not added and no selection mode is set.
                pane.addSeparator(NLS.getString("config.hawk.alarm.sounds"));
                
                _alarmOptions = new AlarmOptTableModel(_enc.getStatusAlarmSounds());
                _alarmOptionsTable = new NBTable(_alarmOptions);
                
                JComboBox comboBox = new JComboBox(_enc.getStatusAlarmSounds());
                TableColumn tableCol = _alarmOptionsTable.getColumn(NLS.getString("config.hawk.alarm.sound"));
                tableCol.setCellEditor(new DefaultCellEditor(comboBox));
                _alarmOptionsTable.setRowHeight(comboBox.getPreferredSize().height - 3);
                
                // Rows are filled only here, so a later call with _label already set keeps the
                // first enclosure's alarm rows.
                String severities[] = _enc.getStatusAlarmSeverities();
                if (severities != null)
                {
                    for (int i=0; i < severities.length; i++)
                    {
                        _alarmOptions.add(
                                new Pair(severities[i], new Integer(_enc.getStatusAlarmIndex(i))));
                    }
                }
                
                _alarmOptionsTable.setVisibleRowCount(5);                

                pane.addRow(new JScrollPane(_alarmOptionsTable), true);
                _playButton = new JButton(new ArrowIcon(3));                                    
                _playButton.setEnabled(false);
                pane.addRow(NLS.getString("config.hawk.alarm.play"), _playButton, false);

                EventInitializer.addEventListeners(this);                
            }
            
            if (_enc.supportsIncludeUPSShutdown()) {
                _powerButton = new JCheckBox(NLS.getString("config.ups.powerbutton"));
                _powerButton.setSelected(_enc.isIncludeUPSShutdown());
                pane.addSeparator(NLS.getString("config.ups.device.control"));
                pane.addRow("", _powerButton);
            }
            
            add(pane);
        }
        _label.setText(_enc.getLabel());
        if (_powerButton != null) {
            _powerButton.setSelected(_enc.isIncludeUPSShutdown());
        }
        Severity sev = _enc.getUnplugSeverity();
        // The unplug severity is assumed to be non-null here; Severity.NONE selects the "none"
        // string.
        if ( !sev.equals( Severity.NONE ) && _severity != null ){
            _severity.setSelectedItem(sev);
        } else if (_severity != null) {
            _severity.setSelectedItem(NLS.getString("generic.none"));
        }
    }
	
	//---------
	// private methods
	
	private class AlarmOptTableModel extends NBTableModel
	{
		private String[] _alarmSounds;
		
		public AlarmOptTableModel(String[] alarmSounds)
		{
			super(new String[] {NLS.getString("config.hawk.alarm.severity"),
								NLS.getString("config.hawk.alarm.sound") });
			_alarmSounds = alarmSounds;			
		}
		
		public Object getValueAt(int row, int col)
		{
			Pair entry = (Pair) get(row);
			
			switch (col)
			{
				case 0:
					return entry.first;
				case 1 :
					// An index outside the sound array throws ArrayIndexOutOfBoundsException.
					return _alarmSounds[((Integer)entry.second).intValue()];
			};
			
			// Any column other than 0 or 1 yields null.
			return null;
		}
		
		public void setValueAt(Object aValue, int row, int col)
		{
			// Non-String values and strings not found in the sound list are ignored, leaving the
			// stored index unchanged.
			if (aValue instanceof String)
			{
				String alarm = (String)aValue;

				Pair entry = (Pair) get(row);
				if (entry != null)
				{
					for (int i=0; i < _alarmSounds.length; i++)
					{
						if (alarm.equals(_alarmSounds[i]))
						{
							// Stores the index, not the string; with sounds {a, b, c}, choosing
							// "c" stores 2 and enables play, while choosing "a" stores 0 and
							// disables it.
							entry.second = i;
							_playButton.setEnabled(i != 0);
							return;
						}
					}
				}
			}
		}
		
		public boolean isCellEditable(int row, int col)
		{
			// Only the sound column is editable.
			return col == 1;
		}
	}

	//GEN-FIRST:event__alarmOptionsTable_nbTableEvent
	private void _alarmOptionsTable_nbTableEvent(NBTable.Event ev) {//GEN-HEADEREND:event__alarmOptionsTable_nbTableEvent
		// A value of -1 means no selection, which leaves enable false and disables play.
		int row = ev.getTable().getSelectedRow();
		boolean enable = false;
		if (row != -1)
		{
			Pair selRow = (Pair)_alarmOptions.get(row);
			// Index 0 counts as no sound to play.
			enable = ((Integer)selRow.second).intValue() != 0;
			
			if (ev.getType() == NBTable.Event.SELECT &&
				ev.getTable().getSelectedColumn() == 0)
			{
				// make this a single click instead of a double
				// click react.  This needs to be done. 
				DefaultCellEditor ce = (DefaultCellEditor)ev.getTable().getCellEditor();
				// A null editor means no cell was being edited.
				if (ce != null)
					ce.stopCellEditing();
				
				// Moves the selection to the sound column only if editing actually started there.
				if (ev.getTable().editCellAt(row,1))
					ev.getTable().changeSelection(row, 1, false, false);
			}
		}
		_playButton.setEnabled(enable);
	}
	
	//GEN-FIRST:event__playButton_actionPerformed
	private void _playButton_actionPerformed(ActionEvent ev) {//GEN-HEADEREND:event__playButton_actionPerformed
		// Does nothing when no row is selected or the selected row's index is 0.
		int row = _alarmOptionsTable.getSelectedRow();
		if (row != -1)
		{
			Pair selRow = (Pair)_alarmOptions.get(row);
			if (((Integer)selRow.second).intValue() != 0)
			{
				// The test index is stored on the enclosure before any requester is built, since
				// each TestAlarmRequester is given that enclosure.
				_enc.setStatusAlarmTest((Integer)selRow.second);
				
				// Without a mass-config dialog, the test goes only to this panel's host, on a
				// RequesterWorker.
				if (_massConfigDialog == null) {
                    RequesterWorker helper = new RequesterWorker(
                            new TestAlarmRequester(getHost(), _enc));	
                    helper.start();
                } else {

                    ArrayList allRequests = new ArrayList();

                    // Used to pass the _enc object to other host
                    ArrayList sourceData = _massConfigDialog.getActiveRaptors();
                    // Each active host gets its own TestAlarmRequester built for that host, all
                    // sharing this same enclosure object.
                    for ( int cnt =0; cnt < sourceData.size(); cnt++ ) {
                        MassConfigDataContainer data  = ( MassConfigDataContainer ) sourceData.get( cnt );
                        data.setWriteRequester( new TestAlarmRequester( data.getHost(), _enc ) );
                        allRequests.add( data );
                    }
                    
                    MassConfigPayload payload = new MassConfigPayload(allRequests );
                    // All per-host requests travel in one payload under the "doMassConfig"
                    // operation, with no single host passed.
                    MassConfigRequester job = new MassConfigRequester( null, payload,  "doMassConfig" ,  null );
                    
                    
                    RequesterWorker helper = new RequesterWorker(job);     
                    
                    helper.start();
                }
                
			}
		}
	}
	
}
