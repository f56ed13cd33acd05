/*
 * Shows the sensor readings of one bot and its pods in a sorted table, with rows above it for last
 * contact, location and worst severity, and a combo box for filtering by sensor set. Nothing loads
 * until start(), which subscribes to the event channel and requests the sensor sets. The sets
 * result fills the combo and calls reload(), which requests the sensors. The sensors result
 * rebuilds the table and arms a one-shot timer that calls reload() again, so polling continues for
 * as long as results keep arriving. Alert, sensor and device events for the shown devices trigger
 * reloads or label updates, and removeNotify() ends both the subscription and the polling.
 */
package com.calvator.plugins.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Location;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;
import com.apc.varlib.model.security.Permission;
import com.apc.varlib.model.sensors.Sensor;
import com.apc.varlib.model.sensors.SensorSet;
import com.apc.varlib.model.sensors.TwoStateOutputSensor;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.gui.nbc.UnitsCache;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.alert.AlertEvent;
import com.calvator.model.common.PersistentUtils;
import com.calvator.model.devices.DeviceEvent;
import com.calvator.model.sensors.SensorEvent;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.sensor.GetSensorSetsRequester;
import com.calvator.request.nbc.sensor.GetSensorsRequester;
import com.calvator.widgets.ComponentBarFactory;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBPopupMenu;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.TableUtils;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;

public class ViewSensorsPanel
  extends JPanel
  implements EventChannelListener
{
  /**
   * Sensor-set filter; once any sets are loaded, its first entry is always the catch-all
   * AllSensorSet, followed by the sorted sets.
   */
  private JComboBox _sets;
  private JPanel _setsPanel;
  private NBListModel _setsModel;
  private NBSortedTable _table;
  private NBSortedTableModel _model;
  /**
   * One-shot timer restarted only after each sensor result, so the next poll comes 30 s after the
   * previous answer arrives, not at a fixed rate.
   */
  private Timer _sensorTimer;
  private JTabbedPane _tabs;
  private JLabel _lastContact;
  /**
   * Stays null until the first sensor result; updateSensorTable does nothing while it is null.
   */
  private Collection<Sensor> _sensors;
  private JLabel _severity;  
  private Host _host;
  /**
   * May be null; then there is no last-contact row, and the output popup falls back to _host.
   */
  private Bot _bot;
  private Collection<Device> _devices;
  private Device _device;

  /**
   * Only builds the layout and the static labels; loading starts when start() is called.
   */
  public ViewSensorsPanel( Host host, Bot bot, Collection<Device> devices )
  {
    super( new BorderLayout(0, 10) );
    
    _host = host;
    _bot = bot;
    _devices = devices;
    _table = new SensorTable( new ViewSensorTableModel() );
    _model = _table.getSortedModel();
    
    _lastContact = new JLabel();
    _severity = new JLabel(Severity.NONE.toString());

    _table.setSelectRowOnPopup( true );
        
    _setsPanel = new JPanel( new BorderLayout(5, 0) );
    
    _setsModel = new NBListModel();
    _sets = new JComboBox( new NBComboBoxModel(_setsModel) );
    
    FormPanel statusPanel = new FormPanel();
    if (bot != null) {
      updateLastContactLabel(bot);
      statusPanel.addRow( NLS.tr("plugin.viewSensors.lastPost"), _lastContact );
    }

    addLocationData(statusPanel);
    // Severity is computed once here from the devices' current state; device events refresh it
    // later.
    updateSeverity();
    statusPanel.addRow( NLS.tr("plugin.viewSensors.severity"), _severity );
    
    // 30000 ms gives a 30-second delay between a sensor result and the next reload.
    _sensorTimer = new Timer( 30000, new ReloadHandler() );
    _sensorTimer.setRepeats( false );
    
    _setsPanel.setBorder( BorderFactory.createEmptyBorder(6, 1, 0, 0) );
    _setsPanel.setVisible( false );
    _setsPanel.add( ComponentBarFactory.buildLeftAlignedBar(new JLabel( 
      NLS.tr("plugin.viewSensors.set")), _sets), BorderLayout.NORTH );
    
    JPanel topPanel = new JPanel( new BorderLayout() );
    topPanel.add( statusPanel, BorderLayout.CENTER );
    topPanel.add( _setsPanel, BorderLayout.SOUTH );
    
    add( topPanel, BorderLayout.NORTH );
    add( ComponentFactory.getInstance().createBorderlessScrollPane(_table), BorderLayout.CENTER );

    EventInitializer.addEventListeners( this );
  }

  /**
   * Uses the first device, in collection order, whose location is non-empty; for example, with a
   * pod with an empty location followed by a pod with a named location, the second pod's location
   * is shown.
   */
  private void addLocationData(FormPanel pane)
  {
    Location location = null;
    for (Device device : _devices) {
      Location tmp = device.getLocation();
      if (!tmp.isEmpty()) {
        location = tmp;
        break;
      }
    }
    
    // Falls back to the bot's location only when no device has one, and that location must still
    // be non-empty to add any rows.
    if (location == null && _bot != null) {
      location = _bot.getLocation();
    }
    
    if (location != null && !location.isEmpty()) {
      String name = location.getName();
      String contact = location.getContact();
      String genLocation = location.getGenericLocation();
      
      // Each row is added only for fields that are non-null, so a location can contribute between
      // zero and three rows.
      if (name != null) {
        pane.addRow(NLS.tr("plugin.viewSensors.name"), new JLabel(name));
      }
      if (contact != null) {
        pane.addRow(NLS.tr("plugin.viewSensors.contact"), new JLabel(contact));
      }
      if (genLocation != null) {
        pane.addRow(NLS.tr("plugin.viewSensors.location"), new JLabel(genLocation));
      }
    }
  }
  
  /**
   * Keeps the highest severity by compareTo, starting from NONE, so an empty device collection
   * shows NONE and ties keep the earlier device's value.
   */
  private void updateSeverity()
  {
    Severity result = Severity.NONE;
    
    for (Device device : _devices) {
      Severity severity = device.getSeverity();
      if (result.compareTo(severity) < 0) {
        result = severity;
      }
    }
    _severity.setText(result.toString());
  }
  
  /**
   * The first IP-appliance pod with a non-zero last scan time supplies the time; if there is none,
   * the bot's last contact is shown instead.
   */
  private void updateLastContactLabel(Bot bot) {
    for (Device device : _devices) {
      if (device instanceof Pod) {
        Pod pod = (Pod)device;
        if (pod.isIpAppliance()) {
          if (pod.getLastScanTime() != 0) {
            _lastContact.setText( UserPreferences.getInstance().createDateTime(
                                                                               pod.getLastScanTime())
                                              .toString() );
            return;
          }
        }
      }
    }     
    _lastContact.setText( UserPreferences.getInstance().createDateTime(
                                                                       bot.getLastContactInMillis())
                                      .toString() );
  }
      
  /**
   * Stops the event subscription and the poll timer so that a removed panel no longer reloads
   * itself.
   */
  public void removeNotify()
  { 
    EventChannel.getInstance().unsubscribe( this );
    _sensorTimer.stop();
    super.removeNotify();
  }
  
  /**
   * The sets result handler calls reload(), so this single call starts the whole sets, then
   * sensors, then timer cycle.
   */
  public void start()
  {
    EventChannel.getInstance().subscribe( this, true );
    
    GetSensorSetsRequester req = new GetSensorSetsRequester( _devices );
    new RequestJob( req, null, this ).start();
  }
  
  /**
   * Without view-sensors permission no request is made, so the timer is never restarted and
   * polling stops.
   */
  public void reload()
  {
    BCApp app = (BCApp)BCApp.getInstance();
    //post only devices are auto generated.  users can't hook sensors to them
    boolean doInclude = app.hasCurrentDGPluginPermission(app.getCurrentPlugin(),new Permission[]{Permission.PERM_BOT_OUTPUT_CONTROL} ) && _bot != null && !_bot.isPostOnly();
    if( app.hasCurrentDGPluginPermission(app.getCurrentPlugin(),new Permission[]{Permission.PERM_BOT_VIEW_SENSORS} ) )
    {
    GetSensorsRequester req = new GetSensorsRequester( _devices, null, null );
    req.setRunCollection(true);
    new RequestJob( req, null, this ).start();
  }
  }
  
  private void handleRequest( RequestJob job, GetSensorSetsRequester req )
  {
    // Results that arrive after the panel has left the screen are dropped.
    if( !isDisplayable() )
      return;
    
    // if there are any sensor sets, update the combo box
    List<SensorSet> sets = req.getSensorSets();
    Collections.sort( sets );

    if( !sets.isEmpty() )
    {
      // Keeps the previous combo index across refreshes; on the first load the index is -1 and
      // becomes 1. For example, sets [A, B] give the model [All, A, B], and index 1 selects A.
      int indexToSelect = _sets.getSelectedIndex();
      if( indexToSelect == -1 )
        indexToSelect = 1; // select the first set after the "All" entry
      
      _setsPanel.setVisible( true );
      _setsModel.clear();
      _setsModel.add( new AllSensorSet() ); 
      _setsModel.addAll( sets );
      
      _sets.setSelectedIndex( indexToSelect );
    }
    else
      _setsPanel.setVisible( false );
    
    // make sure the display is up to date
    reload();
  }

  /**
   * Stores the sensors, refilters the table, then re-arms the timer for the next poll.
   */
  private void handleRequest( RequestJob job, GetSensorsRequester req )
  {
    if( !isDisplayable() )
      return;
    
    _sensors = req.getSensors();
    updateSensorTable();
    _sensorTimer.start();
  }
  
  /**
   * Several status sensors collapse into one row: the first is kept unless a later one is in
   * alert, so the last alerting status wins. That row is added after the ordinary sensors and is
   * also subject to the set filter.
   */
  private void updateSensorTable()
  {
    // don't do anything if the sensors haven't been loaded
    if( _sensors != null )
    {
    // if there is an entry for the whole bot, save it in this temp variable
    // to be entered after all the pods
    Sensor status = null;
    
    // remember the selected item
    Object selection = TableUtils.saveSelection( _table );
    
    // Null when the combo is empty, that is, when no sets were found; in that case every sensor is
    // shown.
    SensorSet set = (SensorSet)_sets.getSelectedItem();
    
    // Auto-sort is off while rows are added and is followed by one sort, rather than a resort
    // after each add; the selection is saved before the clear and restored after it.
    _model.setAutoSort( false );
    _model.clear();
    for( Iterator<Sensor> iter = _sensors.iterator(); iter.hasNext(); )
    {
      Sensor sensor = iter.next();
      
      if( sensor.isStatus() ) // is bot status
      {
        if( status == null )  // is first status
          status = sensor;
          
        // more than one status means there is more than one post-only bot.
        // if one of them is in alert, show that one.
        else if( sensor.getSeverity().isAlert() )
          status = sensor;
      }
      else  // is sensor
      { 
        // only add the sensor if no set is selected or the sensor is in the selected set
        if( set == null || set.contains(sensor) )
          _model.add( new TableItem(sensor) );
      }
    }
    
    // if the bot status is in the set
    if( status != null && ( set == null || set.contains(status) ) )
      _model.add( new TableItem(status) );

    _model.setAutoSort( true );
    _model.sort();
    TableUtils.restoreSelection( _table, selection );
  }
  }

  /**
   * Reloads only when the alert belongs to one of the shown devices.
   */
  private void handleEventChannel( AlertEvent ev )
  {
    if( PersistentUtils.contains((Iterable)_devices,ev.getAlert().getDeviceId()) )
      reload();
  }
  
  /**
   * Examines device events and updates the 'last contact' display for the
   * bot and the severity display for the shown devices.
   */
  private void handleEventChannel(DeviceEvent ev)
  {
    Device device = ev.getDevice();

    // Last contact is refreshed when the event's device id matches the bot, and severity when the
    // device is one of the shown devices; both checks can apply to one event.
    if (_bot != null && _bot.getId().equals(device.getId())) {
      updateLastContactLabel((Bot)device);
    }
    if (_devices.contains(device)) {
      updateSeverity();
    }    
  }

  /**
   * Reloads at most once per event, however many of its device ids match.
   */
  private void handleEventChannel( SensorEvent ev )
  {
    boolean reload = false;
    for( String deviceId : ev.getDeviceIds() )
    {
      if( PersistentUtils.contains((Iterable)_devices,deviceId) )
      {
        reload = true;
        break;
      }
    }
    if( reload )
      reload();
  }
    
  public void actionPerformed( ActionEvent e )
  {
    reload();
  }
  
  /**
   * Changing the set only refilters the cached sensors; no new request is made.
   */
  private void _sets_actionPerformed( ActionEvent ev )
  {
    updateSensorTable();
  }
  
  /**
   * The popup menu appears only for two-state output sensors and only with output-control
   * permission; the row index points into the sorted model. The device label comes from the device
   * whose id matches the sensor's pod id, and is null when none matches.
   */
  private void _table_nbTableEvent( NBTable.Event ev )
  {
    int type = ev.getType();
    if( type == NBTable.Event.POPUP )
    {
      int row = ev.getRow();
      if( row != -1 )
      {
        TableItem item = (TableItem)_model.get(row);
        Sensor sensor = item.getSensor();
        if( sensor instanceof TwoStateOutputSensor )
        {
          BCApp app = (BCApp)BCApp.getInstance();
          if( app.hasCurrentDGPluginPermission(app.getCurrentPlugin(),new Permission[]{Permission.PERM_BOT_OUTPUT_CONTROL} ) )
          {
            String deviceLabel = null;
            Device d = PersistentUtils.getById(_devices,sensor.getPodId());
            if (d != null) {
              deviceLabel = d.getLabel();
            }
            
            NBPopupMenu popup = new NBPopupMenu();
            popup.add( new NBMenuItem(new SetValueAction(this, _bot != null ? _bot.getHost() : _host, (TwoStateOutputSensor)sensor, deviceLabel), 0 ) );
            popup.show( _table, ev.getX(), ev.getY() );
          }
        }
      }
    }
  }
    
  /**
   * Timer callback that starts the next poll.
   */
  class ReloadHandler 
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e) { 
      reload();
    }
  }
  
  /**
   * Label and display value are captured at construction, so a shown reading changes only when the
   * table is rebuilt; equality compares sensor ids only.
   */
  private static class TableItem
  {
    private Sensor _sensor;
    private String _label;
    private String _value;
    
    public TableItem( Sensor sensor )
    {
      _sensor = sensor;
      _value = sensor.getSensorValue().getDisplayValue( UnitsCache.getInstance() );
      _label = Sensor.getLabel( sensor );
    }
    
    public Sensor getSensor() { return _sensor; }
    public String getValue() { return _value; }
    public String getLabel() { return _label; }
    
    public boolean equals( Object obj )
    {
      if( obj instanceof TableItem )
      {
        TableItem other = (TableItem)obj;
        return _sensor.getId().equals( other.getSensor().getId() );
      }
      else
        return false;
    }
  }
  
  /**
   * Columns are sensor label, reading and severity, in that order.
   */
  private static class ViewSensorTableModel
    extends NBTableModel
  {
    public ViewSensorTableModel()
    {
      super( new String[] {
        NLS.tr("av.sensor.sensor"),
        NLS.tr("av.sensor.reading"),
        NLS.tr("av.sensor.status")
      });
    }
    
    public Object getValueAt( int row, int column )
    {
      TableItem item = (TableItem)get(row);
      
      switch( column )
      {
        case 0:
          return item.getLabel();
          
        case 1:
          return item.getValue();
          
        case 2:
          return item.getSensor().getSeverity();
          
        default:
          return null;
      }
    }
  }
  
  /**
   * Catch-all set that accepts every sensor; it has a fixed id and the lowest possible sort
   * priority.
   */
  private static class AllSensorSet
    extends SensorSet
  {
    public AllSensorSet()
    {
      setId( "ViewSensorsPanel-AllSensorSet" );
      setSortPrio( Integer.MIN_VALUE );
    }
    
    public boolean contains( Sensor sensor )
    {
      return true;
    }
    
    public String getLabel()
    {
      return NLS.tr("plugin.viewSensors.all");
    }
  }
  
  private static class ViewSensorTableRenderer
    extends NBTableCellRenderer
  {
    /**
     * The background is reset to null for non-alert rows because the renderer component is reused
     * for every cell.
     */
    public Component getTableCellRendererComponent( JTable table, Object value, 
      boolean isSelected, boolean hasFocus, int row, int col )
    {
      NBSortedTableModel model = (NBSortedTableModel)table.getModel();
      TableItem item = (TableItem)model.get( row );
      
      if( item != null && 
          item.getSensor() != null &&
          item.getSensor().getSeverity() != null &&
          item.getSensor().getSeverity().isAlert() )
        setBackground( UserPreferences.errorPair.getBackground() );
      else
        setBackground( null );
      
      super.getTableCellRendererComponent( table, value, isSelected, 
        hasFocus, row, col );
      
      return this;
    }
  }
  
  /**
   * Uses the shared renderer for all Object columns. Setting an empty tooltip registers the table
   * with Swing's tooltip manager, so getToolTipText(MouseEvent) is consulted.
   */
  private static class SensorTable
    extends NBSortedTable
  {
    public SensorTable( NBTableModel model )
    {
      super( model );
      setDefaultRenderer( Object.class, new ViewSensorTableRenderer() );
      setToolTipText("");
      
      TableColumnModel colModel = getColumnModel();
      FontMetrics fm = getFontMetrics( getFont() );
      
      // The first two columns are sized to 21 and 15 digit widths in the table font; the status
      // column is a fixed 75 pixels.
      colModel.getColumn(0).setPreferredWidth(fm.stringWidth("012345678901234567890"));
      colModel.getColumn(1).setPreferredWidth(fm.stringWidth("012345678901234"));
      colModel.getColumn(2).setPreferredWidth(75);
    }
    
    /**
     * Shows the label and the value on two HTML lines; returning null outside any row shows no
     * tooltip.
     */
    public String getToolTipText( MouseEvent ev )
    {
      int row = rowAtPoint( ev.getPoint() );
      if( row != -1 )
      {
        TableItem item = (TableItem)getSortedModel().get( row );
        return "<html>" + item.getLabel() + "<br>" + item.getValue();
      }
      else
        return null;
    }
  }
}
