package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SensorHistory;
import com.calvator.gui.av.EnclosureEvent;
import com.calvator.gui.av.EnclosureListRenderer;
import com.calvator.gui.av.SensorListRenderer;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.DockedEnclosureRequester;
import com.calvator.request.Requester;
import com.calvator.request.SensorHistoryListRequester;
import com.calvator.util.Disposable;
import com.calvator.util.ExportTableAction;
import com.calvator.util.Preferences;
import com.calvator.util.PreferencesMap;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBList;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBSortedTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

/**
 * Panel for picking enclosures, sensors and a start time for a history query. It reloads the
 * sensor list through background requests and tells its listeners when a query should run.
 */
class HistoryControlPanel extends JPanel implements Disposable, EventChannelListener, RequesterWorker.Listener2 
{
	//=============   Public inner classes ===================
    public static interface Listener extends EventListener
    {
		public void historyControlPanelEvent(Event ev);
    }

    /**
     * isError marks whether the notification reports a failure. This class only ever sends false.
     */
    public static class Event extends EventObject
    {
		public Event( Object src, boolean isError ) {
			super(src);
			_isError = isError;
		}

		public boolean isError() {return _isError;}

		private boolean	_isError;
    }

    //============  Static data ===================
    private static final String PREF_START = "history.start";
	private static final String PREF_ENCLOSURE = "history.pod";	
	private static final String PREF_SENSOR = "history.sensor";	
	
	//============ Private data ===================
    private Host 	_host;
	private NBList _podsList;
	private NBListModel _podsListModel;
	private JScrollPane _podsListScroll;
	private NBList _sensorList;
	private NBListModel _sensorListModel;
	private JScrollPane _sensorListScroll;
    private NBComboBox _start = new NBComboBox();
    private NBButton _runRequestButton;
	private NBButton _exportButton;
	private NBSortedTable _resultTable;

	/**
	 * While true, list and combo callbacks return early, so selections made in code do not start
	 * more reloads. The load and handle methods set it, and it is cleared once the sensor list
	 * has been settled, a request fails, or no enclosure is selected.
	 */
	private boolean	_ignoreComboEvents;
 
    private PreferencesMap _botPrefs;

	private boolean		_isRunningReq;
 
	/**
	 * Set when load() comes with a sensor id. The next handleSensorEvent that finds history sends
	 * one event and then clears it, so the query runs without a button press.
	 */
	private boolean   _sensorSelectedEvent;
 
    public HistoryControlPanel() 
	{
		// Uses a null layout here, and buildPanel later installs a BorderLayout.
		super(null);

        _podsList = new NBList( new NBListModel() );
		_podsList.setVisibleRowCount(4);	// TODO:  compute this based on sensor 
		_podsList.setFixedCellHeight(19);   // make nice & tall to match scroll delta
		_podsListModel = (NBListModel)_podsList.getModel();
        _podsListScroll = new JScrollPane(_podsList);
        _podsListScroll.getVerticalScrollBar().setUnitIncrement(19);  // behave similar to tree
        _podsList.setCellRenderer(new EnclosureListRenderer());

		_sensorList = new NBList( new NBListModel() );
		_sensorList.setVisibleRowCount(5);	// TODO:  compute this based on sensor 
		_sensorList.setFixedCellHeight(19);   // make nice & tall to match scroll delta
		_sensorListModel = (NBListModel)_sensorList.getModel();
        _sensorListScroll = new JScrollPane(_sensorList);
        _sensorListScroll.getVerticalScrollBar().setUnitIncrement(19);  // behave similar to tree

        _runRequestButton = new NBButton(NLS.getString("plugin.history.run"));
        _runRequestButton.setEnabled(false);

        _exportButton = new NBButton(NLS.getString("plugin.history.export"));
        _exportButton.setEnabled(false);

		_sensorList.setCellRenderer( new SensorListRenderer() );
		
		// Wires the private _name_event methods below as listeners. Those methods have no callers
		// in this file.
		EventInitializer.addEventListeners( this );		
		
        // listen to the event channel
        EventChannel.getInstance().subscribe(this, true );   
    }

    public void addHistoryControlPanelListener(Listener l) {
        listenerList.add(Listener.class, l);
    }

    public void removeHistoryControlPanelListener(Listener l) {
        listenerList.remove(Listener.class, l);
    }


	public boolean isRunningRequest()
	{
	    return _isRunningReq;
	}

	public Object[] getSelectedEnclosures()
	{
        return _podsList.getSelectedValues();
    }
	
	public Object[] getSelectedSensors()
	{
		// Only return values whose HistoryTime is > 0
		ArrayList<NbSensor> sensor_list = new ArrayList<NbSensor>();
		// Sensors with a history time of zero or less are left out, so the result can be shorter
		// than the selection, or empty.
		for( int i=0; i<_sensorList.getSelectedValues().length; i++ )
		{
			NbSensor sensor = (NbSensor)_sensorList.getSelectedValues()[i];
			if( sensor.getHistoryTime() > 0 )
			{
				sensor_list.add(sensor);
			}		
		}
		return sensor_list.toArray();
    }

    /** @return the selected start time from the start combo box */
    public long getStartTime()
	{
        Object item = _start.getSelectedItem();
        if (item instanceof SensorHistory) {
            return ((SensorHistory)item).getMilliSeconds();
        }
       // Returns 0 when nothing is selected, or when the combo was emptied because no sensor has
       // history.
       return 0;
    }


	/** Load the enclosure and sensor list */
    public void load( Host host, NbEnclosure[] encs, PreferencesMap botPrefs,
			String encId, String sensorId ) {
			
		_host = host;
        _botPrefs = botPrefs;

		// Stays true through the whole reload. handleSensorEvent, an empty sensor or enclosure
		// selection, or a failed request clears it later.
		_ignoreComboEvents = true;
		
		// handle alert (jump to history)
		if( encId != null )
		{
			// set preferences for this bot
            List enc_id_list = new ArrayList();
            enc_id_list.add(encId);
			// Stores the jump target under the same keys that PREF_ENCLOSURE and PREF_SENSOR name,
			// so the preference lookups below pick it up as the saved selection.
			botPrefs.putList( "history.pod", enc_id_list );
			
			if( sensorId != null )
			{
				List sensor_id_list = new ArrayList();
				sensor_id_list.add(sensorId);
				botPrefs.putList( "history.sensor", sensor_id_list );
				_sensorSelectedEvent = true;
			}
		}			

		// get the enclosure list from the preferences of this bot
		List pref_enc_list;
		// If the enclosure preference cannot be read, nothing is preselected and the first
		// enclosure is used.
		try {
			pref_enc_list = _botPrefs.getList(PREF_ENCLOSURE);
        } catch( Exception e ) {
        	pref_enc_list = new ArrayList();
        }

		ArrayList<Integer> selection_list = new ArrayList<Integer>();
		
		_podsListModel.clear();
		List<NbEnclosure> enc_list = Arrays.asList(encs);
		// Arrays.asList is backed by the encs array, so this sort also reorders the caller's
		// array.
		Collections.sort( enc_list );
		for( int i = 0; i < enc_list.size(); i++ ) 
		{
			_podsListModel.add(enc_list.get(i));

			// set the searchable pod prefs if they exist
			if( pref_enc_list.contains(enc_list.get(i).getId()) )
			{
				selection_list.add( new Integer(i) );
			}
		}

		// select enclosures
		if( selection_list.size() > 0 ) 
		{		
			int[] indicies = new int[selection_list.size()];
			for( int i=0; i<indicies.length; i++ )
			indicies[i]=selection_list.get(i).intValue();
			_podsList.setSelectedIndices( indicies );
			// Scrolls the first selected row into view using 17 pixels per row, not the 19-pixel
			// cell height, so the offset falls short further down the list. For example, index 10
			// scrolls to y=170 while the row actually sits at 190.
			_podsListScroll.getViewport().setViewPosition(new Point(0,(17 * _podsList.getSelectedIndices()[0] )));
		}

		else 
        {
			// With no saved enclosures the first one is selected. On an empty list this selects
			// nothing and no request is made.
			_podsList.setSelectedIndex(0);
		}
        handlePodEvent();
    }


    /** Save the selections and release the panel */
    public void dispose() {
        saveEnclosureAndSensorPrefs();

        // de-register from the event channel
        EventChannel.getInstance().unsubscribe(this);
        removeAll();
        super.removeAll();
    }


	/******************** Private methods *******************/

	private void handlePodEvent() 
	{
		_ignoreComboEvents = true;
        
		GuiUtils.setBusy(this,true);

        _sensorListModel.clear();
		_runRequestButton.setEnabled(false);

		// are any enclosures selected?
        Object[] vals = getSelectedEnclosures();
		if( vals.length > 0 ) 
		{
			Requester req = null;			
			String[] enc_ids = new String[vals.length];
			for( int i =0; i < vals.length; i++)
			{
				if( vals[i] instanceof NbEnclosure )
					{enc_ids[i] = ((NbEnclosure)vals[i]).getId();}
			}
			// A single base enclosure first needs its docked enclosures looked up. Any other
			// selection goes straight to the sensor list request.
			if( enc_ids.length == 1 )
			{
				if( ( vals[0] instanceof NbEnclosure ) && 
					( ((NbEnclosure)vals[0]).isBaseEnclosure() ) )
					{req = new DockedEnclosureRequester(_host, enc_ids[0]);}
				else
					{req = new SensorHistoryListRequester(_host, enc_ids);}
			}
			else
				{req = new SensorHistoryListRequester(_host, enc_ids);}

			runRequest( req );
			// Busy is cleared as soon as the worker starts, not when the request finishes.
			GuiUtils.setBusy(this,false);
		}
		else
		{
			_ignoreComboEvents = false;
			GuiUtils.setBusy(this,false);
		}
	}
	
	private void handleSetEvent()
	{
		_ignoreComboEvents = true;		
		GuiUtils.setBusy(this,true);

		// get the sensor list from the preferences of this bot
		List sensor_list = _botPrefs.getList(PREF_SENSOR);

		ArrayList<Integer> selection_list = new ArrayList<Integer>();
		
		// Preferred sensors are reselected by id. With no match the first sensor is selected
		// instead.
		if( _sensorListModel.getSize() > 0 ) 
		{
			for( int i = 0; i < _sensorListModel.getSize(); i++ )
			{
				NbSensor sensor = (NbSensor)_sensorListModel.get(i);

				// set the searchable sensor prefs if they exist
				if( sensor_list.contains(sensor.getId()) )
				{
					selection_list.add( new Integer(i) );
				}
			}
			
			// select sensors
			int[] indicies = new int[selection_list.size()];
			for( int i=0; i<indicies.length; i++ )
				{indicies[i]=selection_list.get(i).intValue();}
			
			if( selection_list.size() > 0 ) 
			{		
				_sensorList.setSelectedIndices( indicies );
				_sensorListScroll.getViewport().setViewPosition(new Point(0,(17 * _sensorList.getSelectedIndices()[0] )));
			}
			else 
			{	
				_sensorList.setSelectedIndex(0);
			}				
			handleSensorEvent();
		}
		else {	
			_runRequestButton.setEnabled( false );           
			_ignoreComboEvents = false;
		}
		GuiUtils.setBusy(this,false);
	}	

    private void handleSensorEvent()
	{
		_ignoreComboEvents = true; 
		GuiUtils.setBusy(this,true);

		if( _sensorListModel.size() < 1 )
		{
			_runRequestButton.setEnabled(false);
			_ignoreComboEvents = false;
			return;
		}

        // The combo range follows the longest history among the selected sensors, each capped at
        // its sensor's maximum.
        int history = 0;
		
		int tmp_hist;
		for( int i=0; i<_sensorList.getSelectedValues().length; i++ )
		{
			NbSensor sensor = (NbSensor)_sensorList.getSelectedValues()[i];
			tmp_hist = 0;
			if( sensor != null )
				{tmp_hist = Math.min(sensor.getHistoryTime(), sensor.getMaxHistoryTime());}
			if( tmp_hist > history )
				{history = tmp_hist;}
		}

        if (history > 0) 
		{
			SensorHistory[] times = SensorHistory.getValues(history);

			// temporarily save time so we don't lose the current startTime
			int startIndex = _start.getSelectedIndex();
			            
			setComboBoxHistoryItems(_start, times);

			// may have lost selection if time became higher than current max for enclosure
			setComboBoxSelection(startIndex);

			if (_sensorSelectedEvent) {
				notifyListeners(new Event(this, false));
				_sensorSelectedEvent = false;
			}
        }
		else
            setComboBoxHistoryItems(_start, null);

        _start.setEnabled(history > 0);
		
		// Run is only enabled when at least one selected sensor has history.
		_runRequestButton.setEnabled(_start.isEnabled());

		_ignoreComboEvents = false;
		GuiUtils.setBusy(this,false);
    }

    private void setComboBoxHistoryItems(NBComboBox combo, SensorHistory[] times)
	{
    	combo.removeAllItems();
    	if (times == null)
    	    return;

		// The last entry is treated as the largest time. Entries are added until that value is
		// reached, and the entry equal to it is added only to the _start combo.
		int maxHistory = times[times.length-1].getSeconds();
		for(int i=0; i<times.length; i++)
		{
			SensorHistory history = times[i];
			int secs = history.getSeconds();
			if(secs < maxHistory)
				combo.addItem(history);
			else if(secs == maxHistory && combo == _start)
			{
				// special case for start - we will allow them to see a start
				// time that corresponds to an empty table
				combo.addItem(times[i]);
				return;
			}
		}
    }

    /** Set history combo box selection to the startu-up value */
    private void setComboBoxSelection(int start)
    {
		Preferences prefs = Preferences.getInstance();
    	// Falls back to the stored PREF_START index only when the combo had no selection.
    	if(start == -1)
    		// get the start position from the preferences
    		start = prefs.getInt(PREF_START, -1);
    	
    	// default if no index selection is available
    	if(start < 0)
    	{   	
			// default to one hour
    		for(int i=0; i < _start.getItemCount(); i++)
            {
                SensorHistory history = (SensorHistory)_start.getItemAt(i);
                if (history.getSeconds()==3600)
                {
                    _start.setSelectedIndex(i);
                    break;
                }
            }
          	// if that failed to produce a selection, default to max
          	if(_start.getSelectedIndex() == 0)
				_start.setSelectedIndex(_start.getItemCount()-1);
    	}
    	else
    	{
    		// make sure start will show up in the list of values
    		if( start >= _start.getItemCount() )
    			_start.setSelectedIndex(_start.getItemCount()-1);
    		else
    			_start.setSelectedIndex(start);
    	}
    }

	private void buildPanel() 
	{
		// Called again after each sensor load and after errors, so the old contents are removed
		// before rebuilding.
		removeAll();
		
		FormPanel podsensorPanel = new FormPanel();
		podsensorPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.av.pods")), _podsListScroll, true, true);
		podsensorPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.history.sensors")), _sensorListScroll, true, true);
		
        FormPanel runPanel = new FormPanel();
        runPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("plugin.history.start")), _start, true);
		runPanel.addRow(32);
        runPanel.addRow("",_runRequestButton,true);
		runPanel.addRow("",_exportButton,true);

		setLayout(new BorderLayout());
        setBorder( BorderFactory.createEtchedBorder() );
				
		JPanel insetPanel = new JPanel(new BorderLayout(0,3));
		insetPanel.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
		insetPanel.add(podsensorPanel, BorderLayout.WEST);
		insetPanel.add(runPanel, BorderLayout.CENTER);			
		add(insetPanel, BorderLayout.WEST);
				
		this.revalidate();
	}

    // Run a request in a thread
    private void runRequest(Requester req)
    {
		// Cleared in requestFinished. The worker reports back to this panel as its Listener2.
		_isRunningReq = true;
        new RequesterWorker(this, req, this).start();
    }

	private void handleDockedRequest( DockedEnclosureRequester req )
	{
		SensorHistoryListRequester sensorReq = new SensorHistoryListRequester(_host);
		NbEnclosure[] encs = (NbEnclosure[])req.getVariableArray( NbEnclosure.class );		

		// The base enclosure is queried together with every docked enclosure found for it.
		sensorReq.addEnclosure("nbBaseEnclosure");
		for( int i=0; i < encs.length; i++ )
			{sensorReq.addEnclosure( encs[i].getId() );}
		
		// Chains a second request. Its result comes back through requestFinished into
		// handleSensorRequest.
		runRequest( sensorReq );   
	}

    private void handleSensorRequest( SensorHistoryListRequester req )
    {
		GuiUtils.setBusy(this,true);
		
        // Sorting in place relies on the list returned by the requester being modifiable.
        List podSensors = req.getVariableList(NbSensor.class);
		Collections.sort( podSensors );
		_sensorListModel.clear();
		_sensorListModel.addAll( podSensors );

		// select the sensors for the selected enclosures
		if( podSensors.size() > 0 )
		{
			handleSetEvent();
		}
		else
		{
			_runRequestButton.setEnabled(false);
			_ignoreComboEvents = false;
		}
		// Built only after the first sensor load, so the panel stays empty until a request
		// succeeds.
		buildPanel();
		GuiUtils.setBusy(this,false);
    }
	
    // notify our listeners
    private void notifyListeners(Event ev) 
	{
        Object[] listeners = listenerList.getListenerList();
        
        // The EventListenerList array holds class/listener pairs. Walking it backwards calls the
        // most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == Listener.class) {
                ((Listener)listeners[i + 1]).historyControlPanelEvent(ev);
            }
        }
    }

    // save the selected enclosure and the selected sensor to the bot preferences
	private void saveEnclosureAndSensorPrefs()
	{
		if (_botPrefs != null)
        {
			// reset enclosure and sensor strings
            _botPrefs.remove(PREF_ENCLOSURE);
            _botPrefs.remove(PREF_SENSOR);
			
			if(_podsList != null)
			{
				Object[] vals = _podsList.getSelectedValues();
			
				NbEnclosure enc;
				List enc_entries = new ArrayList();
				
				// rebuild enclosure list
				for( int i =0; i<vals.length; i++)
				{
					if( vals[i] instanceof NbEnclosure )
					{
						enc = (NbEnclosure)vals[i];
						
						enc_entries.add(enc.getId());
					}
				}
				_botPrefs.putList(PREF_ENCLOSURE, enc_entries);
			}

			if(_sensorList != null)
			{
				Object[] vals = _sensorList.getSelectedValues();
				
				NbSensor sensor;
				List sensor_entries = new ArrayList();
				
				//rebuild sensor list
				for( int i=0; i<vals.length; i++ )
				{
					if( vals[i] instanceof NbSensor )
					{
						sensor = (NbSensor)vals[i];
						
						sensor_entries.add(sensor.getId());
					}
				}						
				_botPrefs.putList(PREF_SENSOR, sensor_entries);
			}
		}
	}

    public void enableExport(boolean val)
    {
        _exportButton.setEnabled(val);
    }

    public void enableRunHistory(boolean val)
    {
        _runRequestButton.setEnabled( val );
    }

	public void setResultTable( NBSortedTable table )
	{
		_resultTable = table;
	}
	
	/** Interface EventChannelListener */
	private void handleEventChannel(EnclosureEvent ev)
	{
		if( !(ev.getSource() instanceof NbEnclosure) )
			return;

		int type = ev.getType();		
		NbEnclosure enc = (NbEnclosure)ev.getSource();

		// 0 = delete, 2 = add, 1 = modify
		if( type == EnclosureEvent.TYPE_DELETE )
			_podsListModel.remove( enc );
		else if( type == EnclosureEvent.TYPE_ADD )
		{
			boolean added=false;
			NbEnclosure tmp;

			for( int i=0; i<_podsListModel.getSize(); i++ )
			{
				tmp = (NbEnclosure)_podsListModel.get(i);

				// An add that matches an existing entry by compareTo replaces it, which avoids
				// duplicate rows.
				if( enc.compareTo(tmp) == 0 )
				{
					_podsListModel.set(i, enc);
					added = true;
					break;
				}
			}
			if( !added )
    			_podsListModel.add( enc );
		}
		else if( type == EnclosureEvent.TYPE_UPDATE )
		{
			// traverse list and replace the old entry with the new one
			NbEnclosure tmp;
			for( int i=0; i<_podsListModel.getSize(); i++ )
			{
				tmp = (NbEnclosure)_podsListModel.get(i);
				
				// Modify matches by equals instead and is ignored when no entry matches.
				if( enc.equals(tmp) )
				{
					_podsListModel.set(i, enc);
					break;
				}
			}
		}
	}

	/** Interface RequesterWorker.Listener2 */
	public void requestFinished(RequesterWorker.Event ev)
	{
		_isRunningReq = false;

		// On an interruption or a reported error, the combo events are accepted again and the
		// buttons keep their current state.
		if ( ev.isInterrupted()
			|| RequesterErrorHandler.error(ev, "plugin.history.error.load"))
		{
			// if an error occurred rebuild the panel
			_ignoreComboEvents = false;
			buildPanel();
			return;
		}

        Requester req = ev.getRequester();
        if (req instanceof SensorHistoryListRequester)
			handleSensorRequest((SensorHistoryListRequester)req);
		else if( req instanceof DockedEnclosureRequester )
			handleDockedRequest( (DockedEnclosureRequester)req );
    }


	/******************** Event callbacks *******************/

	private void _pods_itemStateChanged(ItemEvent ev) 
	{
		if(_ignoreComboEvents || ev.getStateChange() != ItemEvent.SELECTED )
			return;

		handlePodEvent();
   }

	private void _podsList_itemStateChanged(ItemEvent ev)
	{
		Object item = ev.getItem();
	}

	private void _podsList_actionPerformed(ActionEvent ev)
	{
		Object source = ev.getSource();
	}

	private void _podsList_valueChanged(ListSelectionEvent ev)
	{
		// Only the final selection is acted on, not the intermediate events during a drag.
		if(ev.getValueIsAdjusting())
			return;
	
		if(!_ignoreComboEvents)
		{
			// this handles the case that selection was delayed until mouse was released
   			if( _podsList.getSelectedIndex() < 0 && !_podsListModel.isEmpty() )
	  			_podsList.setSelectedIndex(0); 
			
			handlePodEvent();
		}
	}
	
	private void _sets_actionPerformed(ActionEvent ev)
	{
		if(_ignoreComboEvents)
			return;

		handleSetEvent();
	}
	
	private void _sensorList_actionPerformed(ActionEvent ev)
	{
		if(_ignoreComboEvents)
			return;

		handleSensorEvent();
	}

	private void _sensorList_valueChanged(ListSelectionEvent ev)
	{
		// Only the final selection is acted on, not the intermediate events during a drag.
		if(!_ignoreComboEvents && !ev.getValueIsAdjusting())
		{
			// this handles the case that selection was delayed until mouse was released
	   		if( _sensorList.getSelectedIndex() < 0 && !_sensorListModel.isEmpty() )
	  			_sensorList.setSelectedIndex(0); 
			handleSensorEvent();
		}
	}



	private void _runRequestButton_actionPerformed(ActionEvent ev) 
	{
		// notify the panel owner that we are ready to run the request
		notifyListeners( new Event(this, false) );
    }


	private void _exportButton_actionPerformed(ActionEvent ev) 
	{
        // With history, the table will always be exporting the values held in _resultTable
        // because only one return is given by all the requests and all times are rolled into 
        // the sorted table.
        
        if (_resultTable != null && _resultTable.getModel().getRowCount() > 0 )
		{        	
			ExportTableAction export_action;
			export_action = new ExportTableAction( ev, _resultTable );            
			export_action.execute();
        }
		else
		{
			AlertDialog.error( (Component)ev.getSource(), NLS.getString("plugin.history.noExportData" ));
		}
	}
}
