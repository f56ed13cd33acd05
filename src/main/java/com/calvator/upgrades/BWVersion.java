/*
 * Serializable value holding a release name and the rom, combo, news and gui version strings; the
 * constructor sets them once and no method changes them afterwards.
 */
package com.calvator.upgrades;

import java.io.Serializable;

public class BWVersion implements Serializable
{
  private String release;

  private String romVersion;
  
  private String comboVersion;
  
  private String newsVersion;
  
  private String guiVersion;
  
  public BWVersion(String release, String rom, String combo, String news, String gui)
  {
    this.release = release;
    this.romVersion = rom;
    this.comboVersion = combo;
    this.newsVersion = news;
    this.guiVersion = gui;
  }
  
  public String getRelease()
  {
    return release;
  }
   
  public String getRomVersion()
  {
    return romVersion;
  }
  
  public String getComboVersion()
  {
    return comboVersion;
  }
  
  public String getNewsVersion()
  {
    return newsVersion;
  }
  
  public String getGuiVersion()
  {
    return guiVersion;
  }
  
  /**
   * The news version is left out of this text, so two instances that differ only there print the
   * same.
   */
  public String toString()
  {
    return "BWVersion: release="+release+" rom="+romVersion+" combo="+comboVersion+" gui="+guiVersion;
  }
}
