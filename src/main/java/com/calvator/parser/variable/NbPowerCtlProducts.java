/*
 * Turns a struct value whose keys are "product" plus a number into an ordered list of Parameter
 * views, one per product. Each Parameter reads and writes the vendor, model and enum fields of its
 * own nested struct. setValue rebuilds the list each time a value is set. The list returned by
 * getList and the indexes used by getParameter reflect only the most recent setValue call.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Defines the list of PowerCtl Products that a user can select */
public class NbPowerCtlProducts extends Variable
{
  public static final String NB_POWERCTL_PRODUCTS= "nbPowerCtlProductList";

  /** A Parameter for the variable */
  private List<Parameter> _parms = new ArrayList<Parameter>();

  // variable names
  private static final String FIELD_ENUM = "enum";
  private static final String FIELD_VENDOR = "vendor";
  private static final String FIELD_MODEL  = "model";


  protected NbPowerCtlProducts()
  {
  }

  public Parameter getParameter(int index)
  {
    return _parms.get(index);
  }

  public int getParameterSize()
  {
    return _parms.size();
  }

  public List<Parameter> getList()
  {
    return _parms;
  }

  public void setValue(DataType data)
  {
    super.setValue(data);
    StructType struct = (StructType)data;
    String parm_identifier = "product";
    // The list is cleared first so that a new value replaces the products from an earlier value
    // rather than adding to them.
    _parms.clear();

    for (String name : struct.keySet())
    {
      // Keys are expected to be "product" followed by a decimal id. Splitting "product12" on
      // "product" yields "" and "12", so element 1 gives id 12.
      if (name.startsWith(parm_identifier))
      {
        // get the id number
        int id_num = Integer.parseInt(name.split(parm_identifier)[1]);
        _parms.add(new Parameter((StructType)struct.get(name), id_num));
      }
    }

    // Sorting by numId gives a numeric order such as product1, product2, product10, whatever order
    // the struct yields its keys in.
    Collections.sort(_parms);  // sort based on product id number
  }


  public static class Parameter implements Comparable<Parameter>
  {
    private StructType _struct;
    private int numId;

    public Parameter(StructType struct, int numId)
    {

      this._struct = struct;
      this.numId = numId;
    }

    public int getNumId()
    {
      return numId;
    }

    public String getVendor()
    {
      return _struct.getStringValue(FIELD_VENDOR);
    }

    /**
     * Writes into the nested struct this Parameter was built from, replacing any earlier vendor
     * value; setModel works the same way for the model field.
     */
    public void setVendor(String s)
    {
      _struct.put(FIELD_VENDOR, new StringType(s));
    }

    public String getModel()
    {
      return _struct.getStringValue(FIELD_MODEL);
    }

    public void setModel(String s)
    {
      _struct.put(FIELD_MODEL, new StringType(s));
    }

    public String toString()
    {
      return getVendor() + " " + getModel();
    }

    public String[] getEnum()
    {
      // Returns null, not an empty array, when the nested struct has no enum entry.
      StringListType list = (StringListType)_struct.get(FIELD_ENUM);
      if (list != null)
        return list.toStringArray();
      return null;
    }

    public int compareTo(Parameter aThat)
    {
      // Orders ascending by numId, and equal ids compare as 0.
      if (this.getNumId() < aThat.getNumId())
        return -1;
      if (this.getNumId() > aThat.getNumId())
        return 1;
      return 0;
    }

  }

}
