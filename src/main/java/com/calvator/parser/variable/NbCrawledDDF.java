package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;

public class NbCrawledDDF
extends Variable
{
  //
  // Static Constants
  //
  public static final String	CUSTOM_ID =	"nbCrawledDDF_Custom";

  /**
   * Creates the DDF for custom filters.
   *
   */
  public static NbCrawledDDF createCustom()
  {
    NbCrawledDDF		result;
    StringListType		value;

    result = new NbCrawledDDF();
    result.setId(CUSTOM_ID);
    result.setClassPath("/nbCrawlerConfig/nbCrawledDDF");

    value = new StringListType();
    // These two rows form the header of a custom DDF. The first row follows the "NBOCFV4F<version>
    // <label>" pattern parsed by the constructor and getVersion, here giving version 1.0 and the
    // label "CalvaTor Custom".
    value.add(new StringType("NBOCFV4F1.0  CalvaTor Custom"));
    value.add(new StringType("NBOCFTYPE compsys"));
    result.setValue(value);

    return result;
  }

  /**
   * The constructor.
   */
  public NbCrawledDDF()
  {}

  public NbCrawledDDF(String rows[])
  {
    super("nbCrawledDDF_*", "/nbCrawlerConfig/nbCrawledDDF");

    StringListType		value;
    String			label;
    int				pos;
    int				i;

    value = new StringListType(rows.length);
    for (i = 0; i < rows.length; i++)
      value.add(new StringType(rows[i]));
    this.setValue(value);

    // The first row is read without a size check, so rows must hold at least one entry.
    label = value.get(0).toString();
    pos   = label.indexOf(' ');
    // Only a first row with the prefix and a space sets a label. For example, "NBOCFV4F1.0
    // CalvaTor Custom" gives "CalvaTor Custom".
    if ((pos != -1) && label.startsWith("NBOCFV4F")) {
      // the label follows the first run of spaces
      pos++;
      while (pos < label.length()) {
	if (label.charAt(pos) != ' ')
	  break;

	pos++;
      }
      label = label.substring(pos);
      this.setLabel(label);
    }
  }
  
  /** 
   * Do we have a custom DDF.
   */
  public boolean isCustom()
  { return CUSTOM_ID.equals(getId()); }

  //
  // Class functions
  //

  /**
   * @return		the version of this DDF, 1.0 if invalid
   */
  public double getVersion()
  {
    String		label;
    StringListType	value;
    int			pos;
    String		version;

    value = (StringListType) getValue();
    if ((value == null) || (value.size() <= 0))
      return 1.0;

    label = value.get(0).toString();
    pos   = label.indexOf(' ');
    if ((pos != -1) && label.startsWith("NBOCFV4F")) {
      // The version is the text between the prefix and the first space. For example, "NBOCFV4F2.1
      // X" gives 2.1, and unparsable text gives 1.0.
      version = label.substring("NBOCFV4F".length(), pos);
      try {
	return Double.parseDouble(version);
      }
      catch (NumberFormatException e) {
	return 1.0;
      }
    }
    else {
      return 1.0;
    }
  }

  public String[] getValues()
  { return ((StringListType) getValue()).toStringArray(); }

  public boolean contains(String oid)
  { return indexOf(oid) != -1; }

  /** 
   * Add this to the list of OIDs.
   */
  public void add(String oid, String desc)
  {
    StringListType	value;
    int			index;
    String		comp;
    StringType		val;

    value = (StringListType) getValue();
    index = indexOf(oid);

    // The OID is stored between colons so indexOf can find it. For example, "1.3.6" with "Temp"
    // gives "static::::1.3.6:::::::Temp::Advanced Details:".
    comp = "static::::" + oid + ":::::::" + desc + "::Advanced Details:";
    val  = new StringType(comp);

    // A row for an OID that is already present is replaced in place, which keeps row order and
    // avoids duplicate OIDs.
    if (index == -1)
      value.add(val);
    else
      value.set(index, val);
  }

  /** 
   * Remove this OID.
   */
  public void removeOID(String oid)
  {
    int i;

    i = indexOf(oid);
    // The row is overwritten with "#" rather than deleted, so the other rows keep their indices.
    // With no colons in it, the row no longer matches any OID.
    if (i != -1) {
      StringListType value = (StringListType) getValue();
      value.get(i).setStringValue("#");
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    //
    // Sanity checks
    //
    if (    (obj != null)
	 && this.getClass().equals(obj.getClass())) {
      NbCrawledDDF ddf = (NbCrawledDDF) obj;
      
      // Two DDFs are equal only when both have a label and the labels match.
      if (    this.getLabel() != null
           && ddf.getLabel() != null)
        return getLabel().equals(ddf.getLabel());
    }

    return false;
  }

  private int indexOf(String oid)
  {
    StringListType	value;
    int			i;

    value = (StringListType) getValue();

    // Wrapping the OID in colons stops ":1.2:" from matching a row holding ":1.23:".
    oid = ':' + oid + ':';
    for (i = 0; i < value.size(); i++)
      if (value.getStringValue(i).indexOf(oid) != -1)
        return i;
    return -1;
  }
}
