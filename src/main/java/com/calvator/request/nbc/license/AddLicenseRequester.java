/*
 * Posts one license key: the constructor keeps it, and decorateHttpHints adds it as the key
 * parameter to the hints it is given.
 */
package com.calvator.request.nbc.license;

import com.calvator.net.url.HttpHints;
import com.calvator.request.nbc.AbstractXmlServerRequester;

import java.io.IOException;

/**
 * Gives the server a new license key to install.
 */
public class AddLicenseRequester extends AbstractXmlServerRequester
{
    private String key;

    public AddLicenseRequester(String key)
    {
        super("/nbc/compress/license/add", false);
        this.key = key;
    }

    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        // The key is sent as given, with no format check here.
        hints.addParameter("key", key);
        return hints;
    }
}
