/*
 * Builds SnmpUserOption objects from parallel lists in the variable's struct, where index i of
 * each list describes the same option. The prerequisite and the default value have fallbacks when
 * their lists are missing.
 */
package com.calvator.parser.variable;

import com.calvator.device.model.snmp.SnmpUserOption;
import com.calvator.parser.datatype.BoolListType;
import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains list of SnmpUserOption objects that define the options
 * for SNMP Scanning settings.
 */
public class NbSNMPScanUserOptions extends Variable
{
  protected static final String FIELD_IDS        = "fieldids";
  protected static final String FIELD_LABELS     = "fieldlabels";
  protected static final String FIELD_DEFAULTS   = "fielddefaults";
  protected static final String FIELD_PREREQIDS  = "prereqfieldids";

  public List<SnmpUserOption> getUserOptions()
  {
    StructType struct = getStruct();

    // get the 4 lists from the structure
    StringListType       fields = (StringListType)       struct.get(FIELD_IDS);
    NlsStringListType    labels = (NlsStringListType)    struct.get(FIELD_LABELS);
    BoolListType         defaults = (BoolListType)       struct.get(FIELD_DEFAULTS);
    StringListType       prereqs = (StringListType)      struct.get(FIELD_PREREQIDS);

    // merge the info to build a list of SnmpUserOption
    List<SnmpUserOption> opts = new ArrayList<SnmpUserOption>(fields.size());

    // The fieldids list sets the number of options. The fieldids and fieldlabels lists must be
    // present, and the labels list needs an entry for every id.
    for(int i=0; i < fields.size(); i++)
    {
      String field = fields.get(i).getStringValue();
      String label = labels.get(i).getStringValue();

      String prereq;
      try
      {
        // Any RuntimeException while reading the prerequisite gives an empty prerequisite; one
        // example is the NullPointerException from a missing prereqfieldids list.
        prereq = prereqs.get(i).getStringValue();
      }
      catch(RuntimeException e)
      {
        prereq = "";
      }

      boolean value = false;
      if(defaults == null)
      {
        // Without a defaults list, each default is a separate boolean field named by its index,
        // for example fielddefaults_2 when i is 2.
        value = struct.getBool(FIELD_DEFAULTS + "_" + i);
      }
      else
      {
        value = defaults.get(i).getValue();
      }

      SnmpUserOption opt = new SnmpUserOption(
        field,
        label,
        value,
        prereq);
      opts.add(opt);
    }
    return opts;
  }
}
