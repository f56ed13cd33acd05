/*
 * Reads multi RAE configuration, remote RAE configuration and remote RAE status from a unit, with
 * GUIDs included. After the request runs, each getter looks up its variable by a fixed id
 * (nbMultiRAECfg, nbRmtRAECfg or nbRmtRAEStat) in the variable set and casts it to the matching
 * type.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbMultiRAEConfig;
import com.calvator.parser.variable.NbRmtRAEConfig;
import com.calvator.parser.variable.NbRmtRAEStatus;

/**
 * Multi RAE requester
 */
public class MultiRAERequester extends VariableSetRequester
{
    /**
     * Constructor for MultiRAERequester
     * 
     * @param host
     */
    public MultiRAERequester( Host host )
    {
        super( host );
    }

    /**
     * @return the multi RAE configuration
     */
    public NbMultiRAEConfig getMultiRAEConfig()
    {
        // Looks up by id rather than by class, so the variable must carry exactly this id; the
        // cast assumes that id holds an NbMultiRAEConfig.
        return (NbMultiRAEConfig) getVariableSet().getVariable( "nbMultiRAECfg" );
    }

    /**
     * @return the remote RAE configuration
     */
    public NbRmtRAEConfig getRmtRAEConfig()
    {
        return (NbRmtRAEConfig) getVariableSet().getVariable( "nbRmtRAECfg" );
    }

    /**
     * @return the remote RAE status
     */
    public NbRmtRAEStatus getRmtRAEStatus()
    {
        return (NbRmtRAEStatus) getVariableSet().getVariable( "nbRmtRAEStat" );
    }

    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        return "<variable-query>" +
  			        "<result-filter incguid=\"yes\"></result-filter>" +
        		    "<type-class-query class=\"nbMultiRAEConfig\"/>" +
        		    "<type-class-query class=\"nbRmtRAEConfig\"/>" +
        		    "<type-class-query class=\"nbRmtRAEStatus\"/>" +
        		"</variable-query>";
    }
}
