/*
 * Queues serial-port configuration changes: deleting ports or handlers, adding new handlers and
 * relabelling ports. The writes run as a queued configuration job. cloneRequester returns null.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.datatype.NlsStringType;
import com.calvator.parser.variable.NbSerialPort;
import com.calvator.parser.variable.NbSerialPortHandler;

public class SerialPortWriteRequester extends MassConfigWriteRequester {
    public SerialPortWriteRequester(Host host) {
        super(host);
        setQueueConfigJob(true);
    }

    public void delete(NbSerialPortHandler handler) {
        getVariableWrite().delete(handler);
    }

    public void delete(NbSerialPort port) {
        getVariableWrite().delete(port);
    }

    /**
     * Only handlers whose ID contains '*' are accepted. An ID without one throws
     * IllegalArgumentException before anything is queued.
     */
    public void add(NbSerialPortHandler handler) {
        if (handler.getId().indexOf('*') == -1) {
            throw new IllegalArgumentException(
                "Cannot update existing NbSerialPortHandler: " + handler.getId());
        }
        getVariableWrite().add(handler);
    }

    public void setSerialPortLabel(NbSerialPort port, String label) {
        // The label is wrapped in an NlsStringType and queued as the port's nbLabel slot.
        getVariableWrite().add(port, "nbLabel", new NlsStringType(label));
    }

    public MassConfigWriteRequester cloneRequester(Host host) {
        return null;
    }
 }
