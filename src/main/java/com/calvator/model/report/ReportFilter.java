package com.calvator.model.report;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.sensors.SensorHistory;

/**
 * A Report Filter object.  Subclasses define how sensor history values
 * within the filter range are processed.
 */
public abstract class ReportFilter
{
   private static final String SLOT_START = "start";
   private static final String SLOT_END = "end";
   private nbVarStruct _struct;

   
   /**
    * Constructor
    * Used for subclasses and is hidden
    */
   protected ReportFilter()
   {
      _struct = VarUtils.makeStruct(null);
   }
   
   /**
    * Constructor
    * Sets the internal map to be the passed in value
    * 
    * @param struct Map representation of ReportFilter
    */
   protected ReportFilter(nbVarStruct struct)
   {
      _struct = struct;
   }
   
   
   /**
    * Set the range of data that will be processed by the filter operation  
    * @param startTime Start time in UTC milliseconds
    * @param endTime End time in UTC milliseconds 
    */
   public void setRange(long startTime, long endTime)
   {
      _struct.put(SLOT_START, VarUtils.makeUTCMsecTime(startTime));
      _struct.put(SLOT_END, VarUtils.makeUTCMsecTime(endTime));
   }
   
   
   /**
    * Get the start time in UTC milliseconds
    * @return start time in milliseconds
    */
   public long getStartTime()
   {
      return VarUtils.getStructUTCMsecTime(_struct, SLOT_START);
   }
   
   
   /**
    * Get the end time in UTC milliseconds
    * @return end time in milliseconds
    */
   public long getEndTime()
   {
      return VarUtils.getStructUTCMsecTime(_struct, SLOT_END);
   }
   
   /**
    * Runs the filter against the passed in sensor information.
    * Depending on the filter type, the sensorHistory may be altered in place 
    * or scrapped and replaced with a different sensor history
    * 
    * @param sensorHistory Sensor history values to run against the filter
    */
   public abstract void filter(SensorHistory sensorHistory);
   
   /**
    * Returns String representation of the filter
    * 
    * @return String representing the filter
    */
   @Override
   public abstract String toString();
   
   /**
    * Get the nbVarStruct that represents this object
    * @return nbVarStruct that represents this object
    */
   public nbVarStruct getStruct()
   {
      return _struct;
   }
}
