package com.calvator.plugins.nbc.map;

import com.calvator.event.EventChannelEvent;
import com.calvator.model.map.CustomMap;

/**
 * Event describing a change to a custom map.
 */
class CustomMapEvent extends EventChannelEvent
{
   /**
    * CustomMap this event applies to.
    **/
   private CustomMap _map;
   
   /**
    * This event might imply the map was deleted.
    **/
   private boolean _isDelete;
   
   /**
    * Construct a new event for the given map.
    * 
    * @param src          the object on which the Event initially occurred.
    * @param map          the map this event applies to.
    * @param isDelete     might imply the map was deleted.
    **/
   public CustomMapEvent(Object src, CustomMap map, boolean isDelete)
   {
      super(src);
      _map = map;
      // When true, the listener may treat the map as deleted; the flag is passed through as given
      // and never checked against the map.
      _isDelete  = isDelete;
   }
   
   /**
    * Map this event applies to.
    **/
   public CustomMap getCustomMap()
   {
      return _map;
   }
   
   /**
    * Event might imply the CustomMap was deleted.
    **/
   public boolean isDelete()
   {
      return _isDelete;
   }
}
