/*
 * Read-only option lists for setting up Modbus master registers and serial ports, taken from two
 * nested structs inside the variable's struct: the register options and the serial options. Every
 * getter follows one pattern. It starts with an empty list of the expected type, looks up the
 * nested struct and casts the requested field. On any exception it keeps the empty list. A caller
 * therefore gets an empty list rather than an error when the struct, the nested struct or the
 * right list type is missing.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.NlsStringListType;
import com.calvator.parser.datatype.NumberListType;
import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.StructType;

public class NbModbusOptions extends Variable {
    
    protected static final String CLASSPATH = "/nbModbusMasterOptions";
    
    /**
     * Nested struct holding the register type, mask, access and data type lists.
     */
    private static final String SLOT_REGISTER_CONFIG = "nbRegisterConfigOpts";
    private static final String FIELD_REGISTER_TYPE = "nbRegisterType";
    private static final String FIELD_REGISTER_MASK = "nbRegisterMask";
    private static final String FIELD_REGISTER_ACCESS = "nbRegisterAccess";
    private static final String FIELD_REGISTER_DATA_TYPE = "nbRegisterDataType";
    
    /**
     * Nested struct holding the serial port, baud, data bits, parity, stop bits and mode lists.
     */
    private static final String SLOT_SERIAL_SETTINGS = "nbSerialOpts";
    private static final String FIELD_PORT = "nbPort";
    private static final String FIELD_BAUD         = "nbBaud"; 
    private static final String FIELD_DATABITS     = "nbDataBits";
    private static final String FIELD_PARITY       = "nbParity";
    private static final String FIELD_STOPBITS    = "nbStopBits";
    private static final String FIELD_MODE         = "nbMode";
    
    
    public StringListType getRegisterTypes() {
        // Default result kept when any lookup or cast below throws.
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
	        // value.get sits inside the try, so a null struct from getStruct() also ends in the
	        // empty list.
	        StructType register_settings = (StructType)value.get(SLOT_REGISTER_CONFIG);
	        // If the lookup returns null instead of throwing, the cast of null succeeds and null
	        // replaces the empty default; the same holds for every getter here.
	        string_list = (StringListType)register_settings.get(FIELD_REGISTER_TYPE);
        } catch(Exception e) {
        }
        
        // Callers cannot tell an empty stored list from a missing one.
        return string_list;
    }
    
    public StringListType getRegisterMasks() {
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
            StructType register_settings = (StructType)value.get(SLOT_REGISTER_CONFIG);
            string_list = (StringListType)register_settings.get(FIELD_REGISTER_MASK);
        } catch(Exception e) {
        }
        
        return string_list;
    }
    
    public StringListType getRegisterAccesses() {
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
            StructType register_settings = (StructType)value.get(SLOT_REGISTER_CONFIG);
            string_list = (StringListType)register_settings.get(FIELD_REGISTER_ACCESS);
        } catch(Exception e) {
        }
        
        return string_list;
    }
    
    public StringListType getRegisterDataTypes() {
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
            StructType register_settings = (StructType)value.get(SLOT_REGISTER_CONFIG);
            string_list = (StringListType)register_settings.get(FIELD_REGISTER_DATA_TYPE);
        } catch(Exception e) {
        }
        
        return string_list;
    }
    
    public StringListType getSerialPortList() {
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
	        StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
	        string_list = (StringListType)serial_settings.get(FIELD_PORT);
        } catch(Exception e) {
        }
        
        return string_list;
    }
    
    public NumberListType getSerialBaudList() {
        // Baud, data bits and stop bits are number lists, so a field stored as a string list fails
        // the cast and yields the empty list.
        NumberListType number_list = new NumberListType();
        StructType value = this.getStruct();
        
        try {
            StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
            number_list = (NumberListType)serial_settings.get(FIELD_BAUD);
        } catch(Exception e) {
        }
        
        return number_list;
    }
    
    public NumberListType getSerialDataBitsList() {
        NumberListType number_list = new NumberListType();
        StructType value = this.getStruct();
        
        try {
            StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
            number_list = (NumberListType)serial_settings.get(FIELD_DATABITS);
        } catch(Exception e) {
        }
        
        return number_list;
    }
    
    public NlsStringListType getSerialParityList() {
        // Parity uses NlsStringListType, unlike the other string options, so the field must hold
        // that type for a non-empty result.
        NlsStringListType string_list = new NlsStringListType();
        StructType value = this.getStruct();
        
        try {
            StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
            string_list = (NlsStringListType)serial_settings.get(FIELD_PARITY);
        } catch(Exception e) {
        }
        
        return string_list;
    }
    
    public NumberListType getSerialStopBitsList() {
        NumberListType number_list = new NumberListType();
        StructType value = this.getStruct();
        
        try {
            StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
            number_list = (NumberListType)serial_settings.get(FIELD_STOPBITS);
        } catch(Exception e) {
        }
        
        return number_list;
    }
    
    public StringListType getSerialModesList() {
        StringListType string_list = new StringListType();
        StructType value = this.getStruct();
        
        try {
            StructType serial_settings = (StructType)value.get(SLOT_SERIAL_SETTINGS);
            // The mode list is read from the serial struct, not from the register options.
            string_list = (StringListType)serial_settings.get(FIELD_MODE);
        } catch(Exception e) {
        }
        
        return string_list;
    }
}
