/*
 * State sensor variable that also carries Modbus master register settings, kept as named slots
 * with defaults for absent slots. The constructor assigns a placeholder id and a class path in the
 * state sensor hierarchy. isNew is held only in a Java field, not in a slot. The register
 * accessors match those of the constant data point and the numeric sensor line for line.
 */
package com.calvator.parser.variable.sensor;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.Int32Type;

public class NbModbusMasterStateSensor extends NbStateSensor implements NbModbusMasterDataPointType
{
	private static final String NEW_VARID = "nbModbusMasterStateSensor_*";
	/**
	 * This class path places the type below nbStateSensor within the nbSensor tree.
	 */
	protected static final String CLASSPATH = "/nbSensor/nbStateSensor/nbModbusMasterStateSensor";

	private boolean isNew = false;

	public NbModbusMasterStateSensor()
	{
		setId(NEW_VARID);
		setClassPath(CLASSPATH);
	}

	public void setNew(boolean val)
	{
		isNew = val;
	}

	public boolean isNew()
	{
		return isNew;
	}

	// NbModbusMasterDataPointType stuff ...
    public boolean getMonitoring()
    {
		boolean result = false;
		BoolType booltype = (BoolType) get(SLOT_MONITORING);
		if (booltype != null)
			result = booltype.getValue();
		return result;
    }

    public void setMonitoring(boolean val)
    {
		putBool(SLOT_MONITORING, val);
    }

    public int getRegisterId()
    {
		// Absent-slot defaults: -1 for the register id, 0 for the mask, 1 for the length and false
		// for monitoring. A slot holding another type throws ClassCastException at the cast.
		int id = -1;
		Int32Type inttype = (Int32Type) get(SLOT_REGISTER_ID);
		if (inttype != null)
			id = inttype.getValue();
		return id;
    }

    public void setRegisterId(int id)
    {
		putInt32(SLOT_REGISTER_ID, id);
    }

    public int getRegisterMask()
    {
		int mask = 0;
		Int32Type inttype = (Int32Type) get(SLOT_REGISTER_MASK);
		if (inttype != null)
			mask = inttype.getValue();
		return mask;
    }

    public void setRegisterMask(int mask)
    {
		putInt32(SLOT_REGISTER_MASK, mask);
    }

    public String getRegisterType()
    {
		return getString(SLOT_REGISTER_TYPE);
    }

    public void setRegisterType(String type)
    {
		putString(SLOT_REGISTER_TYPE, type);
    }

    public String getRegisterAccess()
    {
		return getString(SLOT_REGISTER_ACCESS);
    }

    public void setRegisterAccess(String access)
    {
		putString(SLOT_REGISTER_ACCESS, access);
    }

    public int getRegisterLength()
    {
		int length = 1;
		Int32Type inttype = (Int32Type) get(SLOT_REGISTER_LENGTH);
		if (inttype != null)
			length = inttype.getValue();
		return length;
    }

    public void setRegisterLength(int length)
    {
		putInt32(SLOT_REGISTER_LENGTH, length);
    }

    public String getRegisterDataType()
    {
		return getString(SLOT_REGISTER_DATATYPE);
    }

    public void setRegisterDataType(String type)
    {
		putString(SLOT_REGISTER_DATATYPE, type);
    }
}
