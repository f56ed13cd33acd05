/*
 * Wraps a log4j event for a message table, keeping its text and time. With a time zone given, the
 * time is formatted with a fixed pattern in that zone; without one, Date.toString in the default
 * zone is used. Both give weekday, month, day-of-month, time, zone and year in that order.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class Message
{
  private static final Logger log = Logger.getLogger(Message.class);

  private LoggingEvent _logEvent;
  private Date _time;
  private String _msgString;
  SimpleDateFormat _format;

  public Message(LoggingEvent ev)
  {
    Object msg = ev.getMessage();

    _logEvent = ev;
    // A null event message becomes an empty string.
    _msgString = msg != null ? msg.toString() : "";
    _time = new Date(ev.timeStamp);
  }

  public Message(LoggingEvent ev, TimeZone tz) {
      Object msg = ev.getMessage();

      _logEvent = ev;
      _msgString = msg != null ? msg.toString() : "";
      _time = new Date(ev.timeStamp);
      _format = new SimpleDateFormat("E M d HH:mm:ss z yyyy");
      _format.setTimeZone(tz);
    }
  
  public LoggingEvent getLoggingEvent()
  {
    return _logEvent;
  }

  public String getTime()
  {
	String time = _time.toString();
	if(null != _format) {
		time =_format.format(_time);
	}
    return time;
  }

  /**
   * Only DEBUG, INFO, WARN and ERROR have localized labels; FATAL and any other level give null.
   */
  public String getPriority()
  {
    switch (_logEvent.getLevel().toInt()) {
    case Priority.DEBUG_INT:
      return NLS.getString("message.debug");

    case Priority.INFO_INT:
      return NLS.getString("message.info");

    case Priority.WARN_INT:
      return NLS.getString("message.warn");

    case Priority.ERROR_INT:
      return NLS.getString("message.error");

    default:
      return null;
    }
  }

  public String toString()
  {
    return _msgString;
  }

}
