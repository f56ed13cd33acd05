package com.calvator.parser.variable;

import com.calvator.parser.datatype.VaridType;

//-----------------------------------------------------------------------------
// NbDCALEnclosure
//-----------------------------------------------------------------------------

/**
 * A DCAL enclosure represents a DCAL device.
 */

public class NbDCALEnclosure extends NbEnclosure
{
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------
    
    private static final String SLOT_DCALCFG_ID = "nbDCALCfgID";
    
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

    protected NbDCALEnclosure()
    {
        super();
    }

    // Returns the DCAL config object var id from an enclosure associated with a DCAL config object.
 	@Override
 	public String getConfigObjectVarId() {
 		// The cast assumes this slot, when present, always holds a VaridType; any other type
 		// throws ClassCastException.
 		final VaridType varid = (VaridType) this.get(SLOT_DCALCFG_ID);
 		// Returns null for an enclosure not tied to a DCAL configuration, so callers must check
 		// for null before looking the configuration up.
 		return (null != varid)? varid.getValue() : null;
 	}
}
