/*
 * Gets and sets the id of the default route interface, held as a VaridType value.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.VaridType;

public class NbDefaultRouteCls extends Variable
{
    public String getDefaultRouteId()
    {
    	String routeId = null;
    	VaridType varId = ((VaridType)getValue());
    	if(varId != null)
    		routeId = varId.getStringValue();
    	return routeId;
    }
    /**
     * Only updates an existing value; when no value is set, the call does nothing.
     */
    public void setDefaultRouteId(String interfaceVarId)
    {
		VaridType varId = ((VaridType)getValue());
		if(varId != null)
    		varId.setValue(interfaceVarId);   	
    }
}
