/*
 * Builds the query that reads, with metadata included, every nbModbusMasterOptions variable on a
 * unit plus the single variable with id nbBaseEnclosure.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class ModbusMasterOptionsRequester extends VariableSetRequester
{

    public ModbusMasterOptionsRequester( Host host )
    {
        super( host );
    }

    protected String getXMLQuery()
    {
        return
            "<variable-query>" +
              "<result-filter><incmeta/></result-filter>" +
              "<type-class-query class=\"nbModbusMasterOptions\"/>" +
              "<id-query varid=\"nbBaseEnclosure\"/>" +
            "</variable-query>";
    }
}
