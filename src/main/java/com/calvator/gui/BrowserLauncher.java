package com.calvator.gui;

import com.calvator.nls.NLS;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.Preferences;
import com.calvator.widgets.AlertDialog;

import java.io.File;
import java.net.URL;
import java.util.EventListener;
import java.util.EventObject;

/**
 * ThreadJob to launch a browser.
 */
public class BrowserLauncher
  implements ThreadJob
{
  /***************************************************************************
   * Inner Classes
   ***************************************************************************/

  /**
   * Event listener for BrowserLauncher.
   */
  public interface Listener
    extends EventListener
  {
    /**
     * Invoked when the browser has been launched.
     */
    public void browserLauncherEvent(Event ev);
  }

  /**
   * Event passed to BrowserLauncher.Listener.
   */
  public static class Event
    extends EventObject
  {
    private boolean _success;

    /**
     * Initializes the Event.
     */
    public Event(Object src, boolean success)
    {
      super(src);
      _success = success;
    }

    /**
     * Returns whether the browser was successfully launched.
     */
    public boolean isSuccess()
    {
      return _success;
    }
  }

  /***************************************************************************
   * Static Methods
   ***************************************************************************/

  /**
   * Returns the default browser.
   */
  public static String getDefaultBrowser()
  {
    // A backslash separator is taken to mean Windows, which gets a fixed Internet Explorer path.
    // Everywhere else "firefox" is looked up on the PATH.
    if (File.separatorChar == '\\')
      return "c:\\Program Files\\Internet Explorer\\iexplore.exe";

    return "firefox";
  }

  /***************************************************************************
   * Instance Data
   ***************************************************************************/

  /**
   * URL to browse to.
   */
  private String _browseUrl;

  /**
   * Listener to pass results to.
   */
  private Listener _listener;

  /***************************************************************************
   * Public Methods
   ***************************************************************************/

  /**
   * Initializes BrowserJob without a Listener.
   */
  public BrowserLauncher(URL url)
  {
    this(url.toExternalForm());
  }

  /**
   * Initializes BrowserJob without a Listener.
   */
  public BrowserLauncher(String url)
  {
    _browseUrl = url;
  }

  /**
   * Initializes BrowserJob with a Listener to pass the results to.
   */
  public BrowserLauncher(String url, Listener listener)
  {
    _browseUrl = url;
    _listener = listener;
  }

  /**
   * Starts the ThreadJob.
   */
  public void start()
  {
    ThreadPool.getInstance().scheduleJob(this);
  }

  /***************************************************************************
   * ThreadJob Methods
   ***************************************************************************/

  /**
   * Returns the ThreadJob key.
   */
  public String getKey()
  {
    return "Browser Starter";
  }

  /**
   * Executes doJob.
   */
  public void doJob()
  {
    Preferences prefs = NBApp.getPreferences();
    String browser = prefs.get("browser", getDefaultBrowser());
    String osName = System.getProperty("os.name").toLowerCase();
    boolean isWindows = osName.startsWith("windows");
    boolean isVista = osName.startsWith("windows vista");

    // checks for the presence of "mozilla"
    boolean isMozilla = (browser.indexOf("mozilla") >= 0);
    // The match is a case-sensitive substring test on the configured browser, so "Firefox.exe"
    // does not count as firefox.
    boolean isFireFox = (browser.indexOf("firefox") >= 0);
    boolean isIE = (browser.indexOf("iexplore") >= 0);

    // build command array
    String[] cmdArray;
    // Mozilla off Windows first tries -remote to reuse a running instance. No shell is involved,
    // so the quotes are passed to the browser as part of the argument.
    if (!isWindows && isMozilla)
    {
      cmdArray = new String[3];
      cmdArray[0] = browser;
      cmdArray[1] = "-remote";
      cmdArray[2] = "\"openurl(" + _browseUrl + ",new-window)\"";
    }
    else
    {
      cmdArray = new String[2];
      cmdArray[0] = browser;
      cmdArray[1] = _browseUrl;
    }

    // attempt to exec
    int retval = -1;
    String message;
    Process browserProcess;
    String output = "";
    try
    {
      message = null;
      ProcessBuilder pb = new ProcessBuilder(cmdArray);
      // Standard error joins standard output, which is read to its end before waiting, so a full
      // pipe cannot stop the browser.
      pb.redirectErrorStream(true);
      browserProcess = pb.start();
      output = new String(browserProcess.getInputStream().readAllBytes());
      // Blocks this pool thread until the browser process exits, which may not happen until the
      // user closes the browser.
      retval = browserProcess.waitFor();

       // On Windows, exit code 1 from these browsers is counted as success.
       if (isWindows && isMozilla && retval == 1)
       {
         retval = 0;
       }
       if (isWindows && isFireFox && retval == 1)
       {
         retval = 0;
       }
       if (isWindows && isIE && retval == 1)
       {
         retval = 0;
       }

      // When the -remote attempt fails, for example because no instance is running, the launch is
      // retried with the plain URL.
      if (retval != 0 && isMozilla)
      {
        cmdArray = new String[2];
        cmdArray[0] = browser;
        cmdArray[1] = _browseUrl;
        pb = new ProcessBuilder(cmdArray);
        pb.redirectErrorStream(true);
        browserProcess = pb.start();
        output = new String(browserProcess.getInputStream().readAllBytes());
        retval = browserProcess.waitFor();
      }
      
    }
    catch (Exception e)
    {
      System.out.println("exception in browser run: " + e);
      // Forces the failure path. With no process, the exception message is shown instead of the
      // process output.
      retval = 1;
      browserProcess = null;
      message = e.getMessage();
    }

    if (retval != 0)
    {
      System.out.println("return from browser run: " + retval);

      StringBuffer errorMessages = new StringBuffer();

      // The process output holds standard error and standard output as the browser wrote them.
      if (browserProcess != null)
      {
        errorMessages.append(output);
      }
      else
      {
        errorMessages.append(message);
      }

      AlertDialog.error(null, NLS.getString("error.cannotLaunchBrowser", browser, ""), errorMessages.toString());
    }

    // The listener runs on the pool thread after any error dialog. Success means the final exit
    // code was 0.
    if (_listener != null)
      _listener.browserLauncherEvent(new Event(this, retval == 0));
  }
}
