/*
 * Clears the sensor definition on a port and queues deletion of the matching struct slot:
 * "nbDINSensorDef" for digital-input ports and "nbRelayOutDef" for relay-output ports.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.Variable;

public class SensorDeleteRequester extends DeleteRequester {

    public SensorDeleteRequester(Host host, Variable[] types) {
        super(host, types);
    }

    /**
     * Ports of any other type are left unchanged, and nothing is queued for them.
     */
    public void update(NbPort port) {
        if (port instanceof NbDINPort) {
            ((NbDINPort)port).setDINSensorType(null);
            getVariableWrite().delete(port, "nbDINSensorDef", "struct");
        } else if (port instanceof NbRelayOutPort) {
            ((NbRelayOutPort)port).setRelayOutType(null);
            getVariableWrite().delete(port, "nbRelayOutDef", "struct");
        }
    }
}
