/*
 * Fetches all client properties from the server. The response holds one object, which is kept as
 * Properties or as a String depending on its runtime type.
 */
package com.calvator.request.nbc.properties;

import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Properties;

public class GetClientPropertiesRequester extends AbstractXmlServerRequester 
{
    private Properties props;
    private String value;

    public GetClientPropertiesRequester() 
    {
         super("/nbc/compress/ClientProps/getAll");
    }
    
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException 
    {
    	// Exactly one object is read; if it is neither Properties nor String, both getters stay
    	// null.
    	Object o = input.readObject();
    	if(o instanceof Properties)
    	{
    		this.props = (Properties)o;
    	}
    	
    	if(o instanceof String)
    	{
    		this.value = (String)o;
    	}
    }
    public String getValue()
    {
    	return value;
    }
    public Properties getProperties()
    {
    	return props;
    }

}
