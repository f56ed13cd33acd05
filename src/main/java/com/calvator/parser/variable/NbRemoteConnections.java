package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StringType;

import java.util.List;

/**
 *
 * Info for handling connections to the avTap
 *
 * Avtap has only one struct variable for viewing remote connections
 * and this is the base variable used by the module.
 *
 */

public class NbRemoteConnections extends Variable
{

    private static final String FIELD_ENABLE                = "enabled";
	private static final String FIELD_MAXCONNECTIONS 		= "maxconnections";
	private static final String FIELD_TIMEPERIOD 			= "timeperiod";
	private static final String FIELD_CONNECTIONS 			= "connections";
	private static final String FIELD_TIMESTAMPS 			= "timestamps";

	/**
	 * @return enabled boolean
	 */
	public boolean isEnabled() {
		// Every accessor here works on the struct from getStruct, which must exist before the
		// first call.
		return getStruct().getBoolean(FIELD_ENABLE);
	}
	public void setEnabled(boolean v) {
		getStruct().putBool(FIELD_ENABLE, v);
	}
	/**
	 * @return Maximum number of connections a user can make in the defined time period.
	 */
	public int getMaxConnections() {
		// The field is unsigned; values above Integer.MAX_VALUE come back negative after this
		// cast.
		return (int)getStruct().getUInt32(FIELD_MAXCONNECTIONS);
	}
	public void setMaxConnections(int v) {
		getStruct().setUInt32(FIELD_MAXCONNECTIONS, v);
	}
	/**
	 * @return Time period in seconds to limit the connections a user can make.
	 */
	public int getTimePeriod() {
		return (int)getStruct().getUInt32(FIELD_TIMEPERIOD);
	}
	public void setTimePeriod(int v) {
		getStruct().setUInt32(FIELD_TIMEPERIOD, v);
	}

	/**
	 * Retrieve the connections list.
	 *
	 * @return list of StringType objects that define the connections.
	 */
	public List<StringType> getConnections() {
		// An absent or wrongly typed field yields null through the caught exception, not an empty
		// list.
		try {
			return ((StringListType)get(FIELD_CONNECTIONS)).getList();
		} catch (Exception e) {
		}
		return null;
	}
	public void setConnections(StringListType connections) {
		put(FIELD_CONNECTIONS, connections);
	}
	/**
	 * Retrieve the timestamps list.
	 *
	 * @return list of StringType objects that define the time the connections were made.
	 */
	public List<StringType> getTimestamps() {
		try {
			return ((StringListType)get(FIELD_TIMESTAMPS)).getList();
		} catch (Exception e) {
		}
		return null;
	}
	public void setTimestamps(StringListType timestamps) {
		put(FIELD_TIMESTAMPS, timestamps);
	}

}
