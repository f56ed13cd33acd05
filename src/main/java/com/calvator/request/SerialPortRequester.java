/*
 * Supplies a mass-configuration row showing how many serial ports a host has. The query fetches
 * serial ports, their handlers and handler classes, with type flags. The port count, whether the
 * row can be selected, and whether it exists are all derived from the returned set.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSerialPort;

public class SerialPortRequester extends MassConfigSetRequester {

    public SerialPortRequester(Host host) {
        super(host);
    }

    protected String getXMLQuery() {
        return  "<variable-query>" +
                    "<result-filter inctypeflags=\"yes\"><incmeta/></result-filter>" +
                    "<type-class-query class=\"nbSerialPort\"/>" +
                    "<type-class-query class=\"nbSerialPortHandler\"/>" +
                    "<type-class-query class=\"nbSerialPortHandlerCls\"/>" +
                "</variable-query>";

    }

    public Class getColumnClass(int column) {
        return com.calvator.request.MassConfigSetRequester.CenteredString.class;
    }

    /**
     * Only column 0 has a value, the port count as a string. Other columns, or a missing port
     * array, give null, and a failed request gives an empty string.
     */
    public Object getColumnValue(int column, boolean success){
        if (!success) {
            return "";
        }
        NbSerialPort[] ports = (NbSerialPort[])getVariableArray(NbSerialPort.class);
        if (ports != null) {
            switch(column) {
                case 0: return ports.length + "";
            }
        }
        return null;
    }

    public int getVisibleColumnCount() {
        return 1;
    }

    /**
     * Reason text for a row that isRowSelectable rejects because the host returned no serial
     * ports.
     */
    public String getRowUnallowedReason() {
        return NLS.getString("config.serial.noPorts");
    }

    /**
     * The row is selectable only with at least one port; a null or empty array gives false.
     */
    public boolean isRowSelectable() {
        NbSerialPort[] ports = (NbSerialPort[])getVariableArray(NbSerialPort.class);
        return ports != null && ports.length > 0;
    }

    public boolean doesRowExist() {
        return isSuccess();
    }

 }
