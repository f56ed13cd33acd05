/*
 * A form panel that lets the user choose a date on a calendar and a time of day on a spinner. It
 * joins the two into one instant in milliseconds and splits an instant back into the two controls.
 * The zone-aware variants shift that instant so the controls show wall-clock time in a given zone
 * instead of the default zone. Changes in either control are passed on to registered action
 * listeners.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.calvator.util.EnabledDates;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.joda.time.DateTimeZone;

public class DateTimePanel extends FormPanel
{
  private CalendarPanel _calendar;
  
  private NBSpinner _time;

  private JLabel _timeLabel;

  public DateTimePanel(String timeFormat, int calendarField)
  {
    this(timeFormat, calendarField, null);
  }

  /**
   * With a list of EnabledDates a bounded calendar is used: each entry is added as a bound, the
   * minimum year is taken from the first entry and the maximum is the largest year found. An empty
   * list leaves both years at 0.
   */
  public DateTimePanel(String timeFormat, int calendarField, List dates)
  {
    if (dates == null)
    {
      _calendar = new CalendarPanel();
    }
    else
    {
      BoundedCalendarPanel calendar = new BoundedCalendarPanel();
      
      int maxYear = 0;
      int minYear = 0;
      
      for (int i=0;i<dates.size();i++)
      {
        EnabledDates date = (EnabledDates)dates.get(i);
        
        if (i == 0)
        {
          minYear = date.getYear();
        }

        if (date.getYear() > maxYear) maxYear = date.getYear();
        
        calendar.addBounds(date);
      }
      
      calendar.setMinimumYear(minYear);
      calendar.setMaximumYear(maxYear);
      
      _calendar = calendar;
    }

    SpinnerDateModel model = new SpinnerDateModel();
    // The spinner's arrows step the minutes field.
    model.setCalendarField(Calendar.MINUTE);

    _timeLabel = new JLabel(NLS.getString("dateTimePanel.time"));
    _time = new NBSpinner(model);
    _time.setEditor(new JSpinner.DateEditor(_time, timeFormat));

    addRow(_calendar, false);
    addRow(_timeLabel, _time, false);

    EventInitializer.addEventListeners(this);
  }

  public void addActionListener(ActionListener l)
  {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l)
  {
    listenerList.remove(ActionListener.class, l);
  }

  public void setEnabled(boolean e)
  {
    super.setEnabled(e);

    _calendar.setEnabled(e);
    _timeLabel.setEnabled(e);
    _time.setEnabled(e);
  }

  public java.util.Date getDate()
  {
    return new java.util.Date(getTime());
  }

  /**
   * Returns the wall-clock fields interpreted in tzone, see getTime(DateTimeZone).
   */
  public java.util.Date getDate(DateTimeZone tzone)
  {
    return new java.util.Date(getTime(tzone));
  }

  public long getTime()
  {
    Calendar time = Calendar.getInstance();
    time.setTime((java.util.Date)_time.getValue());
    Calendar date = Calendar.getInstance();
    date.setTime(_calendar.getDate());

    // The value starts from the current time. Every field down to the milliseconds is then
    // overwritten from the chosen date and time.
    Calendar value = Calendar.getInstance();
    value.set(Calendar.MONTH, date.get(Calendar.MONTH));
    value.set(Calendar.DATE, date.get(Calendar.DATE));
    value.set(Calendar.YEAR, date.get(Calendar.YEAR));
    value.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    value.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    value.set(Calendar.SECOND, time.get(Calendar.SECOND));
    value.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));

    return value.getTime().getTime();
  }

  /**
   * The fields are first read as a time in the default zone, then shifted by the difference
   * between the two zones' offsets. Example: default zone UTC, tzone UTC+2, controls showing 10:00
   * gives 10:00 UTC minus 2 hours, i.e. 08:00 UTC, which is 10:00 in tzone.
   */
  public long getTime(DateTimeZone tzone)
  {
    Calendar time = Calendar.getInstance();
    time.setTime((java.util.Date)_time.getValue());
    Calendar date = Calendar.getInstance();
    date.setTime(_calendar.getDate());

    Calendar value = Calendar.getInstance();
    value.set(Calendar.MONTH, date.get(Calendar.MONTH));
    value.set(Calendar.DATE, date.get(Calendar.DATE));
    value.set(Calendar.YEAR, date.get(Calendar.YEAR));
    value.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    value.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    value.set(Calendar.SECOND, time.get(Calendar.SECOND));
    value.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));

    long _time = value.getTime().getTime();

    _time -= tzone.getOffset(_time)-DateTimeZone.getDefault().getOffset(_time);

    return _time;
  }

  public void setTime(long time)
  {
    java.util.Date date = new java.util.Date(time);

    _calendar.setDate(date);
    _time.setValue(date);
  }

  /**
   * The inverse of getTime(DateTimeZone): the instant is shifted by tzone's offset minus the
   * default offset so the controls show tzone's wall-clock time. Example: 08:00 UTC with tzone
   * UTC+2 and default UTC displays 10:00.
   */
  public void setTime(long time, DateTimeZone tzone)
  {
    time += tzone.getOffset(time)-DateTimeZone.getDefault().getOffset(time);

    java.util.Date date = new java.util.Date(time);

    _calendar.setDate(date);
    _time.setValue(date);
  }

  // ======================================
  // Event handling
  // ======================================

  private void _calendar_actionPerformed(ActionEvent ev)
  {
    GuiUtils.fireActionPerformed(listenerList, this);
  }

  /**
   * A time change is reported to listeners the same way as a calendar change.
   */
  private void _time_stateChanged(javax.swing.event.ChangeEvent ev)
  {
    GuiUtils.fireActionPerformed(listenerList, this);
  }
}
