package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

/**
 * Binds a handler class to one serial port; both links are stored as varids.
 */
public class NbSerialPortHandler extends Variable {

    private static final String FIELD_CLASS = "class";
    private static final String FIELD_PORT_ID = "portid";    

    private static final String SLOT_PORT_ID = "nbPortID";

    public NbSerialPortHandler() {
        super();
    }

    /**
     * Create a NbSerialPortHandler
     * @param port Serial Port
     * @param cls serial port handler class
     */
    public NbSerialPortHandler(NbSerialPort port, NbSerialPortHandlerCls cls) {
        // The id is the class id plus "_*", for example "abc" gives "abc_*"; the alias is the
        // class's handler name behind a slash.
        super(cls.getId() + "_*", '/'+ cls.getHandlerClassName());
        VaridType vt = new VaridType(port.getId());
        getStruct().put(FIELD_PORT_ID, vt);
        // The same port varid object is placed in the struct and in the nbPortID slot.
        put(SLOT_PORT_ID, vt);
        getStruct().put(FIELD_CLASS, new VaridType(cls.getId()));
    }

    /**
     * Check if this instance is instance of given nb communication serial port
     * handler.
     * @param cls instance of NbSerialPortHandlerCls
     * @return true if the class id is the same
     */
    public boolean isHandlerClass(NbSerialPortHandlerCls cls) {
        String idcls = getStruct().getStringValue(FIELD_CLASS);
        // A handler with no class field never matches.
        return idcls != null ? idcls.equals(cls.getId()) : false;
    }


    /**
     * Get the id of the handler class
     * @return class id attached to the handler, or an empty string
     */
    public String getHandlerClassId() {
        String idcls = "";
        StructType str = getStruct();
        // This null check makes the method usable on an instance made by the no-argument
        // constructor.
        if (str != null) {
            String tmp = str.getStringValue(FIELD_CLASS);
            idcls = tmp != null ? tmp : idcls;
        }
        return idcls;
    }


    /**
     * Return whether this handler is attached to the given port
     * @param port serial port
     * @return true if the handler is attached to the given port
     */
    public boolean isSerialPort (NbSerialPort port) {
        String idport = getStruct().getStringValue(FIELD_PORT_ID);
       // A handler with no port field never matches any port.
       return idport != null ? idport.equals(port.getId()) : false;
    }

}
