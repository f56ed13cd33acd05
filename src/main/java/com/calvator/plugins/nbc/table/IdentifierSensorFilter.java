/*
 * Sensor filter that keeps only identifier entries: it accepts table sensors that are not device
 * rows and rejects everything else.
 */
package com.calvator.plugins.nbc.table;

import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.sensors.Sensor;
import com.calvator.gui.nbc.filters.SensorFilter;
import com.calvator.nls.NLS;

class IdentifierSensorFilter extends SensorFilter {

    /* (non-Javadoc)
     * @see com.calvator.gui.nbc.filters.SensorFilter#getName()
     */
    public String getName() {
        return NLS.tr("plugin.table.identifiers");
    }

    /* (non-Javadoc)
     * @see com.calvator.gui.nbc.filters.SensorFilter#accept(com.apc.varlib.model.devices.Device, com.apc.varlib.model.sensors.Sensor)
     */
    public boolean accept(Device device, Sensor sensor) {
        // Any sensor that is not a TableSensor is rejected.
        if(sensor instanceof TableSensor) {
            TableSensor ts = (TableSensor)sensor;
            return !ts.isDevice();
        }
        return false;
    }
}
