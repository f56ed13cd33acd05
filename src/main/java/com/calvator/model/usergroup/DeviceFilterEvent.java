/*
 * A server event that carries an ADD or REMOVE action and the device filters it applies to.
 */
package com.calvator.model.usergroup;

import com.calvator.xfer.events.ServerEvent;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceFilterEvent 
  extends ServerEvent
{
  public enum Type { ADD, REMOVE }  

  Type _type;
  
  Collection<DeviceFilter> _filters;
  
  public DeviceFilterEvent(Type type, DeviceFilter filter)
  {
    _type = type;
    
    // Wraps the single filter in a new list, so getDeviceFilters returns a collection for both
    // constructors.
    _filters = new ArrayList<DeviceFilter>();
    _filters.add(filter);
  }
  
  public DeviceFilterEvent(Type type, Collection<DeviceFilter> filters)
  {
    _type = type;
    
    // The collection is kept by reference, so changes the caller makes later show up in
    // getDeviceFilters.
    _filters = filters;
  }
  
  public Type getType()
  {
    return _type;
  }
  
  public Collection<DeviceFilter> getDeviceFilters()
  {
    return _filters;
  }
}
