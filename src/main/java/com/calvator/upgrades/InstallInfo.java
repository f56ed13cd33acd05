/*
 * Collects what one install, upgrade or file transfer needs: the target host, the listener to
 * report to and a logger, all fixed at construction, plus credentials and source and destination
 * paths set later. UpgradeJob reads the host string and the listener from it and passes the same
 * instance back in each listener callback. Except for the description, every settable field is
 * null until its setter runs.
 */
package com.calvator.upgrades;

import com.apc.isxc.util.Host;

import org.apache.log4j.Logger;

/**
 * InstallInfo holds param information for the installer (upgrades, app installs,
 * file transfers)
 */
public class InstallInfo
{
  private Host  target;
  private UpgradeListener listener;
  private Logger logger;
  private String user;
  private String password;
  private String sourceFile;
  private String sourceDirectory;
  private String destFile;
  private String destDirectory;
  /**
   * This is the one settable field with a non-null default: it is an empty string until
   * setDestDescription is called.
   */
  private String destDescription;
  /**
   * A second source and destination pair, set and read separately from the first.
   */
  private String sourceFile2;
  private String destFile2;
  
  
  public InstallInfo(Host bot, UpgradeListener owner, Logger log)
  {
    target = bot;
    listener = owner;
    logger = log;
    destDescription = "";
  }
  
  /**
   * Returns the target host given to the constructor; UpgradeJob builds its error message and job
   * key from its host string.
   */
  public Host getAddress()
  {
    return target;
  }
  
  public UpgradeListener getListener()
  {
    return listener;
  }
  
  public Logger  getLogger()
  {
    return logger;
  }
  
  public String getUser()
  {
    return user;
  }
  
  public String getPassword()
  {
    return password;
  }
  
  public String getSourceFile()
  {
    return sourceFile;
  }
  
  public String getSourceDirectory()
  {
    return sourceDirectory;
  }
  
  public String getDestFile()
  {
    return destFile;
  }
  
  public String getDestDirectory()
  {
    return destDirectory;
  }
  
  public String getDestDescription()
  {
    return destDescription;
  }
  
  public void setUser(String value)
  {
    user = value;
  }
  
  public void setPassword(String value)
  {
    password = value;
  }
  
  public void setSourceFile(String value)
  {
    sourceFile = value;
  }
  
  public void setSourceDirectory(String value)
  {
    sourceDirectory = value;
  }
  
  public void setDestFile(String value)
  {
    destFile = value;
  }
  
  public void setDestDirectory(String value)
  {
    destDirectory = value;
  }
  
  public void setDestDescription(String desc)
  {
    destDescription = desc;
  }
  
  public String getDestFile2()
  {
    return destFile2;
  }
  
  public String getSourceFile2()
  {
    return sourceFile2;
  }
  
  public void setDestFile2(String value)
  {
    destFile2 = value;
  }
  
  public void setSourceFile2(String value)
  {
    sourceFile2 = value;
  }
}
