/*
 * Stores one key and value as a client property on the server, sending both as request parameters.
 */
package com.calvator.request.nbc.properties;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

public class SetClientPropertiesRequester extends AbstractServerRequester {
	private String key;
	private String value;
	 public SetClientPropertiesRequester(String key, String value) 
	 {
         super("/nbc/compress/ClientProps/set");
         this.key = key;
         this.value = value;
	 }
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
    	hints = super.decorateHttpHints(hints);
        // Both parameters depend on the key alone. A null key sends neither, while a null value
        // with a non-null key is still passed to addParameter.
        if (key != null) 
        {
        	hints.addParameter("key", key);
        	hints.addParameter("value", value);
        }
        return hints;
    }
	public String getKey()
	{
		return this.key;
	}
	public String getValue()
	{
		return this.value;
	}
}
