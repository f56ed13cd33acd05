/*
 * Reads and writes Modbus slave settings held in the variable's struct. TCP and serial options sit
 * in two nested structs (nbTCPSettings and nbSerialSettings), and min/max pairs for listen port,
 * read, write and reserved values sit in top-level slots. Each nested getter fetches the
 * sub-struct and the field inside one try block, and it returns a default (false, 0 or an empty
 * string) if anything in that chain throws. Setters have no such guard: they write into the
 * sub-struct returned by get, and any exception reaches the caller.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.datatype.StructType;

public class NbModbusSlaveDeviceSettings  extends Variable {
    /**
     * SLOT_TCP_SETTINGS and SLOT_SERIAL_SETTINGS name sub-structs of the top-level struct; the
     * FIELD_ keys are looked up inside whichever of the two a method picks.
     */
    private static final String SLOT_TCP_SETTINGS = "nbTCPSettings";
    private static final String FIELD_TCP_PORT = "nbTCPPort";
    
    private static final String SLOT_SERIAL_SETTINGS = "nbSerialSettings";
    private static final String FIELD_BAUD = "nbBaud";
    private static final String FIELD_DATABITS = "nbDataBits";
    private static final String FIELD_MODE = "nbMode";
    private static final String FIELD_PARITY = "nbParity";
    private static final String FIELD_PORT = "nbPort";
    private static final String FIELD_STOPBITS = "nbStopBits";

    /**
     * Shared by both sub-structs: the same key means TCP enabled or serial enabled depending on
     * which sub-struct it is read from.
     */
    private static final String FIELD_ENABLED = "nbEnabled";

    /**
     * Also shared between the TCP and serial getters, which read these keys from their own
     * sub-structs; neither key has a setter.
     */
    private static final String FIELD_POLL_DELAY = "nbPollDelay";
    private static final String FIELD_RESP_TIMEOUT = "nbRespTimeout";

    /**
     * Top-level slots read with the inherited getInt rather than from a sub-struct, and exposed
     * through getters only.
     */
    private static final String SLOT_LISTENPORT_MAX = "nbListenPortMax";
    private static final String SLOT_LISTENPORT_MIN = "nbListenPortMin";

    private static final String SLOT_READ_MAX = "nbReadMax";
    private static final String SLOT_READ_MIN = "nbReadMin";

    private static final String SLOT_RESV_MAX = "nbResvMax";
    private static final String SLOT_RESV_MIN = "nbResvMin";

    private static final String SLOT_WRITE_MAX = "nbWriteMax";
    private static final String SLOT_WRITE_MIN = "nbWriteMin";



    protected static final String CLASSPATH = "/nbModbusSlave/nbModbuSlaveDeviceSettings";

    public NbModbusSlaveDeviceSettings() {
        super();
    }


    //TCP settings
    /**
	 * @return Returns the tcpEnabled.
	 */
	public boolean getTcpEnabled() {
		boolean result = false;
		StructType value = getStruct();
		StructType tcp_settings;
		// The cast, the nested lookup and getBool all sit inside the try, so any exception they
		// raise yields false.
		try {
			tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
			result = tcp_settings.getBool(FIELD_ENABLED);
		} catch (Exception e) {
		}

		return result;
	}
	/**
	 * @param val The tcpEnabled to set.
	 */
	public void setTcpEnabled(boolean val) {
		// No catch here: any exception from the lookup, the cast or the write reaches the caller.
		StructType value = getStruct();
		StructType tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
		tcp_settings.putBool(FIELD_ENABLED, val);
	}

	/**
	 * @return Returns the tcpPort.
	 */
	public int getTcpPort() {
		int result = 0;
		StructType value = getStruct();
		StructType tcp_settings;
		try {
			tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
			result = tcp_settings.getInt32(FIELD_TCP_PORT);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @param port The tcpPort to set.
	 */
	public void setTcpPort(int port) {
		StructType value = getStruct();
		StructType tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
		tcp_settings.setInt32(FIELD_TCP_PORT, port);
	}

	/**
	 * @return Returns the tcpRespTimeout.
	 */
	public int getTcpRespTimeout() {
		// The TCP response timeout and poll delay have getters only.
		int result = 0;
		StructType value = getStruct();
		StructType tcp_settings;
		try {
			tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
			result = tcp_settings.getInt32(FIELD_RESP_TIMEOUT);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @return Returns the tcpPollDelay.
	 */
	public int getTcpPollDelay() {
		int result = 0;
		StructType value = getStruct();
		StructType tcp_settings;
		try {
			tcp_settings = (StructType)value.get(SLOT_TCP_SETTINGS);
			result = tcp_settings.getInt32(FIELD_POLL_DELAY);
		} catch (Exception e) {
		}
		return result;
	}

	//Serial settings
	/**
	 * @return Returns the serialEnabled.
	 */
	public boolean getSerialEnabled() {
		boolean result = false;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getBool(FIELD_ENABLED);
		} catch (Exception e) {
		}

		return result;
	}
	/**
	 * @param val The serialEnabled to set.
	 */
	public void setSerialEnabled(boolean val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putBool(FIELD_ENABLED, val);
	}

	/**
	 * @return Returns the serialParity.
	 */
	public NlsStringType getSerialParity() {
		// The fresh NlsStringType is kept only if the lookup throws; otherwise whatever the
		// sub-struct holds under nbParity is returned, cast to NlsStringType.
		NlsStringType result = new NlsStringType();
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = (NlsStringType)serial_settings.get(FIELD_PARITY);
		} catch (Exception e) {
		}

		return result;
	}
	/**
	 * @param val The serialParity to set.
	 */
	public void setSerialParity(NlsStringType val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		// Stores the object itself with the generic put, where the other setters use the typed
		// putInt32, putBool or putString.
		serial_settings.put(FIELD_PARITY, val);
	}
	/**
	 * @return Returns the serialDataBits.
	 */
	public int getSerialDataBits() {
		int result = 0;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getInt32(FIELD_DATABITS);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @param val The serialDataBits to set.
	 */
	public void setSerialDataBits(int val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putInt32(FIELD_DATABITS, val);
	}

	/**
	 * @return Returns the serialStopBits.
	 */
	public int getSerialStopBits() {
		int result = 0;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getInt32(FIELD_STOPBITS);
		} catch (Exception e) {
		}

		return result;
	}
	/**
	 * @param val The serialStopBits to set.
	 */
	public void setSerialStopBits(int val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putInt32(FIELD_STOPBITS, val);
	}

	/**
	 * @return Returns the serialRespTimeout.
	 */
	public int getSerialRespTimeout() {
		int result = 0;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getInt32(FIELD_RESP_TIMEOUT);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @return Returns the serialPollDelay.
	 */
	public int getSerialPollDelay() {
		int result = 0;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getInt32(FIELD_POLL_DELAY);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @return Returns the serialPort.
	 */
	public String getSerialPort() {
		// An empty string is the fallback here and in getSerialMode, while the numeric getters
		// fall back to 0.
		String result = "";
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getString(FIELD_PORT);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @param port The serialPort to set.
	 */
	public void setSerialPort(String port) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putString(FIELD_PORT, port);
	}

	/**
	 * @return Returns the serialBaud.
	 */
	public int getSerialBaud() {
		int result = 0;
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getInt32(FIELD_BAUD);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @param val The serialBaud to set.
	 */
	public void setSerialBaud(int val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putInt32(FIELD_BAUD, val);
	}

	/**
	 * @return Returns the serialMode.
	 */
	public String getSerialMode() {
		String result = "";
		StructType value = getStruct();
		StructType serial_settings;
		try {
			serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
			result = serial_settings.getString(FIELD_MODE);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * @param val The serialMode to set.
	 */
	public void setSerialMode(String val) {
		StructType value = getStruct();
		StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
		serial_settings.putString(FIELD_MODE, val);
	}


	/**
	 * @return Returns the listenPortMin.
	 */
	public int getListenPortMin() {
		// Top-level read with no try block, so whatever getInt does for a missing slot applies
		// directly to the caller.
		return getInt(SLOT_LISTENPORT_MIN);
	}

	/**
	 * @return Returns the listenPortMax.
	 */
	public int getListenPortMax() {
		return getInt(SLOT_LISTENPORT_MAX);
	}

	/**
	 * @return Returns the readMax.
	 */
	public int getReadMax() {
		return getInt(SLOT_READ_MAX);
	}

	/**
	 * @return Returns the readMin.
	 */
	public int getReadMin() {
		return getInt(SLOT_READ_MIN);
	}

	/**
	 * @return Returns the reservedMax.
	 */
	public int getReservedMax() {
		return getInt(SLOT_RESV_MAX);
	}

	/**
	 * @return Returns the reservedMin.
	 */
	public int getReservedMin() {
		return getInt(SLOT_RESV_MIN);
	}

	/**
	 * @return Returns the writeMax.
	 */
	public int getWriteMax() {
		return getInt(SLOT_WRITE_MAX);
	}

	/**
	 * @return Returns the writeMin.
	 */
	public int getWriteMin() {
		return getInt(SLOT_WRITE_MIN);
	}


}
