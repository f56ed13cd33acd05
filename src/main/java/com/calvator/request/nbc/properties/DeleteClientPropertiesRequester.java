/*
 * Asks the server to delete one client property, identified by a key given at construction.
 */
package com.calvator.request.nbc.properties;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;

public class DeleteClientPropertiesRequester extends AbstractServerRequester {
	private String key;
	 public DeleteClientPropertiesRequester(String key) 
	 {
         super("/nbc/compress/ClientProps/delete");
         this.key = key;
	 }
	 protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
     {
		 hints = super.decorateHttpHints(hints);
         // A null key sends the request with no key parameter at all.
         if (key != null) 
         {
        	 hints.addParameter("key", key);            
         }
         return hints;
     }
}
