package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.calvator.event.EventChannel;
import com.calvator.event.EventChannelListener;
import com.calvator.gui.Sensor;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbEnclosureSet;
import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbRmtLinkCliStatus;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.DockedEnclosureRequester;
import com.calvator.request.ImageRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.util.Disposable;
import com.calvator.util.Preferences;
import com.calvator.widgets.ImageMgr;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * BotzUpdater periodically and asynchronously loads sensor values.
 * When the sensor values are loaded, the AVAppFrame is notified
 * of the changed sensors.
 */
class BotzUpdater implements AVAppConstants, Disposable, EventChannelListener
{
  /**
   * This runs once, when the class loads. The two alert-set icons are re-registered under their
   * menu-image keys and dropped from their resource-path keys.
   */
  static 
  {
    // Register the icon for the Alert state under its menu image name
    ImageIcon icon = ImageMgr.getImage("/com/calvator/gui/images/menu_link_alertset_error.gif");
    ImageMgr.put("/menu-images/menu_link_alertset_error.gif", icon);
    ImageMgr.removeImage("/com/calvator/gui/images/menu_link_alertset_error.gif");
    
    // Register the icon for the Alert No Error state under its menu image name
    icon = ImageMgr.getImage("/com/calvator/gui/images/menu_link_alertset.gif");
    ImageMgr.put("/menu-images/menu_link_alertset.gif", icon);
    ImageMgr.removeImage("/com/calvator/gui/images/menu_link_alertset.gif");
  }
  
  /////////////////////////////////////////////////////////////////
  
  private AVAppFrame _frame;
  /**
   * At most one job polls at a time. Every replacement goes through run, which stops the old job
   * first.
   */
  private UpdateJob  _job;
  
  public BotzUpdater(AVAppFrame frame)
  {
    _frame = frame;
    
    // Subscribe for events
    EventChannel.getInstance().subscribe(this);
  }
  
  /**
   * Change the enclosure that we previously had been monitoring
   * @param host - The host of the enclosure that we should monitor
   * @param encId - The enclosure ID to talk to
   */
  public void setEnclosure(Host host, String encId)
  {
    UpdateJob job = new UpdateJob(_frame,host,encId,null);
    this.run(job);
  }
  
  public void setEnclosureSet(Host host, String encSetId)
  {
  	// Every enclosure set builds the same job as this one: no enclosure filter and no sensor set.
  	UpdateJob job = new UpdateJob(_frame,host,null,null);
    this.run(job);
  }
  
  public void setSensorSet(Host host, String sensorSetId)
  {
  	UpdateJob job = new UpdateJob(_frame,host,null,sensorSetId);
    this.run(job);
  }
  
  private void run(UpdateJob job)
  {
  	// The old timer is stopped before the new job starts, so two jobs never poll the host
  	// together.
  	if (_job != null)
    	_job.stop();
    _job = job;
    _job.start();
  }
  
  /** 
   * @see com.calvator.util.Disposable#dispose()
   */
  public void dispose()
  {
    if (_job != null)
      _job.stop();
    
    // Unsubscribe from events
    EventChannel.getInstance().unsubscribe(this);
  }
  
  public void pause()
  {
  	// The job is kept, so restart can resume the same enclosure and sensor set.
  	if (_job != null)
  		_job.stop();
  }
  
  public void restart()
  {
  	// start replaces the timer and reads the polling period again, so a changed preference takes
  	// effect here.
  	if (_job != null)
  		_job.start();
  }
  
  private void handleEventChannel(ForceSensorUpdateEvent ev)
  {
    /*
    The current job's host matches the host of the event,
    so restart the job
    */
    if (_job != null && _job.getHost().equals(ev.getHost()))
    {
      // A fresh job starts with _lastResponseTime at 0, so its first poll does not request error
      // conditions.
      UpdateJob job = _job.create();
      this.run(job);
    }
  }
  
  /////////////////////////////////////////////////////////////////
  
  /**
   * Job that periodically updates sensor and enclosure info 
   */
  private static class UpdateJob
  {
    /**
     * This guards _timer, because start and stop can be called from different threads.
     */
    private Object           _lock;
    private AVAppFrame       _frame;
    private Host             _host;
    private String           _encId;
    private String           _sensorSetId;
    /**
     * This is the timestamp of the last successful reply. It starts at 0, so the first poll sends
     * no error clause.
     */
    private long  _lastResponseTime;
    private Timer _timer;
    
    /**
     * Create a new updater job with a custom enclosure and/or
     * sensor set selected.
     * @param frame the frame to inform of any updates
     * @param host the host to get info from
     * @param encId if non null, get sensors for a particular enclosure
     * @param sensorSetId if non null, get a particular sensor set
     */
    public UpdateJob(AVAppFrame frame, Host host, String encId, String sensorSetId)
    {
      _frame       = frame;
      _host        = host;
      _encId       = encId;
      _sensorSetId = sensorSetId;
      
      _lock        = new Object();
      _timer       = new Timer();
    }
    
    public Host getHost()
    {
      return _host;
    }
    
    /**
     * Create a copy of this update job independent
     * of the original one.
     */
    public UpdateJob create()
    {
      return new UpdateJob(
        _frame, _host, _encId, _sensorSetId);
    }
    
    public void start()
    {
      synchronized(_lock)
      {
        // The default is 5000 ms. The task runs once at once (delay 0), then every period.
        int period = Preferences.getInstance().getInt("sensorUpdate", 5000);
        if (_timer != null)
        {
          // A cancelled java.util.Timer cannot be scheduled again, so a new Timer is always built.
          _timer.cancel();
          _timer = null;
        }
        _timer = new Timer();
        _timer.schedule(new UpdateJobTimerTask(), 0, period);
      }
    }
    
    public void stop()
    {
      synchronized(_lock)
      {
        if (_timer != null)
        {
          // Nulling the timer makes repeated stop calls harmless.
          _timer.cancel();
          _timer = null;
        }
      }
    }
    
    /**
     * Loads up all of the icons on the enclosures
     * @param set the variable set list
     */
    private void loadIcons(VariableSet set)
    {
      // This runs on the timer thread. Each missing icon costs one blocking request to the host.
      for (int i = 0; i < set.getVariableSize(); i++)
      {
        Variable variable = set.getVariable(i);
        if (variable instanceof NbIconable)
        {
          NbIconable iconable = (NbIconable)variable;
          String name = iconable.getIconName();
          // Names already in ImageMgr are skipped, so each icon is fetched at most once across
          // polls.
          if (name != null && !ImageMgr.contains(name))
          {
            ImageRequester req = new ImageRequester(_host,name);
            req.run();
            ImageIcon icon = req.getImageIcon();
            if (icon != null)
              ImageMgr.put(icon.getDescription(),icon);
          }
        }
      }
    }
    
    /**
     * Notify listeners of an update
     * @param req sensor list requester
     */
    private void fireEvent(final VariableSetRequester req) 
      throws InterruptedException, InvocationTargetException
    {
      final Event event = new Event(this, req);
      
      Runnable r = new Runnable()
      {
        public void run()
        {
          _frame.botzUpdaterFinished(event);
        }
      };
      // invokeAndWait blocks the timer thread until the frame has handled the event. Because of
      // this, the next poll of this timer cannot start while the frame is still busy.
      SwingUtilities.invokeAndWait(r);
    }
    
    /**
     * Task that runs to get sensor values
     */
    private class UpdateJobTimerTask extends TimerTask
    {
      public void run()
      {
      	try
      	{
          VariableSetRequester req = null;

          // Docked enclosures get a specific query to get the docked guids
          // in order to retrieve their images
          VariableSet dockedSet = null;
          // Only the base enclosure needs the extra docked-enclosure lookup.
          if ("nbBaseEnclosure".equals(_encId))
          {
            req = new DockedEnclosureRequester(_host, _encId);
            req.run();
          }

          // If the docked lookup fails, this whole cycle is skipped and the next tick tries again.
          if (req == null || req.isSuccess())
          {
            if (req != null) dockedSet = req.getVariableSet();

            // Send info request for all sensors of current enclosure
            req = new BotzUpdateRequester(_host, _encId, _sensorSetId);
            if (dockedSet != null)
              ((BotzUpdateRequester)req).addEnclosures(dockedSet);
            // Errors are requested only from the last reply's timestamp onward. With a value of 0,
            // setLoadErrorTime still adds no clause.
            if (_frame.isRestoreOnAlert())
              ((BotzUpdateRequester)req).setLoadErrorTime(_lastResponseTime);
            req.run();

            // Inform the AVAppFrame of update to this enclosure sensor information
            if (req.isSuccess())
            {
              VariableSet set = req.getVariableSet();
              loadIcons(set);
              fireEvent(req);
              // This is updated only after the frame has been notified. A failed poll keeps the
              // old time, so the next error query covers the gap.
              _lastResponseTime = set.getTimeStamp();
            }
          }
        }
        catch (InterruptedException ex) {}
        catch (InvocationTargetException e)
        {
          Logger log = Logger.getLogger(getClass());
          log.warn(NLS.getString("av.enclosure.error.update"), e);
        }
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////

  /**
   * Listener interface for BotzUpdater
   */
  public static interface Listener extends EventListener
  {
    public void botzUpdaterFinished(Event evt);
  }
  
  /////////////////////////////////////////////////////////////////

  /**
   * Event object for BotzUpdater
   */
  public static class Event extends EventObject
  {
    private Host             _host;
    private List             _encs;
    private List             _sensorSets;
    private List             _encSets;
    private List             _sensors;
    private List             _errors;
    private List             _rmtStatus;
    private List             _rmtCliStatus;
    private long             _timeStamp;
    private List             _locale;
    
    /**
     * Variables are sorted by type into lists that are never null but may be empty. The first
     * matching instanceof branch wins, and unmatched types are dropped.
     */
    public Event(Object src, VariableSetRequester req)
    {
      super(src);
      
      _host = req.getHost();

      VariableSet set = req.getVariableSet();
      _timeStamp = set.getTimeStamp();
      _encs = new ArrayList();
      _encSets = new ArrayList();
      _sensors = new ArrayList();
      _sensorSets = new ArrayList();
      _errors = new ArrayList();
      _rmtStatus = new ArrayList();
      _rmtCliStatus = new ArrayList();
      _locale = new ArrayList();

      for (int i = 0; i < set.getVariableSize(); i++)
      {
        Variable variable = set.getVariable(i);
        if (variable instanceof NbEnclosure)
          _encs.add(variable);
        else if (variable instanceof NbSensor)
        {
          NbSensor nbSensor = (NbSensor)variable;
          // Sensors are wrapped with the shared units cache rather than stored raw like the other
          // types.
          _sensors.add(new Sensor(NbUnits.getCache(), nbSensor));
        }
        else if (variable instanceof NbSensorSet)
        {
          _sensorSets.add(variable);
        }
        else if (variable instanceof NbEnclosureSet)
        {
          _encSets.add(variable);
        }
        else if (variable instanceof NbErrorCond)
        {
        	_errors.add(variable);
        }
        else if (variable instanceof NbRmtLinkStatus)
        {
          _rmtStatus.add(variable);
        }
        else if (variable instanceof NbRmtLinkCliStatus)
        {
          _rmtCliStatus.add(variable);
        }
        else if (variable instanceof NbLocaleSettings)
        {
          _locale.add(variable);
        }
      }
    }
    
    public Host getHost()
    {
      return _host;
    }
    
    /**
     * Get the time stamp for this set of data
     * @return the time stamp for this set of data
     */
    public long getTimeStamp()
    {
      return _timeStamp;
    }
    
    /**
     * Get a list of all enclosures
     * @return list of all enclosures
     */
    public List getEnclosures()
    {
      return _encs;
    }
    
    /**
     * Get a list of Nb sensor sets
     * @return list of Nb sensor sets
     */
    public List getSensorSets()
    {
      return _sensorSets;
    }
    
    /**
     * Get a list of Nb enc sets
     * @return list of Nb enc sets
     */
    public List getEnclosureSets()
    {
      return _encSets;
    }
    
    /**
     * Get a list of all sensors
     * @return list of all sensors
     */
    public List getSensors()
    {
      return _sensors;
    }

    /**
     * Get a list of all errors
     * @return list of all errors
     */
    public List getErrors()
    {
      return _errors;
    }
    
    /**
     * Get a list of all remote status objects
     * @return list of all status
     */
    public List getRmtStatus()
    {
      return _rmtStatus;
    }
    
    /**
     * Get a list of all remote cli status objects
     * @return list of all status
     */
    public List getRmtCliStatus()
    {
      return _rmtCliStatus;
    }
    
    /** 
     * Get the locale settings
     */
    public List getLocale()
    {
      return _locale;
    }
  }
}
