package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbSensorType;

/**
 * Write requester that converts a {@link NbSensorType} into a variable write.
 * <p>
 * This requester is capable of writing either one sensor type or
 * multiple sensor types.
 */
public class DryContactWriteRequester extends VariableWriteRequester {
    private NbSensorType _sensorType;
    private NbSensorType[] _sensorTypes;

	/**
	 * Construct a requester for writing a sensor type on a host 
	 *
	 * @param host The active host to send the write request. 
	 * @param sensorType The NbSensorType to write.
	 */
	public DryContactWriteRequester(Host host, NbSensorType sensorType) {
		super(host);
        _sensorType = sensorType;
        _sensorTypes = null;
		getVariableWrite().add(sensorType);
	}

	/**
	 * Construct a requester for writing multiple sensor types on a host 
	 *
	 * @param host The active host to send the write request. 
	 * @param sensorTypes The sensor types to write.
	 */
	public DryContactWriteRequester(Host host, NbSensorType[] sensorTypes) {
		// A null array throws here; each element becomes its own add in one write.
		super(host);
        for(int cnt = 0; cnt < sensorTypes.length; cnt++) {
    		getVariableWrite().add(sensorTypes[cnt]);
        }
        _sensorType = null;
        _sensorTypes = sensorTypes;
	}

    /**
     * Get the sensor type sent by this requester after the request has run.
     * <p>
     * The id of the sensor type is set from the variable id of the request.
     *
     * @return The sensor type sent with the requester, with its id set.
     */
    public NbSensorType getSensorType() {
        // Throws if this requester was built with an array, because the single sensor type is then
        // null.
        _sensorType.setId(getVariableId());
        return _sensorType;
    }

    /**
     * Get the sensor types sent by this requester.
     *
     * @return
     *     <li><code>NbSensorType[]</code> The sensor types sent with the requester.
     *     <li><code>null</code> If the requester was built for a single sensor type
     */
    public NbSensorType[] getSensorTypes() {
        return _sensorTypes;
    }
}
