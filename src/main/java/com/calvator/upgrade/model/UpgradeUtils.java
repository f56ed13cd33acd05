package com.calvator.upgrade.model;

import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility class for accessing upgrade files from local paths or over HTTP.
 */
public class UpgradeUtils
{
    /**
     * A simple prefix test, so any name beginning with http, including https URLs, is treated as a
     * web address.
     */
    private static String webURL = "http";
    
    /**
     * This will open up an InputStream on local files or HTTP files.
     * 
     * @param filename local path or full URL such as http:// to access a file.
     * @return InputStream or null if the HTTP request did not succeed.
     * 
     * @throws UpgradeException
     */
    public static InputStream getInputStream(String filename)
        throws UpgradeException
    {
        InputStream is = null;
        
        try 
        {
            // Throws NullPointerException for a null filename.
            if (filename.startsWith(webURL))
            {
                HttpHints hints = new HttpHints(getURL(filename));
                HttpResult result = Http.execute(hints);
                
                // todo: we should get more details on the error response
                if (result.getURLReturnCode() == HttpURLConnection.HTTP_OK)
                {
                    is = result.getInputStream();
                }
            }
            else
            {
                is = new FileInputStream(filename);
            }
        }
        catch (IOException e)
        {
            throw new UpgradeException("Error accessingg file: "+filename, e);
        }
        
        return is;
    }
    
    /**
     * Creates a URL for a local file or an HTTP address.
     * 
     * @param filename local path or full URL such as http:// to access a file.
     * @return The URL for the file.
     * 
     * @throws UpgradeException
     */
    public static URL getURL(String filename)
        throws UpgradeException
    {
        URL url = null;
        
        try 
        {
            if (filename.startsWith(webURL))
            {
                url = new URL(filename);
            }
            else
            {
                // The local path becomes a file URL relative to the working directory when it is
                // not absolute.
                url = new File(filename).toURL();
            }
        }
        catch (Exception e)
        {
            throw new UpgradeException("Error creating URL", e);
        }
        
        return url;
    }
}
