package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbModbusOptions;
import com.calvator.parser.variable.NbModbusSlaveDeviceSettings;
import com.calvator.parser.variable.NbSerialPort;
import com.calvator.parser.variable.NbSerialPortHandler;
import com.calvator.parser.variable.Variable;

import java.util.List;

public class ModbusSlaveConfigRequester extends VariableSetRequester
{
    /**
     * ModbusSlaveConfigRequester constructor
     * 
     * @param host 
     */
    public ModbusSlaveConfigRequester( Host host )
    {
        super( host );
    }

    /**
     * Gets the NbModbusSlaveDeviceSettings variable from the ID Query set.
     * 
     * @return The NbModbusSlaveDeviceSetting variable from the variable set or
     *         null if not found.
     */
    public NbModbusSlaveDeviceSettings getModbusSlaveDeviceSettings()
    {
        return getVariable( NbModbusSlaveDeviceSettings.class );
    }
    
    /**
     * Gets the NbModbusOptions variable from the ID Query set.
     * 
     * @return The NbModbusOptions variable from the variable set or null if not
     *         found.
     */
    public NbModbusOptions getModbusOptions()
    {
        return getVariable( NbModbusOptions.class );
    }
    
    /**
     * Checks whether an NbSerialPort variable is in the variable set.
     * 
     * @return True if an NbSerialPort variable was found.
     */
    public boolean hasSerialPort()
    {
        return (getVariable( NbSerialPort.class )) != null;
    }
    
    /**
     * Gets if the Modbus slave serial interface is available.
     * 
     * @return If Modbus slave serial is available.
     */
    public boolean hasModbusSerialInterface()
    {
        boolean result = false;
        
        // Scans every variable; the first serial port handler whose class ID is the Modbus slave
        // handler ends the loop with true.
        List<Variable> varset = getVariableSet().getVariables();
        
        for (int i = 0; i < varset.size(); i++)
        {
            Variable var = varset.get( i );
            if ( var instanceof NbSerialPortHandler )
            {
                NbSerialPortHandler serial_handler = (NbSerialPortHandler) var;
                // A handler with any other class ID sets result back to false and the scan goes
                // on, so the result is false unless some handler matches.
                result = serial_handler.getHandlerClassId().equals( "nbSerialPortHandlerCls_ModbusSlave" );
                
                if ( result )
                {
                    return result;
                }
            }
        }
        return result;
    }
    
    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        // The second result-filter turns off values for the query after it, so serial ports come
        // back for presence only, which is all hasSerialPort checks.
        return "<variable-query incnewlist='yes'><result-filter><incmeta/></result-filter>" +        
        "<id-query varid=\"nbModbusSlaveDeviceSettings\"/>" +
        "<id-query varid=\"nbModbusOpts\"/>" +
        "<type-class-query class=\"nbSerialPortHandler\"/><result-filter incvalue=\"no\"/><type-class-query class=\"nbSerialPort\"/>" +
        "</variable-query>";        
    }
}
