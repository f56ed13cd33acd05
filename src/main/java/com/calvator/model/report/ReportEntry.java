package com.calvator.model.report;

import com.apc.botzware.interfaces.nbVarString;
import com.apc.botzware.interfaces.nbVarStruct;
import com.apc.botzware.interfaces.nbVarVarID;
import com.apc.botzware.interfaces.nbVarVarIDList;
import com.apc.varlib.VarUtils;
import com.calvator.model.common.SchedulerEntry;
import com.calvator.model.common.SchedulerEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.quartz.CronTrigger;
import org.quartz.Trigger;

/**
 * The java-side view of nbReportEntry. This holds the properties of a
 * Report.
 *
 */
public class ReportEntry extends SchedulerEntry
{
   /**
    * Java view of a scheduled report stored as a struct. A report can span several ReportDates
    * under date_N keys.
    */
   public static final String CLASS_PATH = "/nbSchedulerEntry/nbReportEntry";

   public static final String SLOT_DEVICE_GROUP_ID = "nbDeviceGroupID";
   public static final String SLOT_USER            = "userId";
   public static final String SLOT_LABEL           = "label";
   public static final String SLOT_CRON            = "cron";
   public static final String SLOT_DEVICES         = "devices";
   public static final String SLOT_ALERTING        = "alerting";
   public static final String SLOT_HIGHLIGHALERT   = "highlightalerts";
   public static final String SLOT_DATES           = "dates";        // the dates (maps) which make up the report
   public static final String SLOT_SENSORS         = "sensors";
   public static final String SLOT_REPORTFILTER    = "filter";       // the map of the report filter
   public static final String SLOT_VIEW            = "view";         // the view (by device, by date)
   public static final String SLOT_EXPORT          = "export";       // could be null, CSV for example
   public static final String SLOT_USER_DEFAULT    = "userdefault";
   public static final String SLOT_DELIMITER       = "delimiter";    // the delimiter used in the exported report
   public static final String DEFAULT_ID           = "nbReportEntry_*";
      
   private static final String SLOT_LANGUAGE = "language";
   private static final String SLOT_COUNTRY = "country";
   
   private String _deviceGroupLabel;
   
   /**
    * Constructor
    */
   public ReportEntry()
   {
      setId(DEFAULT_ID);
      setLabel("");
      setClassPath(CLASS_PATH);
      setEnabled(false);
      // New entries default to a disabled report over the last day, with no view grouping and the
      // default format locale.
      setReportDate(new ReportDate(ReportDate.RelativeDate.LASTDAY));
      setReportView(ReportView.BYNONE);
      setLocale(Locale.getDefault(Locale.Category.FORMAT));
   }

   /* (non-Javadoc)
    * @see com.calvator.model.common.SchedulerEntry#getJobGroup()
    */
   @Override
   public String getJobGroup()
   {
      return "report";
   }
   
   /* (non-Javadoc)
    * @see com.calvator.model.common.SchedulerEntry#getJobBeanName()
    */
   @Override
   public String getJobBeanName()
   {
      return "report.job";
   }
   
   /* (non-Javadoc)
    * @see com.calvator.model.common.SchedulerEntry#createEvent(com.calvator.model.common.SchedulerEvent.Type)
    */
   @Override
   public SchedulerEvent createEvent(SchedulerEvent.Type type)
   {
      return new ReportEvent(type, this);
   }

   /* (non-Javadoc)
    * @see com.calvator.model.common.SchedulerEntry#createTrigger()
    */
   @Override
   public Trigger createTrigger()
   {
      CronTrigger trigger = null;
      try
      {
         trigger = new CronTrigger();
         // An invalid cron expression is rethrown as IllegalArgumentException. A null cron reaches
         // the trigger unchanged.
         trigger.setCronExpression(getCron());
      }
      catch (ParseException e)
      {
         throw new IllegalArgumentException("Error parsing report cron expression [ " + getCron() + "]", e);
      }
      return trigger;
   }
      
   /**
    * Get the user id from the map
    * @return Id of the user that originally created this entry, or null
    */
   public String getUserId()
   {
      String rc = null;
      nbVarVarID varid = (nbVarVarID)get(SLOT_USER);
      if (varid != null)
      {
         rc = varid.getValue();
      }
      
      return rc;
   }
   
   /**
    * Sets the user id
    * @param userId user id of the user that created this entry
    */
   public void setUserId(String userId)
   {
      put(SLOT_USER, VarUtils.makeVarID(userId));
   }
   
   /**
    * Set the label of this entry
    * @param label label to set
    */
   public void setLabel(String label)
   {
      putString(SLOT_LABEL, label);
   }
   
   /**
    * Get the label of this entry
    * @return label
    */
   public String getLabel()
   {
      return getString(SLOT_LABEL);
   }   
   
   /**
    * Returns the device group we are reporting on
    * @return group id
    */
   public String getDeviceGroupId()
   {
      String rc = null;
      nbVarVarID varid = (nbVarVarID)get(SLOT_DEVICE_GROUP_ID);
      if (varid != null)
      {
         rc = varid.getValue();
      }
      
      return rc;
   }
   
   /**
    * Set the zone or device group id that we are reporting on
    * @param id Group to report on
    */
   public void setDeviceGroupId(String id)
   {
      put(SLOT_DEVICE_GROUP_ID, VarUtils.makeVarID(id));
   }

   
   /**
    * Returns the device group label that we are reporting on (informational)
    * @return the device group label
    */
   public String getDeviceGroupLabel()
   {
      return _deviceGroupLabel;
   }
   
   
   /**
    * Sets the device group label that we are reporting on
    * @param v the label of the device group
    */
   public void setDeviceGroupLabel(String v)
   {
      _deviceGroupLabel = v; 
   }
   
   /**
    * Returns the cron string that defines when to execute this report
    * @return the cron string
    */
   public String getCron()
   {
      return getString(SLOT_CRON);
   }   
   

   /**
    * Sets the cron string that defines when to execute this report
    * @param v the cron string
    */
   public void setCron(String v)
   {
      if (v == null)
      {
         nbVarString string = VarUtils.makeString("");
         // A null cron is stored as a null string var, not as a missing slot.
         string.setToNull();
         put(SLOT_CRON, string);
      }
      else
      {
         putString(SLOT_CRON, v);
      }
   }
   
   
   /**
    * Sets the device ids from the specified collection
    *
    * @param devices ids to report information for
    */
   public void setDeviceIds(Collection<String> devices)
   {
      nbVarVarIDList varids = VarUtils.makeVarIDList(null);
      if (devices != null)
      {
         for (String deviceId : devices)
         {
            varids.add(VarUtils.makeVarID(deviceId));
         }
      }
      put(SLOT_DEVICES, varids);
   }
   
   /**
    * Creates a set of Strings representing the device ID's that will be used to 
    * retrieve the sensors for this report.
    *
    * @return Gets the device Ids set via setDeviceIds()
    */
   @SuppressWarnings("unchecked")
   public Set<String> getDeviceIds()
   {
      // Returned as a set, so duplicate ids collapse and the original order is lost.
      HashSet<String> deviceIds = new HashSet<String>();
      nbVarVarIDList varids = (nbVarVarIDList)get(SLOT_DEVICES);
      if (varids != null)
      {
         for (nbVarVarID varId : varids)
         {
            deviceIds.add(varId.getValue());
         }
      }
      return deviceIds;
   }
   
   /**
    * Sets the sensor ids from the specified collection
    *
    * @param sensorIds sensorIds that contains the sensorIds this report will contain
    */
   public void setSensorIds(Collection<String> sensorIds)
   {
      nbVarVarIDList varids = VarUtils.makeVarIDList(null);
      if (sensorIds != null)
      {
         for (String sensorId : sensorIds)
         {
            varids.add(VarUtils.makeVarID(sensorId));
         }
      }
      put(SLOT_SENSORS, varids);
   }
   
   /**
    * Gets a list of sensor ids to query sensors against for the report
    * @return Collection of String sensor ids to query
    */
   @SuppressWarnings("unchecked")
   public Collection<String> getSensorIds()
   {
      HashSet<String> sensorIds = new HashSet<String>();
      nbVarVarIDList varids = (nbVarVarIDList)get(SLOT_SENSORS);
      if (varids != null)
      {
         for (nbVarVarID varId : varids)
         {
            sensorIds.add(varId.getValue());
         }
      }
      return sensorIds;
   }   

   /**
    * Set the report filter
    * @param reportFilter ReportFilter map object for this report
    */
   public void setReportFilter(PeriodicReportFilter reportFilter)
   {
      if (reportFilter == null)
      {
         nbVarStruct struct = VarUtils.makeStruct(null);
         // Stores an explicit null struct. getReportFilter treats it as no filter.
         struct.setToNull();
         put(SLOT_REPORTFILTER, struct);
      }
      else
      {
         // The filter's struct is stored by reference, so later changes to the filter object show
         // in this entry.
         put(SLOT_REPORTFILTER, reportFilter.getStruct());
      }
   }
   
   /**
    * Get the reportFilter for this report
    * @return PeriodicReportFilter object
    */
   public PeriodicReportFilter getReportFilter()
   {
      PeriodicReportFilter prf = null;
      nbVarStruct struct = (nbVarStruct)get(SLOT_REPORTFILTER);
      if (struct != null && !struct.isVarNull())
      {
         prf = new PeriodicReportFilter(struct);
      }
      return prf;
   }
   
   /**
    * Set the date that this report is based on
    * @param reportDate Report date; can be relative (last day) or absolute (get time y - time x)
    */
   public void setReportDate(ReportDate reportDate)
   {
      nbVarStruct dates = VarUtils.makeStruct(null);
      if (reportDate != null)
      {
         // A single date is stored under date_0, which is the only key getReportDate reads.
         dates.put("date_0", reportDate.getStruct());
      }
      put(SLOT_DATES, dates);
   }
   
   /**
    * Set the dates this report is based on
    * @param reportDates Report dates; each can be relative (last day) or absolute (get time y - time x)
    */
   public void setReportDates(Collection<ReportDate> reportDates)
   {
      nbVarStruct dates = VarUtils.makeStruct(null);
      if (reportDates != null)
      {
         int count = 0;
         for (ReportDate rp : reportDates)
         {
            // Keys follow iteration order: date_0, date_1, and so on.
            dates.put("date_"+count++, rp.getStruct());
         }
      }
      put(SLOT_DATES, dates);
   }
   
   /**
    * Get the reportDate for this report
    * @return ReportDate object
    */
   public ReportDate getReportDate()
   {
      ReportDate rd = null;
      nbVarStruct dates = (nbVarStruct)get(SLOT_DATES);
      if (dates != null)
      {
         nbVarStruct date = (nbVarStruct)dates.get("date_0");
         if (date != null)
         {
            rd = new ReportDate(date);
         }
      }
      return rd;
   }
   
   
   /**
    * Get the reportDates for this report
    * @return ReportDates object
    */
   public Collection<ReportDate> getReportDates()
   {
      ArrayList<ReportDate> reportDates = new ArrayList<ReportDate>();
      nbVarStruct dates = (nbVarStruct)get(SLOT_DATES);
      if (dates != null)
      {
         // The order depends on the struct's key set and may differ from the order the dates were
         // added in.
         Set<String> keys = dates.keySet();
         
         for (String key : keys)
         {
            reportDates.add(new ReportDate((nbVarStruct)dates.get(key)));
         }
      }
      return reportDates;
   }
   
   
   /**
    * This method goes through the entire list of Report Dates, and finds the lowest
    * start time among them.
    * 
    * @return lowest start time between all report dates, or 0 if there are none.
    */
   public long getStartTime()
   {
      long start = Long.MAX_VALUE;
      Collection<ReportDate> reportDates = getReportDates();
      for (ReportDate rp : reportDates)
      {
         start = Math.min(start, rp.getStartTime());
      }
      // With no dates, the start is 0 instead of Long.MAX_VALUE.
      if (start == Long.MAX_VALUE) start = 0;
      return start;
   }

   
   /**
    * @see #getStartTime()
    * 
    * In this case, however, we compute the maximum stop time.
    * 
    * @return maximum stop time between all report dates.
    */
   public long getEndTime()
   {
      // With no dates, the end is 0.
      long stop = 0;
      Collection<ReportDate> reportDates = getReportDates();
      for (ReportDate rp : reportDates)
      {
         stop = Math.max(stop, rp.getEndTime());
      }
      return stop;
   }

   /**
    * Sets whether this report entry will filter out sensor history values that
    * are not alerts based on the threshold crossings that were set for them.
    *
    * @param alerting true if the report wants only sensors with values crossing their 
    *                thresholds, false otherwise
    */
   public void setOnlyAlerts(boolean alerting)
   {
      putBool(SLOT_ALERTING, alerting);
   }
   
   /**
    * Returns whether this report entry was created to filter out non-alerting sensor
    * history values
    *
    *
    * @return true if the report will only produce alerts, false otherwise
    */
   public boolean isOnlyAlerts()
   {
      return getBool(SLOT_ALERTING);
   }

   /**
    * Sets whether this report entry will highlight values that cross their thresholds
    *
    * @param highlight true if the report should highlight alerts, false otherwise
    */
   public void setHighlightAlerts(boolean highlight)
   {
      putBool(SLOT_HIGHLIGHALERT, highlight);
   }
   
   /**
    * Returns whether this report entry was created to hightlight sensor histories with alerts
    *
    *
    * @return true if the report will highlight alerts, false otherwise
    */
   public boolean isHighlightAlerts()
   {
      return getBool(SLOT_HIGHLIGHALERT);
   }
   

   /**
    * Sets whether this report entry will be used as the default report the user sees
    *
    * @param userDefault true if the report is the user's default report
    */
   public void setUserDefault(boolean userDefault)
   {
      putBool(SLOT_USER_DEFAULT, userDefault);
   }
   
   /**
    * Returns whether this report entry will be used as the default report the user sees
    *
    *
    * @return true if the report is the user's default report
    */
   public boolean isUserDefault()
   {
      return getBool(SLOT_USER_DEFAULT);
   }

   
   /**
    * Sets the report view type.
    * @param view the report view type
    */
   public void setReportView(ReportView view)
   {
      putInt32(SLOT_VIEW, view.getValue());
   }
   
   /**
    * Gets the currently active report view (by device, by sensor, by date, etc)
    * @return the report view, BYDAY if the stored value is unknown
    */
   public ReportView getReportView()
   {
      int slotVal = getInt(SLOT_VIEW);
      // An unknown stored view value maps to BYDAY.
      ReportView view = ReportView.BYDAY;
      for (ReportView v : ReportView.values())
      {
         if (slotVal == v.getValue())
         {
            view = v;
            break;
         }
      }
      return view;
   }

   
   /**
    * Set the locale used for this report.
    * @param locale The locale used for this report.
    */
   public void setLocale(Locale locale)
   {
      if (locale != null)
      {
         putString(SLOT_LANGUAGE, locale.getLanguage());
         putString(SLOT_COUNTRY, locale.getCountry());
      }
   }
   
   /**
    * Gets the locale used to create this report.
    * @return The locale used for this report.
    */
   public Locale getLocale()
   {
      Locale locale = null;
      String language = getString(SLOT_LANGUAGE);
      String country = getString(SLOT_COUNTRY);
      
      // Both parts must be present. Otherwise the default format locale is used.
      if (language != null && country != null)
      {
         locale = new Locale(language, country);
      }
      else
      {
         locale = Locale.getDefault(Locale.Category.FORMAT);
      }
      return locale;
   }
   

   /**
    * Sets the export processor for this report.
    * Reports that are exported pass it off to a processor.  The id can be used to resolve the 
    * handler.
    * @param exportId sets the id of the export processor to use
    */
   public void setExport(String exportId)
   {
      putString(SLOT_EXPORT, exportId);
   }
   
   
   /**
    * Gets the id used to resolve the export processor. 
    * @return The id used to resolve the export processor, or null if there isn't one.
    */
   public String getExport()
   {
      return getString(SLOT_EXPORT);
   }
   
   
   /**
    * Sets the delimiter that is used in the exported report.
    * @param delimiter the delimiter that will be used in the exported report.
    */
   public void setDelimiter(char delimiter)
   {
      // The char is stored as its int code and cast back on read.
      putInt32(SLOT_DELIMITER, delimiter);
   }
   
   
   /**
    * Gets the delimiter that is used in exported reports.
    * @return the delimiter that is used for exported reports.
    */
   public char getDelimiter()
   {
      return (char)getInt(SLOT_DELIMITER);
   }
   
   /**
    * Creates a copy of this ReportEntry using the superclass clone.
    */
   @Override
   public ReportEntry clone()
   {
      return (ReportEntry)super.clone();
   }
   

   
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("Report:\n");
      sb.append("  Label:         " + getLabel() + "\n");
      sb.append("  Id:            " + getId() + "\n");
      if (getDeviceGroupId() == null)
      {
         sb.append("  Device Group:  All Devices\n");
         // The label is printed only when there is no group id.
         sb.append("  Group  Label:  " + getDeviceGroupLabel() + "\n");
      }
      else
      {
         sb.append("  Device Group:  " + getDeviceGroupId() + "\n");
      }
      sb.append("  Sensor Types:  \n");
      for (String sensor : getSensorIds())
      {
         sb.append("                 " + sensor + "\n");
      }
      
      sb.append("  Start:         " + new Date(getStartTime()) + "\n");
      sb.append("  End:           " + new Date(getEndTime()) + "\n");
      
      sb.append("  Schedule:      " + getCron() + "\n");

      return sb.toString();
   }
   
   /**
    * Equality compares label, id, start, end and cron, but sensors only one way. Extra sensors in
    * the other entry still count as equal. Relative dates use the current clock, so results can
    * change over time. hashCode is not overridden to match.
    */
   public boolean equals(Object o)
   {
      if (o instanceof ReportEntry)
      {
         ReportEntry otherEntry = (ReportEntry)o;
         
         if (!this.getLabel().equals(otherEntry.getLabel())) return false;
         if (!this.getId().equals(otherEntry.getId())) return false;
         
         for (String sensor : this.getSensorIds())
         {
            boolean include = false;
            for (String otherSensor : otherEntry.getSensorIds())
            {
               if (sensor.equals(otherSensor))
               {
                  include = true;
               }
            }
            if (!include)
            {
               return false;
            }
         }
         
         if (!(new Date(this.getStartTime())).equals((new Date((otherEntry.getStartTime()))))) return false;
         if (!(new Date(this.getEndTime())).equals((new Date((otherEntry.getEndTime()))))) return false;
         
         
         if (this.getCron() != null &&
             otherEntry.getCron() != null &&
             !this.getCron().equals(otherEntry.getCron())) return false;
         
         // Together with the check above, this makes two null crons equal.
         if ((this.getCron() == null && otherEntry.getCron() != null) ||
             (this.getCron() != null && otherEntry.getCron() == null)) return false;

         return true;
      }
      return false;
   }
}
