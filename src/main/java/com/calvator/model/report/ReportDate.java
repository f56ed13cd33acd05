/*
 * Describes a report's time window as a struct with a type slot and start and end slots, and turns
 * it into concrete millisecond bounds on request. Absolute dates store both bounds. Relative and
 * calendar dates store only the chosen enum's value in the start slot and compute both bounds from
 * the current clock on every call. The getters match stored integers against the enums and fall
 * back to a default when nothing matches. Because each getter reads the clock anew, a start and an
 * end fetched one after the other come from slightly different moments.
 */
package com.calvator.model.report;

import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.isxc.util.TimeUtils;
import com.apc.varlib.VarUtils;
import com.calvator.nls.NLS;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ReportDate
{
   private static final String FIELD_DATE_TYPE = "type";
   private static final String FIELD_START_TIME = "start";
   private static final String FIELD_END_TIME = "end";

   public static enum DateType
   {
      ABSOLUTE(0),
      RELATIVE(1),
      CALENDAR(2);
      
      private final int value;
      
      private DateType(int v)
      {
         value = v;
      }
      
      public int getValue()
      {
         return value;
      }
   }

   /**
    * The start slot stores each constant's value rather than its ordinal, so stored structs depend
    * on these numbers staying fixed.
    */
   public static enum RelativeDate
   {
      LASTHOUR(0),
      LAST6HOURS(1),
      LAST12HOURS(2),
      LASTDAY(3),
      LASTWEEK(4),
      LASTMONTH(5);
      
      private final int value;
      
      private RelativeDate(int v)
      {
         value = v;
      }
      
      public int getValue()
      {
         return value;
      }
      
      @Override
      public String toString()
      {
         // super.toString() yields the constant name, so LASTHOUR looks up the key
         // plugin.report.LASTHOUR.
         return NLS.tr("plugin.report." + super.toString());
      }
   }
   
   public static enum CalendarDate
   {
      THISDAY(0),
      THISWEEK(1),
      THISMONTH(2);
      
      private final int value;
      
      private CalendarDate(int v)
      {
         value = v;
      }
      
      public int getValue()
      {
         return value;
      }
      
      @Override
      public String toString()
      {
         return NLS.tr("plugin.report." + super.toString());
      }
   }
   
   /**
    * The struct passed in, and the one returned by getStruct, is this same object, so changes made
    * through either reference are seen by both.
    */
   private nbVarStruct _struct;
      
   public ReportDate(nbVarStruct struct)
   {
      _struct = struct;
   }
   
   public ReportDate(RelativeDate rd)
   {
      _struct = VarUtils.makeStruct(null);
      _struct.put(FIELD_DATE_TYPE, VarUtils.makeInt32(DateType.RELATIVE.getValue()));
      // The start slot reuses the time type to hold the enum's small value, not an actual time,
      // and no end slot is written.
      _struct.put(FIELD_START_TIME, VarUtils.makeUTCMsecTime(rd.getValue()));
   }
   
   public ReportDate(CalendarDate cd)
   {
      _struct = VarUtils.makeStruct(null);
      _struct.put(FIELD_DATE_TYPE, VarUtils.makeInt32(DateType.CALENDAR.getValue()));
      _struct.put(FIELD_START_TIME, VarUtils.makeUTCMsecTime(cd.getValue()));
   }
   
   public ReportDate(long startTime, long endTime)
   {
      _struct = VarUtils.makeStruct(null);
      _struct.put(FIELD_DATE_TYPE, VarUtils.makeInt32(DateType.ABSOLUTE.getValue()));
      _struct.put(FIELD_START_TIME, VarUtils.makeUTCMsecTime(startTime));
      _struct.put(FIELD_END_TIME, VarUtils.makeUTCMsecTime(endTime));
   }
   
   public boolean isAbsolute()
   {
      return (getDateType() == DateType.ABSOLUTE);
   }
   
   public boolean isRelative()
   {
      return (getDateType() == DateType.RELATIVE);
   }
   
   public boolean isCalendar()
   {
      return (getDateType() == DateType.CALENDAR);
   }

   public DateType getDateType()
   {
      // A stored type that matches no constant reads as ABSOLUTE.
      DateType rc = DateType.ABSOLUTE;
      
      int type = VarUtils.getStructInt(_struct, FIELD_DATE_TYPE);
      for (DateType dt : DateType.values())
      {
         if (dt.getValue() == type)
         {
            rc = dt;
            break;
         }
      }
      return rc;
   }   

   public RelativeDate getRelativeDate()
   {
      // The cast to int loses nothing for the small enum values the constructors store; a value
      // that matches no constant reads as LASTHOUR.
      int start = (int)VarUtils.getStructUTCMsecTime(_struct, FIELD_START_TIME);
      RelativeDate rc = RelativeDate.LASTHOUR;
      for (RelativeDate r : RelativeDate.values())
      {
         if (r.getValue() == start)
         {
            rc = r;
            break;
         }
      }
      return rc;
   }   

   public CalendarDate getCalendarDate()
   {
      int start = (int)VarUtils.getStructUTCMsecTime(_struct, FIELD_START_TIME);
      CalendarDate rc = CalendarDate.THISDAY;
      for (CalendarDate c : CalendarDate.values())
      {
         if (c.getValue() == start)
         {
            rc = c;
            break;
         }
      }
      return rc;
   }   
   
   public long getStartTime()
   {
      // The current time is the base for the calendar branch; the absolute and relative branches
      // overwrite it.
      long start = System.currentTimeMillis();
      
      if (getDateType() == DateType.ABSOLUTE)
      {
         start = VarUtils.getStructUTCMsecTime(_struct, FIELD_START_TIME);
      }
      else if (getDateType() == DateType.RELATIVE)
      {
         start = System.currentTimeMillis();
         RelativeDate rd = getRelativeDate();
         
         if (rd == RelativeDate.LASTHOUR)
         {
            start -= 3600000L;
         }
         else if (rd == RelativeDate.LAST6HOURS)
         {
            start -= 21600000L;
         }
         else if (rd == RelativeDate.LAST12HOURS)
         {
            start -= 43200000L;
         }
         else if (rd == RelativeDate.LASTDAY)
         {
            start -= 86400000L;
         }
         else if (rd == RelativeDate.LASTWEEK)
         {
            start -= 604800000L;
         }
         else
         {
            // an approximate month (30 days)
            start -= 2592000000L;
         }
      }
      else // calendar
      {
         CalendarDate cd = getCalendarDate();
         if (cd == CalendarDate.THISDAY)
         {
            start = TimeUtils.roundToLastMidnight(start);
         }
         else if (cd == CalendarDate.THISWEEK)
         {
            start = TimeUtils.roundToLastMidnight(start);
            
            // The calendar starts from the rounded value, so the time of day produced by the
            // rounding is kept when only the day is moved below.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTimeInMillis(start);
            // Moves back to the first day of the current week as the default locale defines it,
            // with the weekday judged in GMT; with Sunday as the first day, a Wednesday becomes
            // the preceding Sunday.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            start = c.getTimeInMillis();
         }
         else
         {
            start = TimeUtils.roundToLastMidnight(start);
            
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTimeInMillis(start);
            // Day 1 of the current month in GMT, keeping the time of day from the rounding step.
            c.set(Calendar.DAY_OF_MONTH, 1);
            start = c.getTimeInMillis();
         }
      }
      
      return start;   
   }   
   
   public long getEndTime()
   {
      if (getDateType() == DateType.ABSOLUTE)
      {
         return VarUtils.getStructUTCMsecTime(_struct, FIELD_END_TIME);
      }
      else if (getDateType() == DateType.CALENDAR)
      {
         // Using the next midnight makes a calendar window run to the end of the current day
         // rather than stop at the present moment.
         return TimeUtils.roundToNextMidnight(System.currentTimeMillis());
      }
      else // relative
      {
         return System.currentTimeMillis();
      }
   }   
   
   public nbVarStruct getStruct()
   {
      return _struct;
   }
   
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("Report Date Type: " + getDateType());
      if (getDateType() == DateType.RELATIVE)
      {
         sb.append(", " + this.getRelativeDate());
      }
      else if (getDateType() == DateType.CALENDAR)
      {
         sb.append(", " + this.getCalendarDate());
      }
      // Start and end are recomputed here, so for relative and calendar dates the text reflects
      // the moment the string is built.
      sb.append(", start: " 
            + (new Date(getStartTime())) 
            + " end: " 
            + (new Date(getEndTime())));
      
      return sb.toString();
   }
}
