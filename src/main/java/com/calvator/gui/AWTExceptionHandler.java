package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.util.Log;

import org.apache.log4j.Logger;

public class AWTExceptionHandler
{
  private static boolean _isShowing = false;
  private final static Logger LOG   = Logger.getLogger(AWTExceptionHandler.class);


  /**
   *  Handle AWT exceptions...
   *
   * it might be interesting to have a couple of dialogs hard-coded here
   * in case the NLS stuff is not working
   */
  public static void initialize()
  {
    // The event thread no longer reads the old sun.awt.exception.handler property, so the handler
    // takes the exceptions the event thread does not catch; other threads keep the default report.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      public void uncaughtException(Thread t, Throwable e) {
        if (java.awt.EventQueue.isDispatchThread())
          new AWTExceptionHandler().handle(e);
        else {
          System.err.print("Exception in thread \"" + t.getName() + "\" ");
          e.printStackTrace();
        }
      }
    });
  }
  
  public void handle(Throwable exception)
  {
      boolean recover_from_exception = false;
      String component = "java";
      
      // Only one exception is reported at a time. The flag is cleared again once a recoverable
      // exception has been logged.
      if (_isShowing)
        return;
      _isShowing = true;

      String logFile = null;
      try 
      {
        logFile = NBApp.getInstance().getCurrentLogFile().getCanonicalPath();
      } 
      catch (Exception e) 
      {
        logFile = ".calvator/logs/" + NBApp.getInstance().getType() + ".txt";
      }

      
      StackTraceElement[] element = exception.getStackTrace();
      for (int i = 0; i < element.length; i++)
      {
        // Any frame mentioning JFileChooser marks the exception as recoverable. If several frames
        // match, the last one is named in the message.
        if (element[i].toString().indexOf("JFileChooser") != -1 )
        {
          recover_from_exception = true;
          component = element[i].toString();
        }
      }
      if ( recover_from_exception )
      {
        Log.error(
          this,
          NLS.getString("awtExceptionHandler.comp.msg"), 
          NLS.getString("awtExceptionHandler.recover", component),
          exception);
        _isShowing = false;
        //  this error is recoverable so we don't want to stop execution
        }
      else 
      {
         Log.error(
          this,
          NLS.getString("awtExceptionHandler.msg"), 
          NLS.getString("awtExceptionHandler.info", logFile),
          exception);
          // Any other exception ends the process with status 1 after it has been logged.
          System.exit(1);
       }
           
      
    }
}
