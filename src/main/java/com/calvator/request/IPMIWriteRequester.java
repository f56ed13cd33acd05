/*
 * Builds a mass-config write that adds, updates or deletes IPMI device configurations and writes
 * named enclosure slots. When the write fails, isSuccess scans the per-variable results for a
 * general-error code and treats it as the device limit; getHttpError then returns a limit message
 * in place of the inherited error, so it must be called after isSuccess.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpError;
import com.calvator.nls.UnresolvedMemo;
import com.calvator.parser.VariableWriteResult;
import com.calvator.parser.VariableWriteResults;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIPMICfg;

public class IPMIWriteRequester extends MassConfigWriteRequester
{
    /**
     * Set by isSuccess and never cleared, so every later getHttpError call returns the limit
     * message.
     */
    private boolean _isLimitReached;
    
	
    /**
     * Constructor
     * @param host to request from.
     */
	public IPMIWriteRequester(Host host)
	{
		super(host);
	}

	/**
	 * Constructor
	 * @param host to request from.
	 */
	public IPMIWriteRequester(Host host, NbIPMICfg ipmicfg)
	{
		super(host);
		this.getVariableWrite().add(ipmicfg);
	}

    public IPMIWriteRequester(Host host, NbIPMICfg ipmicfg, boolean addIt){
        super(host);
        // true queues the configuration as a new variable; false queues an update to an existing
        // one.
        if (addIt)
        {
            this.getVariableWrite().add(ipmicfg);
        }
        else
        {
            this.getVariableWrite().update(ipmicfg);
        }
    }
	
	/**
	 * Deletes the given IPMI device configuration.
	 */
	public void deleteIPMIDevice(NbIPMICfg ipmicfg)
	{
		if(ipmicfg != null){
			getVariableWrite().delete(ipmicfg);
		}
	}

	/**
	 * Deletes the IPMI device configuration with the given id.
	 */
	public void deleteIPMIDevice(String ipmicfgId)
	{
		// Deletes by id string, so no loaded configuration object is needed.
		if(ipmicfgId != null){
			getVariableWrite().deleteById(ipmicfgId);
		}
	}

    public void setEnclosureLabel(NbEnclosure nc)
    {
    	if(nc != null){
    		// Passes the slot name nbLabel along with the enclosure to the write.
    		getVariableWrite().add(nc, "nbLabel");
    	}
    }

    public void setEnclosureUnplugSeverity(NbEnclosure nc)
    {
    	if(nc != null){
    		getVariableWrite().add(nc, "nbEncUnplugSev");
    	}
    }
    
    public boolean isSuccess()
    {
        boolean rc = super.isSuccess();
        // Results are scanned only when the base check fails; the first GENERAL_ERROR entry clears
        // the stored results and returns false without checking the rest.
        if (!rc)
        {
            VariableWriteResults results = getVariableWriteResults();
            if (results != null)
            {
                for (int i=0; i<results.size(); i++)
                {
                    VariableWriteResult result = results.get(i);
                    int code = result.getResult();
                    // 8: maximum number of variables reached
                    if (VariableWriteResult.GENERAL_ERROR == code)
                    {
                        _isLimitReached = true;
                        
                        // clear the results once the limit has been detected
                        clearResults();
                        
                        return false;
                    }
                }
            }
        }
        return rc;
    }
    
    /**
     * @return customized error message if IPMI limit is reached.
     */
    public HttpError getHttpError()
    {
        if (_isLimitReached)
            return new HttpError(new UnresolvedMemo("request.ipmi.overLimit"));
        else
            return super.getHttpError();
    }
	
	public MassConfigWriteRequester cloneRequester(Host host) 
	{
		return null;
	}
}
