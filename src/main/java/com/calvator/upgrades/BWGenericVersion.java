/*
 * Holds the version strings and file names of a root, boot and client image, taken either from
 * seven constructor arguments or from a text stream of key=value lines. The stream constructor
 * compares each key against seven names, ignoring case, and logs a warning for any other key. A
 * field whose key never appears stays null. Apart from the constructors, the methods only read
 * these fields.
 */
package com.calvator.upgrades;

import com.calvator.nls.NLS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.UndeclaredThrowableException;

import org.apache.log4j.Logger;

public class BWGenericVersion
{
  private String rootImgVersion;
  private String rootImgFile;
  private String bootImgVersion;
  private String bootImgFile;
  private String clientImgVersion;
  private String clientImgBuild;
  private String clientImgFile;

  
  public BWGenericVersion(String rootVersion, String rootFile,
              String bootVersion, String bootFile,
              String clientVersion, String clientBuild,
              String clientFile)
  {
    rootImgVersion = rootVersion;
    rootImgFile = rootFile;
    bootImgVersion = bootVersion;
    bootImgFile = bootFile;
    clientImgVersion = clientVersion;
    clientImgBuild = clientBuild;
    clientImgFile = clientFile;
  }
  
  public BWGenericVersion(InputStream inStream) 
  {
    // Bytes are decoded with the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
    String inLine;
    
    try
    {
      while ( (inLine=reader.readLine())!=null )
      {
        inLine = inLine.trim();
        // Only the ends of the whole line are trimmed, not each half, so 'rootVersion = 2.1'
        // yields the key 'rootVersion ' and falls into the warning branch.
        String[] lineParts = inLine.split("=");
        // Lines that do not split into exactly two parts are dropped without a warning: a blank
        // line or 'key=' gives one part, and 'a=b=c' gives three.
        if ( lineParts.length == 2 )
        {
          String key = lineParts[0];
          String value = lineParts[1];
          // If a key repeats, the last line wins.
          if ( key.equalsIgnoreCase("rootVersion") )
            rootImgVersion = value;
          else if ( key.equalsIgnoreCase("rootFile") )
            rootImgFile = value;
          else if ( key.equalsIgnoreCase("bootVersion") )
            bootImgVersion = value;
          else if ( key.equalsIgnoreCase("bootFile") )
            bootImgFile = value;
          else if ( key.equalsIgnoreCase("clientVersion") )
            clientImgVersion = value;
          else if ( key.equalsIgnoreCase("clientBuild") )
            clientImgBuild = value;
          else if ( key.equalsIgnoreCase("clientFile") )
            clientImgFile = value;
          else
          {
            Logger.getLogger(this.getClass()).warn(NLS.getString("upgrades.versionFile.badToken",key));
          }
        }
      }
      // Closing the reader also closes the stream that was passed in.
      reader.close();
    }
    catch (IOException e)
    {
      // the version file exists, but it can not be read
      throw new UndeclaredThrowableException(e);
    }
  }
  
  public String getBootImgFile()
  {
    return bootImgFile;
  }

  public String getBootImgVersion()
  {
    return bootImgVersion;
  }

  public String getRootImgFile()
  {
    return rootImgFile;
  }

  public String getRootImgVersion()
  {
    return rootImgVersion;
  }

  public String getClientBuild()
  {
    return clientImgBuild;
  }

  public String getClientFile()
  {
    return clientImgFile;
  }

  public String getClientVersion()
  {
    return clientImgVersion;
  }
  
  public String toString()
  {
    return "GenericVersion: root="+rootImgVersion+" client="+clientImgVersion;
  }

}
