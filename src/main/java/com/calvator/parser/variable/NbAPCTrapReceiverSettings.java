package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.Set;

/**
 * NbAPCTrapReceiverSettings contains a set of Trap hosts, each of which are serviced by the calvator apps.
 */
public class NbAPCTrapReceiverSettings extends Variable {
	/**
	 * Receivers are stored under the keys "recv_0", "recv_1" and so on. The index argument is the
	 * numeric suffix.
	 */
	private static final String FIELD_TRAPPREFIX= "recv_";
	private static final String FIELD_TRAPHOST= "hostname";
	private static final String FIELD_TRAPTYPE= "type";
	private static final String FIELD_TRAPID= "uniqueid";
	
	public NbAPCTrapReceiverSettings() {
		super("nbAPCTrapReceivers", "/nbAPCTrapReceiverSettings");
		
	}
	
	/**
	 * Get the trap receiver count
	 */
	public int getTrapReceiverCount() {
		// Counts every entry in the struct, on the basis that each entry is one receiver.
		return getStruct().size();
	}
	
	/**
	 * Get the trap hostname given an index
	 */
	public String getTrapHostname(int index) {
		String trapHost=null;
		StructType struct = (StructType) getStruct().get(FIELD_TRAPPREFIX + index);
		if (struct != null)
			trapHost = struct.getStringValue(FIELD_TRAPHOST);
		return trapHost;
	}
	
	/**
	 * Get the trap type given an index
	 */
	public int getTrapHostType(int index) {
		// Stays -1 when no receiver exists at that index. The two methods below do the same.
		int trapType=-1;
		StructType struct = (StructType) getStruct().get(FIELD_TRAPPREFIX + index);
		if (struct != null)
			trapType = struct.getInt32(FIELD_TRAPTYPE);
		return trapType;
	}
	
	/**
	 * Get the trap id given an index
	 */
	public int getTrapHostId(int index) {
		int trapId=-1;
		StructType struct = (StructType) getStruct().get(FIELD_TRAPPREFIX + index);
		if (struct != null)
			trapId = struct.getInt32(FIELD_TRAPID);
		return trapId;
	}
	
	/**
	 * Removes the given trap host
	 */
	public void removeTrapHost(int uniqueId) {
		// Matches on the receiver's unique id, not on its key or index.
		Set<String> keys = getStruct().keySet();
		if (keys != null) {
			for (String key : keys) {
				StructType struct = (StructType) getStruct().get(key);
				if (struct != null) {
					int trapId=struct.getInt32(FIELD_TRAPID);
					if (trapId == uniqueId) {
						getStruct().remove(key);
						// Renumber the remaining receivers so their keys stay sequential.
						ArrayList<DataType> elements = new ArrayList<DataType>(getStruct().values());
						getStruct().clear();
						for (int i = 0; i < elements.size(); i++) {
							getStruct().put(FIELD_TRAPPREFIX + i, elements.get(i));
						}
						// The loop must stop here: the struct has just been cleared and refilled,
						// so carrying on with the same key iteration would run over a changed set.
						break;
					}
				}
			}
		}
		
		
	}
}
