package com.calvator.model.report;

/**
 * How a report's span is split into pages: one page for the whole span, or one per day, week or
 * month. The value is what ReportEntry stores in its "view" slot.
 */
public enum ReportView
{
   /**
    * These numbers are persisted. ReportEntry reads an unknown stored number back as BYDAY.
    */
   BYNONE(0),
   BYDAY(1),
   BYWEEK(2),
   BYMONTH(3);

   private final int value;

   private ReportView(int v)
   {
      value = v;
   }

   public int getValue()
   {
      return value;
   }
}
