/*
 * Enclosure-set variable holding Modbus master connection settings in two slots, each a
 * StructType: one for TCP/IP and one for serial. When a slot is missing, a setter creates and
 * stores an empty struct in it before writing its field, so setters can be called in any order.
 * Getters never create a slot and return false, null or -1 when it is absent. The constructor
 * gives the variable an empty varid list as its value, and isNew lives only in a Java field.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridListType;

public class NbModbusMasterEnclosureSet extends NbEnclosureSet {
    public static final String UNASSIGNED_SITE = "nbModbusMasterEnclosureSet_Unassigned";
	
	protected static final String NEW_VARID = "nbModbusMasterEnclosureSet_*";
	private static final String SLOT_TCPIP_SETTINGS = "nbTCPIPSettings";
	/**
	 * FIELD_TCP_PORT and the serial FIELD_PORT are both "nbPort", kept apart only because they sit
	 * in different slot structs.
	 */
	private static final String FIELD_IP_ADDRESS   = "nbIpAddress";
	private static final String FIELD_TCP_PORT = "nbPort";
	
	private static final String SLOT_SERIAL_SETTINGS = "nbSerialSettings";
	private static final String FIELD_BAUD         = "nbBaud"; 
	private static final String FIELD_DATABITS     = "nbDataBits";
	private static final String FIELD_FLOW_CTS     = "nbFlowCTS";
	private static final String FIELD_FLOW_DSR     = "nbFlowDSR";
	private static final String FIELD_FLOW_RTS     = "nbFlowRTS";
	private static final String FIELD_FLOW_TOGGLE  = "nbFlowRTSToggleDelay";
	private static final String FIELD_MODE         = "nbMode";
	private static final String FIELD_PARITY       = "nbParity";
	private static final String FIELD_POLL_DELAY   = "nbPollDelay";
	private static final String FIELD_PORT         = "nbPort";
	private static final String FIELD_REMOVE_ECHO  = "nbRemoveEcho";
	private static final String FIELD_RESP_TIMEOUT = "nbRespTimeout";
	/**
	 * Shared key: the TCP/IP and serial structs each carry their own enabled flag under this name.
	 */
	private static final String FIELD_ENABLED      = "nbEnabled";

	
	private boolean isNew = false;
	
	protected static final String CLASSPATH = "/nbEnclosureSet/nbModbusMasterEnclosureSet";
		
	public NbModbusMasterEnclosureSet() {
		super(NEW_VARID, CLASSPATH);
		 VaridListType varids = new VaridListType();
		 this.setValue(varids);
	}
	
	public void setNew(boolean val) {
		this.isNew = val;
	}
	
	public boolean isNew() {
		return this.isNew;
	}
	
	public boolean getTcpIpEnabled() {
		boolean result = false;
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		
		if (tcp_settings != null) {
		    result = tcp_settings.getBoolean(FIELD_ENABLED);
		} else {
			result = false;
		}
		
		return result;
		
	}
	
	public void setTcpIpEnabled(boolean val) {
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		if (tcp_settings == null) {
			tcp_settings = new StructType();
			// The new struct is put into the slot before the field is written to the tcp_settings
			// reference.
			put(SLOT_TCPIP_SETTINGS, tcp_settings);
		}
		tcp_settings.putBool(FIELD_ENABLED, val);
	}
	
	public String getTcpIpAddress() {
		String result = null;
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		
		if (tcp_settings != null) {
		    result = tcp_settings.getStringValue(FIELD_IP_ADDRESS);
		}
		
		return result;
	}
	
	public void setTcpIpAddress(String ip) {
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		if (tcp_settings == null) {
			tcp_settings = new StructType();
			put(SLOT_TCPIP_SETTINGS, tcp_settings);
		}
		tcp_settings.setString(FIELD_IP_ADDRESS, ip);
	}
	
	public int getTcpIpPort() {
		// -1 means the TCP/IP slot is absent; a present slot without a port is left to getInt32.
		int result = -1;
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		
		if (tcp_settings != null) {
		    result = tcp_settings.getInt32(FIELD_TCP_PORT);
		}
		return result;
	}

	public void setTcpIpPort(int port) {
		StructType tcp_settings = (StructType) get(SLOT_TCPIP_SETTINGS);
		if (tcp_settings == null) {
			tcp_settings = new StructType();
			put(SLOT_TCPIP_SETTINGS, tcp_settings);
		}
		tcp_settings.setInt32(FIELD_TCP_PORT, port);
	}
	
	public boolean getSerialEnabled() {
		boolean result = false;
		// Mirrors getTcpIpEnabled but reads the enabled key from the serial struct.
		StructType serial_settings = (StructType) get(SLOT_SERIAL_SETTINGS);
		
		if (serial_settings != null) {
		    result = serial_settings.getBoolean(FIELD_ENABLED);
		}
		
		return result;

	}
	
	public void setSerialEnabled(boolean val) {
		StructType serial_settings = (StructType)get(SLOT_SERIAL_SETTINGS);
		if (serial_settings == null) {
			serial_settings = new StructType();
			put(SLOT_SERIAL_SETTINGS,serial_settings);
		}
		serial_settings.putBool(FIELD_ENABLED, val);
	}

	
}
