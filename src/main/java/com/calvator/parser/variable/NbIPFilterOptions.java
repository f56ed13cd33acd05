/*
 * Wraps the IP filter options variable. A boolean advanced flag lives in the struct, while three
 * name lists are metadata slots kept on the variable itself and reached through get and put.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;

import java.util.List;

public class NbIPFilterOptions extends Variable {

	private static final String FIELD_ADVANCED = "advanced"; // BoolType

	// metadata
	private static final String METADATA_ACTIONNAMES = "acceptNames";
	private static final String METADATA_PROTOCOLNAMES = "protocolNames";
	/**
	 * The exclude names are kept under the includeNames key, so setExcludeNames and
	 * getExcludeNames both use that slot.
	 */
	private static final String METADATA_EXCLUDENAMES = "includeNames";

	public NbIPFilterOptions() {
		super("nbIPFilterOptions", "/nbIPFilterOptions");
	}

	public void setAdvanced(boolean advanced) {
		getStruct().setBool(FIELD_ADVANCED, advanced);
	}

	public boolean isAdvanced() {
		return getStruct().getBool(FIELD_ADVANCED);
	}

	/**
	 * Any exception, such as a ClassCastException when the slot holds another type, is swallowed
	 * and returned as null. The two sibling list getters behave the same way.
	 */
	public List<StringListType> getActionNames() {
		try {
			return ((StringListType) get(METADATA_ACTIONNAMES)).getList();
		} catch (Exception e) {
			return null;
		}
	}

	public void setActionNames(StringListType names) {
		put(METADATA_ACTIONNAMES, names);
	}

	public List<StringListType> getExcludeNames() {
		try {
			return ((StringListType) get(METADATA_EXCLUDENAMES)).getList();
		} catch (Exception e) {
			return null;
		}
	}

	public void setExcludeNames(StringListType names) {
		put(METADATA_EXCLUDENAMES, names);
	}

	public List<StringListType> getProtocolNames() {
		try {
			return ((StringListType) get(METADATA_PROTOCOLNAMES)).getList();
		} catch (Exception e) {
			return null;
		}
	}

	public void setProtocolNames(StringListType names) {
		put(METADATA_PROTOCOLNAMES, names);
	}
}
