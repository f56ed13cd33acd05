/*
 * Collects log4j events of level INFO and above into a table model capped at MAX_MESSAGES, and
 * raises an error dialog for ERROR and FATAL events. initialize must be called to attach the
 * single shared instance to the root logger. Events logged off the event thread are handed over
 * with invokeLater, so the model is changed only on the event thread. The first FATAL event also
 * exits the application after its dialog.
 */
package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.util.Log;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTableModel;

import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

public class MessageAppender extends AppenderSkeleton
{
  protected static final int MAX_MESSAGES = 200;
  private static MessageAppender _instance = new MessageAppender();

  public static void initialize()
  {
    Logger root = LogManager.getRootLogger();
    root.addAppender(_instance);
  }

  public static MessageAppender getInstance()
  {
    return _instance;
  }

  protected MessageTableModel _model = new MessageTableModel();

  private boolean _gotFatal;

  protected MessageAppender()
  {
  }

  public void append(final LoggingEvent ev)
  {
    final Level level = ev.getLevel();

    if (level.isGreaterOrEqual(Level.INFO)) {
      if (SwingUtilities.isEventDispatchThread())
        addLoggingEvent(ev);
      else {
        SwingUtilities.invokeLater(new Runnable() {
          public void run()
          {
            addLoggingEvent(ev);
          }
        });
      }
    }
  }

  /**
   * Only marks the appender closed; nothing else is released.
   */
  public synchronized void close()
  {
    if (!this.closed) {
      this.closed = true;
    }
  }

  public boolean requiresLayout()
  {
    return false;
  }

  protected void addLoggingEvent(LoggingEvent ev)
  {
    // No time zone is passed, so the table shows times as given by Date.toString.
    Message msg = new Message(ev);
    Level level = ev.getLevel();

    // Removing the oldest row before adding keeps at most 200 entries; at 200 rows, row 0 is
    // dropped and the new message becomes row 199.
    if (_model.size() == MAX_MESSAGES)
      _model.remove(0);

    _model.add(msg);

    if (level.isGreaterOrEqual(Level.ERROR)) {
      if (level == Level.FATAL) {
        // Later FATAL events are still listed but return here, so only the first one shows a
        // dialog and exits.
        if (_gotFatal)
          return;
        _gotFatal = true;
      }

      Object eventMsg = ev.getMessage();

      // A Log.Error payload supplies separate message and detail text for the dialog.
      if (eventMsg instanceof Log.Error) {
        Log.Error err = (Log.Error) eventMsg;

        AlertDialog.error(GuiUtils.getActiveWindow(), err.msg, err.info);
      }
      else {
        AlertDialog.error(GuiUtils.getActiveWindow(), String.valueOf(msg));
      }
     
      if (level == Level.FATAL) {
        // now exit the application
        NBApp.getInstance().exit(1);
      }
    }
  }

  protected NBTableModel getTableModel()
  {
    return _model;
  }

  protected static class MessageTableModel extends NBTableModel
  {
    public MessageTableModel()
    {
      super(new String[] { NLS.getString("message.time"),
                           NLS.getString("message.priority"),
                           NLS.getString("message.message")
      });
    }

    public Object getValueAt(int row, int col)
    {
      Message msg = (Message) get(row);
      msg.getLoggingEvent();

      switch (col) {
      case 0:
        return msg.getTime();

      case 1:
        return msg.getPriority();

      case 2:
        return msg.toString();

      default:
        return null;
      }
    }
  }
}
