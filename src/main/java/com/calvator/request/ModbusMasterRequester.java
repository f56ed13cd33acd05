/*
 * Reads a unit's Modbus master setup: the query fetches, with metadata, the enclosure sets,
 * enclosures, numeric sensors and state sensors of the Modbus master type classes.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;

public class ModbusMasterRequester extends VariableSetRequester
{
    public ModbusMasterRequester( Host host )
    {
        super( host );

        // Ignore bad-class errors so the remaining results can still be
        // shown to the user.
        setIgnoreBadClassError( true );
    }

    protected String getXMLQuery()
    {
        // No id or metadata filter narrows these four type-class queries, so each returns every
        // variable of its class on the unit.
        return
            "<variable-query>" +
              "<result-filter><incmeta/></result-filter>" +
              "<type-class-query class=\"nbModbusMasterEnclosureSet\"/>" +
              "<type-class-query class=\"nbModbusMasterEnclosure\"/>" +
              "<type-class-query class=\"nbModbusMasterNumSensor\"/>" +
              "<type-class-query class=\"nbModbusMasterStateSensor\"/>" +
            "</variable-query>";
    }
}
