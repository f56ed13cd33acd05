/*
 * Sends a restore verification request to the given host. It adds no parameters of its own, since
 * decorateHttpHints only delegates to the base class, and it does not override result handling.
 */
package com.calvator.request.nbc.restore;

import com.apc.isxc.util.Host;
import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

public class VerifyRestoreRequester extends AbstractXmlServerRequester
{
	public VerifyRestoreRequester(Host host)
	{
        super(host, "/nbc/compress/restore/verify", false);
	}
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
    	hints = super.decorateHttpHints(hints);
        return hints;
    }
}
