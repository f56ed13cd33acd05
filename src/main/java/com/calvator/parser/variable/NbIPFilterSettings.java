/*
 * Stores IP filter entries in one flat struct, where each part of an entry sits under a key made
 * of a field prefix and an entry index, such as allowed_0 or port_0. add writes one whole entry at
 * the next index. Each list getter walks a single prefix upward from index 0 and stops at the
 * first missing key. The lists line up with each other only when every entry was written in full.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.IPAddress;
import com.apc.isxc.util.IPAddressFactory;
import com.apc.isxc.util.IPv6Address;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StructType;
import com.calvator.plugins.config.IPFilterEditPanel;

import java.util.ArrayList;
import java.util.List;

public class NbIPFilterSettings extends Variable {
	
	private static final String FIELD_ALLOWED = "allowed_";
	private static final String FIELD_TYPE = "type_";
	
	private static final String FIELD_ACTION = "action_";
	private static final String FIELD_EXCLUDEIP = "excludeIP_";
	private static final String FIELD_EXCLUDEPROTOCOL = "excludeProtocol_";
	private static final String FIELD_EXCLUDEPORT = "excludePort_";
	private static final String FIELD_PROTOCOL = "protocol_";	
	private static final String FIELD_PORT = "port_";	
	
	/**
	 * Index for the next add. It starts at zero for each new instance and rises by one per entry.
	 */
	private int _allowedCount;

	public NbIPFilterSettings() {
		super("nbIPFilterConfig", "/nbIPFilterSettings");
	}

	/**
	 * Unpacks an edit panel entry and passes its parts on in the order of the second add's
	 * parameters.
	 */
	public void add(IPFilterEditPanel.FilterEntry fe){
	  add(fe.getAddress(),
		fe.isAction(),
		fe.isExcludeIP(),
		fe.isExcludeProtocol(),
		fe.getProtocol(),
		fe.isExcludePort(),
		fe.getPort(),
		fe.isAdvanced());
	}
	
	public void add(String address, boolean action,
  					  boolean excludeIP, boolean excludeProtocol,
  					  String protocol, boolean excludePort,
  					  String port, boolean advanced) {
				
		StructType struct = getStruct();
		String type="ipv4";
		// Every field of one entry shares the same numeric suffix. For example, the third add
		// writes allowed_2, type_2, action_2 and so on through port_2.
		struct.setString(FIELD_ALLOWED + _allowedCount, address);
		// an address that parses as IPv6 is marked as such, anything else stays ipv4
		try{
			IPAddress ipaddr  = IPAddressFactory.create(address);
			if(ipaddr instanceof IPv6Address) 
				type = "ipv6";
		}catch(Exception ex){
			// unparsable addresses are kept as ipv4
		}
		struct.setString(FIELD_TYPE +  _allowedCount, type); 		
		struct.setBool(FIELD_ACTION + _allowedCount, action);
		struct.setBool(FIELD_EXCLUDEIP + _allowedCount, excludeIP);
		struct.setBool(FIELD_EXCLUDEPROTOCOL + _allowedCount, excludeProtocol);
		struct.setString(FIELD_PROTOCOL + _allowedCount, protocol);
		struct.setBool(FIELD_EXCLUDEPORT + _allowedCount, excludePort);
		struct.setString(FIELD_PORT + _allowedCount, port);
		
		// The counter is raised only after all fields are written, which keeps each entry's fields
		// on one index.
		_allowedCount++;
	}
	
	public String[] getAllowedList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		// The first lookup uses key 0, and after i++ the loop update fetches index 1, 2 and so on.
		// With allowed_0 and allowed_1 present and allowed_2 absent, the result has two elements.
		// A gap ends the scan even when later indexes exist.
		for (value = struct.get(FIELD_ALLOWED + "0"); value != null; value = struct
				.get(FIELD_ALLOWED + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Same index walk as getAllowedList, over the port_ keys.
	 */
	public String[] getPortList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_PORT + "0"); value != null; value = struct
				.get(FIELD_PORT + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public String[] getProtocolList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_PROTOCOL + "0"); value != null; value = struct
				.get(FIELD_PROTOCOL + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Boolean fields come back in their getStringValue form, as a raw list rather than an array.
	 * The three exclude lists below work the same way.
	 */
	public List getActionList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_ACTION + "0"); value != null; value = struct
				.get(FIELD_ACTION + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return list;
	}
	
	public List getExcludeIPList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_EXCLUDEIP + "0"); value != null; value = struct
				.get(FIELD_EXCLUDEIP + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return list;
	}
	
	public List getExcludeProtocolList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_EXCLUDEPROTOCOL + "0"); value != null; value = struct
				.get(FIELD_EXCLUDEPROTOCOL + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return list;
	}
	
	public List getExcludePortList() {
		ArrayList list = new ArrayList();
		StructType struct = getStruct();
		DataType value;
		int i = 0;
		for (value = struct.get(FIELD_EXCLUDEPORT + "0"); value != null; value = struct
				.get(FIELD_EXCLUDEPORT + i)) {
			list.add(value.getStringValue());
			i++;
		}
		return list;
	}
}
