package com.calvator.model.report;

import com.calvator.model.common.SchedulerEvent;

/**
 * Tells the clients that a report entry was created, deleted, updated or changed state.
 */
public class ReportEvent extends SchedulerEvent<ReportEntry>
{
   /**
    * ReportEntry.createEvent builds these with the entry itself as the subject.
    */
   public ReportEvent(Type type, ReportEntry entry)
   {
      super(type, entry);
   }
}
