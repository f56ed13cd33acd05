package com.calvator.parser.variable;

import com.calvator.parser.datatype.XmlType;

/**
 * Holds the XML content of a DDF file.
 */
public class NbSNMPScanDDF extends Variable
{
    private String _fileName;

  /**
   * Constructor
   */
  public NbSNMPScanDDF()
  {
  }

  /**
   * Constructor
   * @param xmlString Content of a new DDF file
   * @param fileName Name of a ddf file
   */
  public NbSNMPScanDDF(String xmlString, String fileName)
  {
    // The file name is set after the XML. The single-string constructors never set it, so it stays
    // null there.
    this(xmlString);
    _fileName = fileName;
  }

  /**
   * Constructor
   * @param xmlString content of a DDF file
   */
  public NbSNMPScanDDF(String xmlString)
  {
    setXML(xmlString);
  }

  /**
   * Constructor
   */
  public NbSNMPScanDDF(String[] lines, String fileName)
  {
    this(lines);
    _fileName = fileName;
  }

  /**
   * Constructor; the lines are joined into a single XML string
   */
  public NbSNMPScanDDF(String[] lines)
  {
    // The lines are joined with no separator, e.g. {"<a>", "</a>"} gives "<a></a>". Line breaks
    // must already be in the strings if they matter.
    String xmlString = "";
    for(int i=0;i<lines.length;i++)
    {
      xmlString += lines[i];
    }
    setXML(xmlString);
  }

  /**
   * @return name of DDF file
   */
  public String getFileName()
  {
    return _fileName;
  }

  /**
   * @return XML string of DDF file
   */
  public String getXML()
  {
    // Returns null when no value has been set.
    XmlType xml = (XmlType) getValue();
    if(xml != null)
    {
      return xml.getValue();
    }
    return null;
  }

  /**
   * Sets the xml string
   */
  public void setXML(String xmlString)
  {
    setValue(new XmlType(xmlString));
  }

  /**
   * Provides readable string
   */
  public String toString()
  {
    // Prefers the id, then the file name, and falls back to "" so the result is never null.
    String result = "";
    if(getId() != null)
    {
      result = getId();
    }
    else if(_fileName != null)
    {
      result = _fileName;
    }
    return result;
  }
}
