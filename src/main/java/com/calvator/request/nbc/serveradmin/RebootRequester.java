/*
 * Asks the server to reboot, passing a caller-chosen action string as the action parameter.
 */
package com.calvator.request.nbc.serveradmin;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reboot the server
 */
public class RebootRequester extends AbstractServerRequester {

    String action;

    public RebootRequester(String newAction) {
        super("/nbc/compress/serveradmin/reboot");
        action = newAction;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
        hints = super.decorateHttpHints(hints);
        // The action is sent as given; a null action is passed to addParameter unchanged.
        hints.addParameter("action", action);
        return hints;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
    	// no response is expected from a rebooting server
    }
}
