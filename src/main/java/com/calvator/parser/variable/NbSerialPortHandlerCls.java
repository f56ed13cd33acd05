package com.calvator.parser.variable;

public class NbSerialPortHandlerCls extends Variable {

    private static final String FIELD_CLASS_ID = "class_id";


    /**
     * Get the Class Name of the SerialPortHandler. The Name may be
     * not a real JAVA class but must at minimum follow the same
     * naming convention.
     * @return class java name
     */
    public String getHandlerClassName() {
        String cls = getStruct().getStringValue(FIELD_CLASS_ID);
        // Falls back to "nbSerialPortHandler" when class_id is unset.
        return cls != null ? cls : "nbSerialPortHandler";
    }

}
