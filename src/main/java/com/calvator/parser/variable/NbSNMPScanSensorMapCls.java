/*
 * Builds a new list of SNMPScanSensorMapInfo objects, one for each struct in this variable's
 * struct list value.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructListType;

import java.util.ArrayList;
import java.util.List;

public class NbSNMPScanSensorMapCls extends Variable {

	public List<SNMPScanSensorMapInfo> getSNMPSensorMapInfo() {

		StructListType structList = (StructListType) getValue();

		ArrayList<SNMPScanSensorMapInfo> list =
			new ArrayList<SNMPScanSensorMapInfo>();

		// A missing value gives an empty list rather than null.
		if (structList != null) {
			for (int i = 0; i < structList.size(); i++) {
				list.add(new SNMPScanSensorMapInfo(structList.get(i)));
			}
		}

		return list;
	}

}
