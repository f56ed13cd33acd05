/*
 * Builds the query that reads every nbCCReportHTTPSettings variable on one unit, metadata
 * included, for the inherited VariableSetRequester to send.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

/**
 * Reads the nbCCReportHTTPSettings from one unit.
 */
public class NbCCReportHTTPRequester extends VariableSetRequester
{
    public NbCCReportHTTPRequester( Host host )
    {
        super( host );
    }
    
    /**
     * @see com.calvator.request.VariableSetRequester#getXMLQuery()
     */
    protected String getXMLQuery()
    {
        return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbCCReportHTTPSettings\"/></variable-query>";
    }
}
