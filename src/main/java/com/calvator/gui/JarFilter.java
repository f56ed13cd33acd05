package com.calvator.gui;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter for Jar files.
 */
class JarFilter
  implements FileFilter
{
  /**
   * Returns true if file has "jar" extension and is not a directory.
   */
  public boolean accept(File file)
  {
    if (file.isDirectory())
      return false;

    // Upper-casing makes the test case-insensitive, so both "lib.jar" and "LIB.Jar" are accepted.
    String temp = file.getName().toUpperCase();

    return temp.endsWith(".JAR");
  }

  /**
   * Returns the description.
   */
  public String getDescription()
  {
    return "*.jar";
  }
}
