package com.calvator.plugins.nbc;

import com.apc.varlib.model.devices.Device;
import com.calvator.parser.Severity;
import com.apc.varlib.model.sensors.SensorType;
import com.apc.varlib.model.sensors.SensorValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A sensor bundle is a set of sensor values.
 * The pod id is maintained for each bundle
 * and can be retrieved using getPodId().
 */
public class SensorBundle
{
  /**
   * Cached highest severity; it is cleared whenever values change through update, but not on add
   * or sort.
   */
  private transient Severity _severity;
  private String _podId;
  private List<SensorValue> _values;

  /**
   * Construct a new sensor value bundle for the
   * specified pod id.
   */
  public SensorBundle(String podId)
  {
    _podId = podId;
    _values = new ArrayList<SensorValue>();
  }

  /**
   * Gets the pod id for this sensor bundle.
   */
  public String getPodId()
  {
    return _podId;
  }

  /**
   * Add a sensor value to this bundle.
   */
  public void add(SensorValue value)
  {
    _values.add(value);
  }

  /**
   * Get the list of all sensor values for this pod.
   */
  public List<SensorValue> getValues()
  {
    return _values;
  }

  /**
   * Get the sensor value for the specified sensor type.
   */
  public SensorValue getSensorValue(SensorType type)
  {
    Iterator it = _values.iterator();
    while(it.hasNext())
    {
      SensorValue v = (SensorValue)it.next();
      if(type.isType(v.getSensor()))
      {
        return v;
      }
    }
    return null;
  }

  /**
   * Get the sensor value for the specified sensor id (GUID).
   */
  public SensorValue getSensorValue(String id)
  {
    Iterator it = _values.iterator();
    while(it.hasNext())
    {
      SensorValue v = (SensorValue)it.next();
      if(v.getSensor().getId().equals(id))
      {
        return v;
      }
    }
    return null;
  }

  /**
   * Get the highest severity from all sensors
   * of this pod.
   */
  public Severity getHighestSeverity()
  {
    if(_severity == null)
    {
      Severity severity = Severity.NONE;
      Iterator it = _values.iterator();
      while(it.hasNext())
      {
        SensorValue v = (SensorValue)it.next();
        if (v.getSeverity().compareTo(severity) > 0)
        {
          severity = v.getSeverity();
          if (Severity.CRITICAL.equals(severity))
          {
            break;
          }
        }
      }
      _severity = severity;
    }
    return _severity;
  }

  /**
   * Update this bundle with the specified bundle.
   * This will replace or add any sensor values
   * in the specified bundle to this bundle.
   */
  public void update(SensorBundle bundle, Device pod)
  {
    Iterator it = bundle.getValues().iterator();
    while(it.hasNext())
    {
      SensorValue v = (SensorValue)it.next();
      int i = _values.indexOf(v);
      if(i != -1)
      {
        _values.set(i, v);
      }
      else
      {
        _values.add(v);
      }
    }
    // Resets the cache so the next call recomputes the severity from the merged values.
    _severity = null;
  }

   /**
    * Sort the list of sensor value
    * using the specified comparator.
    */
   public void sort(Comparator comparator)
   {
     Collections.sort(_values, comparator);
   }
}
