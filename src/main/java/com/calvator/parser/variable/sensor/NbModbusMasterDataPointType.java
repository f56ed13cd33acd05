/*
 * Shared contract for Modbus master data points. The constants are the slot keys under which
 * implementations store each register property, and the accessors read and write those slots. The
 * three implementing classes shown return the same defaults when a slot is absent.
 */
package com.calvator.parser.variable.sensor;

public interface NbModbusMasterDataPointType
{
	/**
	 * Renaming a key changes the slot every implementing class reads and writes, so data stored
	 * under the old name is no longer found.
	 */
	public static final String SLOT_ENC_ID    		= "nbEncID";
	public static final String SLOT_MONITORING      = "nbModbusMonitoring";
	public static final String SLOT_REGISTER_ID     = "nbRegisterID";
	public static final String SLOT_REGISTER_MASK   = "nbRegisterMask";
	public static final String SLOT_REGISTER_TYPE   = "nbRegisterType";
	public static final String SLOT_REGISTER_ACCESS = "nbRegisterAccess";
	public static final String SLOT_REGISTER_LENGTH = "nbRegisterDataLength";
	public static final String SLOT_REGISTER_DATATYPE = "nbRegisterDataType";

	public String  getEnclosureId();
	public String  getLabel();

    public boolean getMonitoring();
    public int  getRegisterId();
    public int  getRegisterMask();
    public String getRegisterType();
    public String getRegisterAccess();
    public int  getRegisterLength();
    public String getRegisterDataType();

	public void setMonitoring(boolean val);
    public void setRegisterId(int id);
    public void setRegisterMask(int mask);
    public void setRegisterType(String  type);
    public void setRegisterAccess(String access);
    public void setRegisterLength(int length);
    public void setRegisterDataType(String type);

}
