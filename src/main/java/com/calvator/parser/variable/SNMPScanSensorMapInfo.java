/*
 * Wraps one struct of an SNMP scan sensor map and reads its type, label and flags slots straight
 * from it. The constructor keeps the reference rather than a copy, so later changes to the struct
 * show through.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

public class SNMPScanSensorMapInfo
{
	private static final String FIELD_TYPE = "type";
	private static final String FIELD_CLASS = "class";
	private static final String FIELD_LABEL = "label";
	private static final String FIELD_FLAGS = "flags";

	private StructType _struct;

	public SNMPScanSensorMapInfo(StructType struct)
	{
		_struct = struct;
	}

	public String getType()
	{
		return _struct.getStringValue(FIELD_TYPE);
	}

	public String getLabel()
	{
		return _struct.getStringValue(FIELD_LABEL);
	}

	public boolean needsUnits()
	{
		boolean rc = false;

		// A missing flags list, null entries and a list without a match all give false; the loop
		// stops at the first "needsunits" entry.
		StringListType list = (StringListType) _struct.get(FIELD_FLAGS);
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i) != null && list.get(i).getStringValue().equals("needsunits"))
				{
					rc = true;
					break;
				}
			}
		}

		return rc;
	}

	/**
	 * The label is used as display text, for example in lists or choosers.
	 */
	public String toString()
	{
		return getLabel();
	}
}
