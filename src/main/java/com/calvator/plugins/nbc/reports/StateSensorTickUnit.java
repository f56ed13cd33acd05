/*
 * Axis tick unit that labels a state sensor's numeric chart values with the sensor's enum names.
 */
package com.calvator.plugins.nbc.reports;

import com.apc.varlib.model.sensors.StateSensor;
import com.calvator.nls.NLS;

import org.jfree.chart.axis.NumberTickUnit;

/**
 * Tick for state sensor.
 */
public class StateSensorTickUnit extends NumberTickUnit {
    StateSensor sensor;
    
    /**
     * @param value
     * @param sensor
     */
    public StateSensorTickUnit(double value, StateSensor sensor) {
        super(value);
        this.sensor = sensor;
    }
   
    /** 
     * @see org.jfree.chart.axis.TickUnit#valueToString(double)
     */
    public String valueToString(double value) {
        // Non-negative values are truncated to an int index, so 2.0 shows enum value 2; any
        // negative value shows the unplugged text.
        if(value >= 0){
            return sensor.getEnumValue((int)value);
        }else{
            return NLS.getString("nbc.sensor.unplugged");
        }
    }
    
    /**
     * @return sensor
     */
    public StateSensor getSensor() {
        return sensor;
    }
}
