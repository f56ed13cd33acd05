/*
 * Resamples a sensor history onto a fixed time grid between the filter's start and end times,
 * replacing its times and values in place. The increment lives in the same struct as the start and
 * end that the base class keeps, so a filter built from a long has no range until setRange is
 * called. filter runs the same sample-and-hold walk for number, state and string histories; the
 * branches differ only in the type of value list. toString turns the increment into a localized
 * duration and uses format to round it to two fraction digits.
 */
package com.calvator.model.report;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.isxc.util.DoubleList;
import com.apc.isxc.util.IntList;
import com.apc.isxc.util.LongList;
import com.apc.varlib.VarUtils;
import com.apc.varlib.model.sensors.NumberSensorHistory;
import com.apc.varlib.model.sensors.SensorHistory;
import com.apc.varlib.model.sensors.StateSensorHistory;
import com.apc.varlib.model.sensors.StringSensorHistory;
import com.calvator.nls.NLS;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

public class PeriodicReportFilter extends ReportFilter
{
   private static final String SLOT_INCREMENT = "increment";
   /**
    * Static, so one instance serves every filter; it is built from the default locale when the
    * class loads, and the static block limits its output to two fraction digits.
    */
   private static final NumberFormat NUMBER_FORMAT  = NumberFormat.getInstance();
   
   static
   {
      NUMBER_FORMAT.setMaximumFractionDigits(2);      
   }

   
   /**
    * Constructor
    * Initializes the struct from the passed in value
    * 
    * @param struct Map which represents this object
    */
   public PeriodicReportFilter(nbVarStruct struct)
   {
      super(struct);
   }
   
   /**
    * Constructor
    * Sets the reporting increment to the passed in value
    * 
    * @param increment The report increment in milliseconds
    */
   public PeriodicReportFilter(long increment)
   {
      // The implicit superclass constructor has already created an empty struct, so only the
      // increment is stored here; start and end stay unset until setRange is called.
      getStruct().put(SLOT_INCREMENT, VarUtils.makeUInt32(increment));
   }
   
   /**
    * Get the reporting increment in milliseconds
    * @return The report increment in milliseconds
    */
   public long getIncrement()
   {
      return VarUtils.getStructUInt32(getStruct(), SLOT_INCREMENT);
   }   
   

   
   /* (non-Javadoc)
    * @see com.calvator.model.report.ReportFilter#filter(com.apc.varlib.model.sensors.SensorHistory)
    */
   @Override
   @SuppressWarnings("unchecked")
   public void filter(SensorHistory sensorHistory)
   {
      // An increment of zero, shown as none, leaves the history as it is.
      if (sensorHistory != null && this.getIncrement() > 0)
      {
         // Each branch walks the samples once with a single forward index, so times must be in
         // ascending order and values must hold at least as many entries as times.
         if (sensorHistory instanceof NumberSensorHistory)
         {
            LongList filterTimes = new LongList();
            DoubleList filterValues = new DoubleList();
            long[] times = sensorHistory.getTimes();
            double[] values = ((NumberSensorHistory)sensorHistory).getValues();
            
            if (times != null)
            {
               int index = 0;
               boolean foundFirstValue = false;
               // The grid starts one millisecond after the start time. With start 0, end 3000 and
               // increment 1000, the grid points are 1, 1001 and 2001.
               for (long currentTime = this.getStartTime() + 1; currentTime <= this.getEndTime(); currentTime += this.getIncrement())
               {
                  // Advances past every sample at or before the grid point. After the step back
                  // below, index rests on a sample that is at or before this point, so once any
                  // sample has been seen, every later grid point re-enters this loop and emits a
                  // value.
                  while (index < times.length && times[index] <= currentTime)
                  {
                     foundFirstValue = true;
                     index++;
                  }
                  
                  if (foundFirstValue)
                  {
                     // Steps back to the latest sample not after the grid point, whose value is
                     // held for that point. With times 500 and 1500 and grid 1, 1001, 2001, point
                     // 1 emits nothing, 1001 takes the value at 500 and 2001 the value at 1500.
                     index--;
                     foundFirstValue = false;
                     filterTimes.add(currentTime);
                     filterValues.add(values[index]);
                  }
               }
            }
            
            // Both arrays are replaced even when times was null or no grid point reached a sample,
            // in which case the history is set from the empty lists.
            sensorHistory.setTimes(filterTimes.toArray());
            ((NumberSensorHistory)sensorHistory).setValues(filterValues.toArray());
         }
         else if (sensorHistory instanceof StateSensorHistory)
         {
            LongList filterTimes = new LongList();
            IntList filterValues = new IntList();
            long[] times = sensorHistory.getTimes();
            int[] values = ((StateSensorHistory)sensorHistory).getValues();
            
            if (times != null)
            {
               int index = 0;
               boolean foundFirstValue = false;
               for (long currentTime = this.getStartTime() + 1; currentTime <= this.getEndTime(); currentTime += this.getIncrement())
               {
                  while (index < times.length && times[index] <= currentTime)
                  {
                     foundFirstValue = true;
                     index++;
                  }
                  
                  if (foundFirstValue)
                  {
                     index--;
                     foundFirstValue = false;
                     filterTimes.add(currentTime);
                     filterValues.add(values[index]);
                  }
               }
            }
            
            sensorHistory.setTimes(filterTimes.toArray());
            ((StateSensorHistory)sensorHistory).setValues(filterValues.toArray());   
         }
         else if (sensorHistory instanceof StringSensorHistory)
         {
            LongList filterTimes = new LongList();
            ArrayList filterValues = new ArrayList();
            long[] times = sensorHistory.getTimes();
            String[] values = ((StringSensorHistory)sensorHistory).getValues();
            
            if (times != null)
            {
               int index = 0;
               boolean foundFirstValue = false;
               for (long currentTime = this.getStartTime() + 1; currentTime <= this.getEndTime(); currentTime += this.getIncrement())
               {
                  while (index < times.length && times[index] <= currentTime)
                  {
                     foundFirstValue = true;
                     index++;
                  }
                  
                  if (foundFirstValue)
                  {
                     index--;
                     foundFirstValue = false;
                     filterTimes.add(currentTime);
                     filterValues.add(values[index]);
                  }
               }
            }
            
            sensorHistory.setTimes(filterTimes.toArray());
            ((StringSensorHistory)sensorHistory).setValues((String[])filterValues.toArray(new String[filterValues.size()]));
         }
      }
   }

   
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      String rc;
      // Integer division truncates to whole seconds: 500 ms gives 0 and reads as none, while 90000
      // ms gives 90 and falls into the minutes branch as 1.5.
      int secs = (int)(getIncrement() / 1000);
      
      if (secs == 0)
      {
         rc = NLS.getString("generic.none");
      }
      else if (secs <= 60)        // 1 minute or less
      {
         // The bounds are inclusive, so exactly 60 seconds still reads as seconds and exactly 3600
         // seconds reads as 60 minutes.
         rc = NLS.getString("timeValue.seconds", new Integer(secs));
      }
      else if (secs <= 3600)      // 1 hour or less
      {
         rc = format("timeValue.minutes", secs / 60.0);
      }
      else if (secs <= 86400)     // 1 day or less
      {
         rc = format("timeValue.hours", secs / 3600.0);
      }
      else
      {
         rc = format("timeValue.days", secs / 86400.0);
      }
      return rc;
   }
   
   /**
    * Builds the internationalized String for the value, rounded to at most
    * two fraction digits using the current default Locale.
    * 
    * @param key Key for internationalization
    * @param value Floating point value
    * @return The String.
    */
   private String format(String key, double value)
   {
      // Rounds by formatting to text and parsing it back, so the message receives a Number with at
      // most two fraction digits: 5000 seconds in hours is 1.3888…, which formats as 1.39 and
      // parses back to 1.39.
      String result = NUMBER_FORMAT.format(value);
      try
      {
         return NLS.getString(key, NUMBER_FORMAT.parse(result));
      }
      catch (ParseException e)
      {
         // If the text cannot be parsed back, the unrounded value is passed instead.
         return NLS.getString(key, new Double(value));
      }
   }
}
