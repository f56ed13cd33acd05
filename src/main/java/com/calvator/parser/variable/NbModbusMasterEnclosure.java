/*
 * Enclosure variable for a Modbus master that stores a slave id in a slot and keeps an isNew flag
 * only in a Java field, not in any slot.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.UInt32Type;

public class NbModbusMasterEnclosure extends NbEnclosure {

	private static final String NEW_VARID = "nbModbusMasterEnclosure_*";
    protected static final String CLASSPATH = "/nbEnclosure/nbModbusMasterEnclosure";
	private static final String SLOT_SLAVEID = "nbSlaveId";
	private boolean isNew = false;
	
	public NbModbusMasterEnclosure() {
		super(NEW_VARID, CLASSPATH);
		this.setValue(new UInt32Type(2L));
	}
	
	public void setNew(boolean val) {
		this.isNew = val;
	}
	
	public boolean isNew() {
		return this.isNew;
	}

	public int getSlaveId() {
		// -1 marks an absent slave id slot.
		int result = -1;
		
		DataType slaveid = get(SLOT_SLAVEID);
		if (slaveid != null) {
		    result = getInt(SLOT_SLAVEID);
		}
		return result;
	}
	
	public void setSlaveId(int val) {
		// Stored as int32 and read back with getInt.
		this.putInt32(SLOT_SLAVEID, val);
	}
}
