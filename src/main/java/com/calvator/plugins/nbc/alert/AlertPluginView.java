package com.calvator.plugins.nbc.alert;

import com.apc.isxc.util.TimeUtils;
import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.apc.varlib.model.security.Permission;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Plugin;
import com.calvator.gui.RequestJob;
import com.calvator.gui.SelectionEvent;
import com.calvator.gui.ViewHelpAction;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.BCPluginView;
import com.calvator.gui.nbc.DeviceSelectionEvent;
import com.calvator.model.alert.AlertEvent;
import com.calvator.model.alert.DeleteAlertEvent;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.request.nbc.alert.AlertsByDateRequester;
import com.calvator.request.nbc.alert.DatesRequester;
import com.calvator.util.EnabledDates;
import com.calvator.widgets.BoundedCalendarPanel;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.ProgressMonitorJobListener;
import com.calvator.widgets.TreeTable;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public class AlertPluginView
    extends BCPluginView implements EventChannelListener {

    //---------------------------------------------
    // Constructors
    //---------------------------------------------    
    public AlertPluginView( Plugin plugin ) {
        super( plugin, new BorderLayout() );
    }

    public void nbObjectsSelected( SelectionEvent ev ) {

        // Clear any previous devices
        DeviceSelectionEvent event = (DeviceSelectionEvent) ev;
        // Runs even for an empty selection, so selecting nothing leaves an empty view.
        clear();

        //----
        // Only handle non-empty selections
        //----
        if( !event.isEmpty() ) {

            // Reset the selected date
            _selectedDate = null;

            // Set our devices
            _devices = event.getSelectedDevices( true );

            // Grab the entire set
            _devicesInPool = event.getDevicesInDeviceGroups();
            _filteredDevices = event.getFilteredDevices();


            // Map devices for retrival 
            Map<String, Device> devicesInPoolMap = new HashMap<String, Device>();
            for( Device device : _devicesInPool ) {
                devicesInPoolMap.put( device.getId(), device );
            }

            // Make sure we add the pod's parent so the pod shows up in the table
            Set<Device> filteredDevices = new HashSet<Device>();
            // Keeps only pool devices that pass the filter, and adds each filtered pod's parent
            // bot so the pod has a parent row in the tree.
            for( Device device : _devicesInPool ) {
                if( _filteredDevices.contains( device ) ) {
                    if( !filteredDevices.contains( device ) ) {
                        filteredDevices.add( device );
                    }
                    if( device instanceof Pod ) {
                        // The parent lookup uses the unfiltered pool; if the bot is not in the
                        // pool this adds null to the set.
                        Bot bot = (Bot) devicesInPoolMap.get( ((Pod) device).getBotId() );
                        if( !filteredDevices.contains( bot ) ) {
                            filteredDevices.add( bot );
                        }
                    }
                }
            }
            _devicesInPool = filteredDevices;


            if( _devices.size() > 0 ) {

                // Get all the ids
                Collection<String> ids = DeviceUtils.getAccessibleIds( _devices );

                // Obtain our permissions
                BCApp app = (BCApp) BCApp.getInstance();
                // Calendar dates are loaded only with view-sensors permission; without it the
                // calendar stays empty.
                if( app.hasCurrentDGPluginPermission( getPlugin(),
                    new Permission[] { Permission.PERM_BOT_VIEW_SENSORS } ) ) {

                    // Create a job to load all calendar dates
                    RequestJob job = new RequestJob(
                        new DatesRequester( ids, Calendar.getInstance().getTimeZone().getID() ), this, this );
                    job.addJobListener( new ProgressMonitorJobListener( getProgressMonitor() ) );
                    job.start();
                }
            }
        }
    }

    /**
     * All widgets are built here and released in willBecomeInvisible, so fields are null while the
     * view is hidden.
     */
    public void willBecomeVisible() {
        ComponentFactory factory = ComponentFactory.getInstance();

        _table = new AlertTable();
        _deleteAlertAction = new DeleteAlertAction( this, _table );
        _viewAlertAction = new ViewAlertAction( this,_table );
        _viewHelpAction = new ViewHelpAction( this );
        _calendar = new BoundedCalendarPanel();
        _calendar.setDayGridBorder( null );
        _treeTableModel = new AlertTreeTableModel();
        _treeTable = new TreeTable( _treeTableModel );
        _treeTable.getTableHeader().setDefaultRenderer(
            new AlertTreeTableHeaderRenderer() );
        _treeTable.setDefaultRenderer( Object.class,
            new AlertTreeTableRenderer() );
        _treeTable.setTreeRenderer( new AlertTreeRenderer() );

        TableColumnModel colModel = _treeTable.getColumnModel();
        colModel.getColumn( 0 ).setMinWidth( 155 );
        colModel.getColumn( 1 ).setMaxWidth( 40 );
        colModel.getColumn( 2 ).setMaxWidth( 40 );

        JPanel left = new JPanel( new BorderLayout() );
        left.add( _calendar, BorderLayout.NORTH );
        left.add( factory.createBorderlessScrollPane( _treeTable ),
            BorderLayout.CENTER );

        // Add the delete button (admins only)
        ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGlue();
        // The delete button is only added for server admins, but the action is built for everyone
        // because the popup menu uses it.
        if( BCApp.hasPermission( Permission.PERM_NBC_SERVER_ADMIN ) ) {
            builder.addGridded( new NBButton( _deleteAlertAction ) );
            builder.addRelatedGap();
        }
        builder.addGridded( new NBButton( _viewAlertAction ) );
        builder.addRelatedGap();

        JPanel right = new JPanel( new BorderLayout( 0, 3 ) );
        right.setBorder( BorderFactory.createEmptyBorder( 0, 0, 3, 0 ) );
        right.add( factory.createBorderlessScrollPane( _table ), BorderLayout.CENTER );
        right.add( builder.getPanel(), BorderLayout.SOUTH );

        JSplitPane splitPane = new JSplitPane();
        splitPane.setBorder( null );
        splitPane.setDividerLocation( 250 );
        splitPane.setLeftComponent( left );
        splitPane.setRightComponent( right );
        add( splitPane, BorderLayout.CENTER );

        // Disable our actions
        _deleteAlertAction.setEnabled( false );
        _viewAlertAction.setEnabled( false );

        // Register listeners
        EventInitializer.addEventListeners( this );
        // Subscribes for alert and delete events, which are routed to the handleEventChannel
        // overloads.
        EventChannel.getInstance().subscribe( this, true );
    }

    public boolean willBecomeInvisible() {

        // Unregister listeners
        EventChannel.getInstance().unsubscribe( this );

        // Clear data
        if( _table != null ) {
            // clear() dereferences the table and model, so it is skipped when the view was never
            // built.
            clear();
        }

        // Free resources
        removeAll();
        _calendar = null;
        _deleteAlertAction = null;
        _devices = null;
        _devicesInPool = null;
        _filteredDevices = null;
        _selectedDate = null;
        _table = null;
        _treeSelection = null;
        _treeTable = null;
        _treeTableModel = null;
        _viewAlertAction = null;
        _viewHelpAction = null;

        return true;
    }

    private void clear() {
        _selectedDate = null;
        _treeSelection = null;
        _table.clear();
        _treeTableModel.clear();
    }

    public Device findAlertDeviceById( String id ) {
        return DeviceUtils.findDeviceById( _devicesInPool, id );
    }

    private void handleEventChannel( AlertEvent ev ) {
        // Alerts arriving before any device selection only change nothing.
        if( _devices == null ) {
            return;
        }

        // See if the date is highlighted
        Alert alert = ev.getAlert();
        Date startTime = new Date( alert.getStartTimeInMillis() );
        if( !_calendar.isEnabled( startTime ) ) {
            _calendar.setEnabled( startTime, true );
        }

        // See if we need to update the table
        if( _selectedDate != null ) {
            long time = _selectedDate.getTime();

            // Add the alert to the tree and table
            long start = TimeUtils.roundToLastMidnight( startTime );
            long resolve = TimeUtils.roundToNextMidnight(
                alert.getResolveTimeInMillis() );
            // The selected day is shown when it falls between the alert's start midnight and the
            // midnight after it resolved; unresolved alerts match any day from their start on.
            if( start <= time &&
                (time <= resolve || !alert.isResolved()) ) {

                // Find the device to which this alert applies.
                Device device = DeviceUtils.findDeviceById(
                    _devices, alert.getDeviceId() );

                // If the alert is already listed, then just update it.
                if( device != null ) {
                    // An existing device node is updated in place; if the table shows that node or
                    // its parent, the row is refreshed.
                    AlertTreeNode node = _treeTableModel.findNode( device );
                    if( node != null ) {
                        node.add( alert );
                        _treeTableModel.nodeChanged( (AlertTreeNode) node.getParent() );
                        if( _treeTable.isSelected( node ) || 
                            _treeTable.isSelected( (AlertTreeNode) node.getParent() ) ) {
                            _table.update( alert );
                        }
                    }

                    // If this is a new alert, add it to the tree and table.
                    if( ev.isNew() ) {
                        _treeTableModel.add( _devices, alert );

                        // Add to the table too if the device is currently selected
                        node = _treeTableModel.findNode( device );
                        if( _treeTable.isSelected( node ) ||
                            _treeTable.isSelected( (AlertTreeNode) node.getParent() ) ) {
                            _table.add( device, alert );
                        }
                    }
                }
            }
        }
    }

    private void handleEventChannel( DeleteAlertEvent ev ) {

        // Remove the alerts from the table and tree
        _table.delete( ev.getGuids() );
        _treeTableModel.delete( ev.getGuids() );
        if( _treeTableModel.isEmpty() ) {
            // When the last listed alert goes, the selected day is disabled and the calendar moves
            // to the latest enabled day.
            _calendar.setEnabled( _selectedDate, false );
            _calendar.setHighestDay();
        }
    }

    //---------------------------------------------
    // DatesRequester handling
    //---------------------------------------------
    public void handleRequest( RequestJob requestJob, DatesRequester req ) {

        // Ignore calendar events
        _ignoreCalenderEvent = true;

        // Clear the data
        _calendar.clearAll();

        // Add all enabled dates
        for( EnabledDates date : req.getDates() ) {
            _calendar.addBounds( date );
        }

        // Stop ignoring - we are now manually setting the day
        _ignoreCalenderEvent = false;

        // Pick the highest day
        _calendar.setHighestDay();
    }

    //---------------------------------------------
    // AlertsByDateRequester handling
    //---------------------------------------------
    public void handleRequest( RequestJob requestJob, AlertsByDateRequester req ) {
        // The pool captured when the request was made; a null pool means the response is dropped.
        Collection<Device> devicesInPool = (Collection<Device>) requestJob.getUserObject();
        Collection<Alert> alerts = req.getAlerts();

        // Update our model
        if( devicesInPool != null ) {

            // If we have no alerts - clear the list
            if( alerts.size() == 0 ) {
                clear();
            } else {

                // Update tree model - see if we should restore
                _treeTableModel.setAlerts( devicesInPool, alerts );
                _treeTable.expandAll();

                // Check for selections
                if( _treeSelection != null ) {

                    // Since if we cleared the table - our tree path references
                    // will be bad - we need to fix these relations
                    TreePath[] paths = new TreePath[ _treeSelection.length ];
                    for( int i = 0; i < _treeSelection.length; i++ ) {

                        // Find the path for the former selection
                        AlertTreeNode oldNode = (AlertTreeNode) _treeSelection[i].getLastPathComponent();
                        AlertTreeNode newNode = _treeTableModel.findNode( oldNode.getDevice() );
                        if( newNode != null ) {
                            paths[i] = new TreePath( _treeTableModel.getPathToRoot( newNode ) );
                        }
                    }

                    // Make the selection
                    _treeTable.getTree().setSelectionPaths( paths );
                }
            }
        }
    }

    private void _calendar_actionPerformed( ActionEvent ev ) {

        // Return if the calendar event is ignored.
        if( _ignoreCalenderEvent ) {
            return;
        }

        // Update the AlertList to contain alerts from the selected date.
        Date date = _calendar.getDate();
        if( date == null ) {
            return;
        }

        // Return if the selected date has not changed.
        if( _selectedDate != null &&
            TimeUtils.equalsYMD( _selectedDate, date ) ) {
            return;
        }

        // Update the selected date
        _selectedDate = date;

        Collection<String> ids = DeviceUtils.getAccessibleIds( _devices );

        // Make the request
        RequestJob job = new RequestJob( new AlertsByDateRequester( ids,
            TimeUtils.roundToLastMidnight( date ),
            TimeUtils.roundToNextMidnight( date ) ), this, this );
        job.addJobListener(
            new ProgressMonitorJobListener( getProgressMonitor() ) );
        job.setUserObject( _devicesInPool );
        job.start();
    }

    // Handles table selection, popup and activation events.
    private void _table_nbTableEvent( NBTable.Event ev ) {

        int type = ev.getType();
        // Event types: 0 popup, 1 selection, 2 nothing selected, 3 activation.
        if( type == NBTable.Event.SELECT ) {

            /*
             * Enable delete and view alert actions if there is a selected
             * alert which is not an unresolved alert.
             */
            _deleteAlertAction.setEnabled( !_table.isUnresolvedAlertSelected() &&
                BCApp.hasPermission( Permission.PERM_NBC_SERVER_ADMIN ) );

            // Only allow the view action for single selections
            _viewAlertAction.setEnabled( _table.getSelectedRowCount() == 1 );
        } else if( type == NBTable.Event.NOSELECT ) {

            // Nothing is selected.
            _deleteAlertAction.setEnabled( false );
            _viewAlertAction.setEnabled( false );
        } else if( type == NBTable.Event.POPUP ) {
            
            // Pop up menu on the selected item.
            int row = ev.getRow();
            NBPopupMenu popup = new NBPopupMenu();

            // Add the help action
            popup.add( new NBMenuItem( _viewHelpAction, 5 ) );

            // If a row is selected add the view and/or delete option.
            if( row != -1 ) {

                // If the row is not selected, then select it.
                if( _table.getSelectedRowCount() <= 1 ) {
                    _table.setRowSelectionInterval( row, row );
                }

                // Add the view action
                popup.add( new NBMenuItem( _viewAlertAction, 0 ) );

                // Add the delete action
                popup.add( new NBMenuItem( _deleteAlertAction, 1 ) );
            }

            // Pop up the table menu
            _table.showPopupMenu( popup, ev.getX(), ev.getY() );

        } else if( type == NBTable.Event.OPEN ) {

            // Fire event to display the alert.
            _viewAlertAction.fireActionEvent( this );
        }
    }

    private void _treeTable_treeTableEvent( TreeTable.Event ev ) {

        // Clear the table if the selection has changed
        int type = ev.getType();
        // Type 2 clears the table and type 1 reloads it from the tree selection.
        if( type == TreeTable.Event.NOSELECT ) {
            _table.clear();
        } else if( type == TreeTable.Event.SELECT ) {

            // Load all the alerts
            loadAlerts();
        }
    }

    private void loadAlerts() {

        // Get all selected paths
        TreePath[] paths = _treeTable.getSelectionPaths();

        // Find all alerts
        Set<Device> devices = new HashSet<Device>( paths.length );
        Collection<Alert> alerts = new ArrayList<Alert>();
        for( int i = 0; i < paths.length; i++ ) {

            // Get the node
            AlertTreeNode node = (AlertTreeNode) paths[i].getLastPathComponent();

            // If we find a top level node then show all alerts for
            // it's children
            if( node.getLevel() == 1 ) {

                // Add the top level device
                if( devices.add( node.getDevice() ) ) {
                    alerts.addAll( node.getAlerts() );
                }

                // Make sure we get all children too (we want show top level alerts
                // if they have children)
                for( int j = 0; j < node.getChildCount(); j++ ) {
                    AlertTreeNode child = (AlertTreeNode) node.getChildAt( j );
                    devices.add( child.getDevice() );
                    alerts.addAll( child.getAlerts() );
                }
            }

            // Add ourself to the list
            if( !devices.contains( node.getDevice() ) ) {
                devices.add( node.getDevice() );
                alerts.addAll( node.getAlerts() );
            }
        }

        // Set the alerts for the table
        _table.setAlertList( devices, alerts );

        // Store the selection
        _treeSelection = paths;
    }

    //---------------------------------------------
    // Attributes
    //---------------------------------------------
    private AlertTable _table;
    private TreeTable _treeTable;
    private AlertTreeTableModel _treeTableModel;
    private BoundedCalendarPanel _calendar;
    private Date _selectedDate;
    private DeleteAlertAction _deleteAlertAction;
    private ViewAlertAction _viewAlertAction;
    private ViewHelpAction _viewHelpAction;
    private TreePath[] _treeSelection;
    private boolean _ignoreCalenderEvent;
    private Collection<Device> _devices;
    private Set<Device> _devicesInPool;
    private Set<Device> _filteredDevices;
}
