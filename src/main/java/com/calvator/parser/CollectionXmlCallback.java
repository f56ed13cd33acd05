/*
 * Receives results from CollectionXmlParser: callbackSensor as each sensor variable's element
 * closes, then, once the document ends, callbackVariables, callbackAlerts and done, the last two
 * with the variable-set timestamp.
 */
package com.calvator.parser;

import com.calvator.parser.variable.NbErrorCond;
import com.calvator.parser.variable.SensorHistoryValueEntry;
import com.calvator.parser.variable.sensor.NbSensor;

import java.util.List;
import java.util.Map;

public interface CollectionXmlCallback {
    
    public abstract void callbackVariables(VariableSet set);
    
    public abstract void callbackSensor(NbSensor sensor,
            List<SensorHistoryValueEntry> historyEntries, boolean newOnly,
            long time);
    
    public abstract void callbackAlerts(long time, Map<String, NbErrorCond> alerts);
    
    public abstract void done(long time, List<SensorHistoryValueEntry> historyEntries);
}
