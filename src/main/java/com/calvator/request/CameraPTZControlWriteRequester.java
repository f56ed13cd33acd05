package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbPTZControl;

/**
 * Class used to write a camera PTZ control configuration to an appliance.
 */
public class CameraPTZControlWriteRequester extends MassConfigWriteRequester
{
	/**
	 * Public constructor that instantiates this class.
	 * 
	 * @param host the Host object.
	 */
	public CameraPTZControlWriteRequester(Host host)
	{
		super(host);
	}

	/**
	 * Adds the PTZ control configuration to be written.
	 * 
	 * @param control the PTZ control to write.
	 */
	public void add(NbPTZControl control)
	{
		getVariableWrite().add(control );
	}
	
	/**
	 * Create a copy of this requester and points it to given host.
	 * 
	 * @param host Host that will receive the configuration
	 * @return A new MassConfigRequester identical to this
	 */
	public MassConfigWriteRequester cloneRequester(Host host)
	{
		CameraPTZControlWriteRequester retval = new CameraPTZControlWriteRequester(host);
		// The variable write is copied through cloneVariableWrite, and the request key is copied
		// too, so the clone sends the same configuration to the new host.
		retval._varWrite = cloneVariableWrite(_varWrite);
		retval.setRequestKey(getRequestKey());	
    return retval;
	}
}
