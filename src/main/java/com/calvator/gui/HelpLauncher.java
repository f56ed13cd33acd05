package com.calvator.gui;

import com.calvator.util.FileUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * Class to launch help file.
 */
public abstract class HelpLauncher
{
  /***************************************************************************
   * Static Data
   ***************************************************************************/

  /**
   * Contexts to help file names mapping.
   */
  private static Properties search = new Properties();

  /**
   * Pending help registrations. initialize() drains them once and then sets this to null, so
   * addHelp must be called before the first help lookup.
   */
  private static ArrayList files = new ArrayList();

  /**
   * Indicates if HelpLauncher has been initialized.
   */
  private static boolean initialized = false;

  /***************************************************************************
   * Static Methods
   ***************************************************************************/

  /**
   * Returns whether the HelpLauncher has been initialized.
   */
  public static boolean isInitialized()
  {
    return initialized;
  }

  /**
   * Adds help to HelpLauncher.  The added help files are unpacked when the
   * HelpLauncher is initialized.  The specified property file will be used
   * to do the mapping from context to html help page.
   *
   * @param props filename of properties file used to do the mapping
   * @param directory directory that help html files are unpacked to
   * @param zipFile controlling zip file that contains html help files
   */
  public static void addHelp(String props, File directory, File zipFile)
  {
    if (props == null)
    {
      throw new IllegalArgumentException("Properties cannot be null");
    }

    if (directory == null)
    {
      throw new IllegalArgumentException("directory cannot be null");
    }

    if (zipFile == null)
    {
      throw new IllegalArgumentException("zip file cannot be null");
    }

    files.add(new HelpFile(props, directory, zipFile));
  }

  /**
   * Adds help to HelpLauncher.  The specified property file will be used to
   * do the mapping from context to html help page.
   *
   * @param props filename of properties file used to do the mapping
   * @param url URL of help html files
   */
  public static void addHelp(String props, URL url)
  {
    if (props == null)
    {
      throw new IllegalArgumentException("Properties cannot be null");
    }

    if (url == null)
    {
      throw new IllegalArgumentException("URL cannot be null");
    }

    files.add(new HelpFile(props, url));
  }

  /**
   * Launches help.  First checks for help item property for the specified
   * component.  If one is not found, then it checks each parent component.
   * If no help item property is found, then "DEFAULT" is used.
   */
  public static void showHelp(Component comp)
  {
    // comp must not be null, because its class is read right away.
    initialize();

    Component parent = comp;
    String className = comp.getClass().getName();
    String helpItem = search.getProperty(className);

    // Walks up the component tree, following popup invokers. If no class maps, className ends as
    // the top ancestor's class, which is unmapped, so getHelpURL falls back to DEFAULT.
    while (helpItem == null && parent != null)
    {
      className = parent.getClass().getName();
      helpItem = search.getProperty(className);

      if (parent instanceof JPopupMenu)
        parent = ((JPopupMenu)parent).getInvoker();
      else
        parent = parent.getParent();
    }

    // Passes the class name as the help item, not the page. showHelp(String) looks it up again.
    showHelp(className);
  }

  /**
   * Launches help.
   */
  public static void showHelp(String helpItem)
  {
    initialize();

    URL url = getHelpURL(helpItem);

    // When neither the item nor DEFAULT maps to a valid URL, nothing opens and no error is shown.
    if (url != null)
      new BrowserLauncher(url).start();
  }

  /**
   * Returns the help page associated with the specified help item.
   */
  public static String getHelpPage(String helpItem)
  {
    initialize();

    if (helpItem != null)
      return search.getProperty(helpItem, null);

    return null;
  }

  /**
   * Returns the help property.  This is everything after the last '/' 
   * in the url.
   */
  public static String getHelpProperty(String helpItem)
  {
    initialize();

    final String value = search.getProperty(helpItem, null);
    if (value != null)
    {
      // For "file:/h/help/page.htm" this returns "page.htm". A value with no '/' returns null.
      final int index = value.lastIndexOf('/');
      if (index != -1)
        return value.substring(index + 1);
    }

    return null;
  }

  /**
   * Returns the help URL associated with the specified help item.
   */
  private static URL getHelpURL(String helpItem)
  {
    initialize();

    String page = getHelpPage(helpItem);

    // if page is null, try to launch the default
    if (page == null)
      page = getHelpPage("DEFAULT");

    if (page == null)
      return null;

    try
    {
      // Values in search are absolute URLs because addURLHelpFile prefixes them with the base URL.
      return new URL(page);
    }
    catch (MalformedURLException e)
    {
      final Logger log = Logger.getLogger(HelpLauncher.class);

      log.warn(e.getMessage(), e);

      return null;
    }
  }

  /***************************************************************************
   * Private Methods
   ***************************************************************************/

  /**
   * Initializes HelpLauncher.
   */
  private static void initialize()
  {
    // Runs only once. Help sets are loaded in registration order, so a later set overrides earlier
    // keys in search. If a URL set's properties resource is missing, the IllegalArgumentException
    // escapes and initialized stays false.
    if (initialized)
      return;

    for (int i = 0; i < files.size(); i++)
    {
      HelpFile file = (HelpFile)files.get(i);
      
      if (file.url != null)
        addURLHelpFile(file.properties, file.url);
      else
        addZipHelpFile(file);
    }

    initialized = true;
    files = null;
  }

  /**
   * Adds url help.
   */
  private static void addURLHelpFile(String properties, URL url)
  {
    // The prefix and page are joined without a separator. The URL of an existing directory ends in
    // "/", so "file:/h/" + "a.htm" gives "file:/h/a.htm".
    String prefix = url.toString();
    Properties props = loadProperties(properties);

    // change bindings to full path of help page
    if (props != null)
    {
      for (Enumeration en = props.keys(); en.hasMoreElements(); )
      {
        String key = (String)en.nextElement();
        String page = props.getProperty(key, "");
  
        // store the mapping
        search.setProperty(key, prefix + page);
      }
    }
  }

  /**
   * Adds zip help.
   */
  private static void addZipHelpFile(HelpFile file)
  {
    File zipFile = file.zipFile;
    File directory = file.directory;

    if (!directory.exists())
      directory.mkdirs();

    ZipFile zip = null;
    InputStream in = null;
    try
    {
      // Without the zip, whatever was unpacked earlier into the directory is used as it is.
      if (!zipFile.exists())
      {
        if (directory.exists())
          addURLHelpFile(file.properties, directory.toURL());
        
        return;
      }

      zip = new ZipFile(zipFile, ZipFile.OPEN_READ);

      Enumeration en = zip.entries();
      while (en.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry)en.nextElement();
        File target = new File(directory, entry.getName());

        if (entry.isDirectory())
        {
          target.mkdirs();
        }
        else
        {
          in = zip.getInputStream(entry);
          FileUtils.writeContents(target, in);
          in.close();
        }
      }

      // Mappings are added only after every entry has been written. Any failure, including missing
      // properties, is logged and leaves this help set unmapped.
      addURLHelpFile(file.properties, directory.toURL());
    }
    catch (Exception e)
    {
      warn("unable to unpack help zip file", e);
    }
    finally
    {
      try
      {
        if (zip != null)
          zip.close();

        if (in != null)
          in.close();
      }
      catch (IOException ioe)
      {
        // do nothing, ioe is not important enough to nag the user about.
      }
    }
  }

  /**
   * Loads properties mapping contexts to help pages.
   */
  private static Properties loadProperties(String properties)
  {
    // A name without a leading "/" is resolved relative to this class's package.
    URL url = HelpLauncher.class.getResource(properties);
    if (url == null)
      throw new IllegalArgumentException("Cannot find properties: " +
          properties);

    InputStream in = null;

    try
    {
      in = url.openStream();

      Properties props = new Properties();

      props.load(in);

      return props;
    }
    catch (IOException e)
    {
      warn("cannot load help files", e);
      // A null result makes addURLHelpFile add no mappings.
      return null;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (IOException e)
      {
        // do nothing
      }
    }
  }

  /**
   * Logs a warning message.
   */
  private static void warn(String msg, Throwable exception)
  {
    Logger.getLogger(HelpLauncher.class).warn(msg, exception);
  }

  /***************************************************************************
   * Inner Classes
   ***************************************************************************/

  /**
   * Holder class for help.
   */
  private static class HelpFile
  {
    public String properties;
    public File directory;
    public File zipFile;
    public URL url;

    public HelpFile(String prop, File dir, File zip)
    {
      properties = prop;
      directory = dir;
      zipFile = zip;
    }

    public HelpFile(String prop, URL url)
    {
      properties = prop;
      this.url = url;
    }
  }
}
