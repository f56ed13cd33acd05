package com.calvator.gui;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that accepts only META-INF directories.
 */
class MetaInfFilter implements FileFilter {
	
  /**
   * Accepts only directories named META-INF, ignoring case;
   * false is returned for normal files.
   * @param	f	the file
   * @return	true for a META-INF directory
   */	
  public boolean accept(File f) {
    // Plain files are always rejected, even if one is named META-INF.
    if (!f.isDirectory())
      return false;
	String temp = f.getName().toUpperCase();
    return temp.equals("META-INF");
  }
  
}
