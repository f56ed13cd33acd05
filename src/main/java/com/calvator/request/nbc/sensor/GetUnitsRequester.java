/*
 * Requests the collection of sensor units from the server and keeps the deserialized collection
 * for getUnits.
 */
package com.calvator.request.nbc.sensor;

import com.apc.varlib.model.sensors.Units;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetUnitsRequester extends AbstractXmlServerRequester {

    private Collection<Units> _units;

    public GetUnitsRequester() {
        super("/nbc/compress/sensor/units");
    }

    /**
     * Null until a response has been handled.
     */
    public Collection<Units> getUnits() {
        return _units;
    }

    @Override
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Only the Collection type is checked at runtime by this cast.
        _units = (Collection<Units>)input.readObject();
    }
}
