/*
 * Describes an upgrade release: a description, a subdirectory, a dotted major version, a public
 * flag and the device models it applies to. A release can be built from a colon-separated settings
 * line and written back out with settingsString. Releases order first by their numeric version
 * parts and then by their sets of models. equals relies on compareTo, and hashCode uses the same
 * sorted model set, so neither the order of models in the list nor duplicate models affects either
 * one.
 */
package com.calvator.upgrades;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Release implements Serializable, Comparable
{
  private String  description;
  private String  subDir;
  private String  majorVersion;
  private boolean isPublic;
  private Vector<String> botModels;
  /**
   * Cache for getMajorVersionFloat; -1 means the version has not been parsed yet.
   */
  private float   numValue = -1;
  
  
  public Release(String name, String subdir, String version, boolean isPublic, String modelList)
  {
    this.description = name;
    this.subDir = subdir;
    this.majorVersion = version;
    this.isPublic = isPublic;
    this.botModels = new Vector<String>();
    // create the list of models that this release applies to
    StringTokenizer st = new StringTokenizer(modelList,",");
    while ( st.hasMoreTokens() )
    {
      this.botModels.addElement(st.nextToken());
    }
  }
  
  public Release(String line)
  {
    StringTokenizer words = new StringTokenizer(line,":");
    // Expects description:subDir:flag:version:models and ignores extra tokens. With fewer than
    // five tokens every field, botModels included, keeps its default. The tokenizer skips empty
    // fields, so 'a::T:1.0:X' counts only four tokens.
    if ( words.countTokens() >= 5 )
    {
      this.description = words.nextToken();
      subDir = words.nextToken();
      String flag = words.nextToken();
      this.majorVersion = words.nextToken();
      String modelList = words.nextToken();
      // Any flag beginning with t or T, such as 'true', marks the release public.
      if ( flag.toUpperCase().startsWith("T") )
      {
        this.isPublic = true;
      }
      // create the list of models that this release applies to
      botModels = new Vector<String>();
      StringTokenizer st = new StringTokenizer(modelList,",");
      while ( st.hasMoreTokens() )
      {
        this.botModels.addElement(st.nextToken());
      }
    }
  }

  
  public String getDescription()
  {
    return description;
  }

  public String getSubDir()
  {
    return subDir;
  }
  
  public void setSubDir(String dir)
  {
    subDir = dir;
  }
  
  public boolean isPublic()
  {
    return isPublic;
  }
  
  public String getMajorVersion()
  {
    return majorVersion;
  }
  
  public float getMajorVersionFloat()
  {
    if ( numValue == -1 )
    {
      try 
      { 
        // A version such as '2.1' gives 2.1f. '2.1.3' does not parse, so -1 is returned and
        // parsing is tried again on every call.
        numValue = Float.parseFloat(majorVersion);
      } 
      catch (NumberFormatException e) 
      { 
      }
    }
    return numValue;
  }
  
  public Vector<String> getBotModels()
  {
    return botModels;
  }
  
  public boolean hasModel(String model)
  {
    int count = botModels.size();
    for(int i=0; i<count; i++)
    {
      String s = botModels.elementAt(i);
      // Matching is exact and case-sensitive.
      if ( s.equals(model) )
        return true;
    }
    // device is not in our list
    return false;
  }

  
  /**
   * Generates a settings file representation of this Release.
   * The generated String can be parsed with the Release(String) constructor
   * @return a settings file compatible String representation of this Release
   */
  public String settingsString()
  {
    // The flag is written as true whatever isPublic holds, so parsing this string back yields a
    // public release.
    String flag = "true";
    String model = "";
    int count = botModels.size();
    for(int i=0; i<count; i++)
    {
      // Models are joined with commas and no trailing comma, so A and B give 'A,B'.
      model += botModels.elementAt(i);
      if ( i+1 < count )
        model += ",";
    }
    
    return description + ":" + subDir + ":" + flag + ":" +
           majorVersion + ":" + model;
  }
  
  
  public String toString()
  {
    return description + (!isPublic?" (upgrade fee required)":"");
  }
  
  public int hashCode()
  {
    return botModels == null ? 0 : new TreeSet<String>(botModels).hashCode();
  }
  
  /**
   * Test equality with another Release object.
   * Two Release objects are equal when their versions and model lists match.
   * @param obj object to compare this one against
   * @return true if both objects are represent the same release, otherwise false
   */
  public boolean equals(Object obj)
  {
    // Missing version parts count as zero, so '1.0' equals '1.0.0' when the model sets also match.
    return compareTo(obj) == 0;
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object obj)
  {
    if(obj != null && obj instanceof Release)
    {
      Release other = (Release) obj;

      // Each part must parse as an int and there may be at most three parts, or this method
      // throws. Parts compare as numbers: '2.10' against '2.9' is [2,10,0] against [2,9,0] and
      // returns 1.
      String []this_version = majorVersion.split("\\.");//assume only primary.secondary.patch format for now.
      String []compare_version = other.majorVersion.split("\\.");
      
      int [] this_version_vals = {0,0,0};
      int [] compare_version_vals = {0,0,0};

      for(int i = 0; i < this_version.length; ++i)
      {
        this_version_vals[i] = Integer.parseInt(this_version[i]);
      }
      
      for(int i = 0; i < compare_version.length; ++i)
      {
        compare_version_vals[i] = Integer.parseInt(compare_version[i]);
      }
      
      for(int i = 0; i < 3; ++i)
      {
        if(this_version_vals[i] > compare_version_vals[i])
        {
          return 1;
        }
        else if(this_version_vals[i] < compare_version_vals[i])
        {
          return -1;
        }
      }
      
      TreeSet<String> mine = new TreeSet<String>(botModels);
      TreeSet<String> his = new TreeSet<String>(other.getBotModels());
      // When the versions are equal, a release covering more distinct models sorts after one
      // covering fewer.
      if ( mine.size() != his.size() )
        return mine.size() > his.size() ? 1 : -1;
      Iterator<String> a = mine.iterator();
      Iterator<String> b = his.iterator();
      // Both sets have the same size here, so b.next() always has an element; the first model that
      // differs in sorted order decides the result.
      while ( a.hasNext() )
      {
        int c = a.next().compareTo(b.next());
        if ( c != 0 )
          return c;
      }
      
      int count = botModels.size();
      for(int i=0; i<count; i++)
      {
        String currModel = botModels.elementAt(i);
        if ( !other.hasModel(currModel) )
          return 1;
      }
      
      Vector<String> hisModels = other.getBotModels();
      int otherCount = hisModels.size();
      for(int i=0; i<otherCount; i++)
      {
        String currModel = hisModels.elementAt(i);
        if ( !hasModel(currModel) )
          return -1;
      }
      
      return 0;
    }
    else
    {
      // Null or a non-Release sorts before this release, so equals returns false for them.
      return -1;
    }
  }

}
