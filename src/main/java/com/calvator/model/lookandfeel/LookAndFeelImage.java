package com.calvator.model.lookandfeel;

import com.apc.isxc.util.Host;

/**
 * The look-and-feel images a central server hands out by name ("statusImage", "logonImage"),
 * kept in the client's image cache under one folder per server.
 */
public class LookAndFeelImage
{
    private static final String IMAGE_CACHE_PATH = "lookandfeel";

    /**
     * The image cache folder for the given server.
     */
    public static String getImageCachePath(Host host)
    {
        return getImageCachePath(host.getHostString());
    }

    /**
     * The image cache folder for the server typed or stored by the logon dialog; a stored server
     * key ends in "|ssl" when SSL is selected, and the images belong to the host alone.
     */
    public static String getImageCachePath(String server)
    {
        // Example: "srv1|ssl" and " srv1 " both give "lookandfeel/srv1", so SSL on or off shares
        // one cache folder. A null server throws NullPointerException.
        int bar = server.indexOf('|');
        String host = (bar >= 0) ? server.substring(0, bar) : server;
        // Only the host part is trimmed; everything from the first bar on is dropped.
        return IMAGE_CACHE_PATH + "/" + host.trim();
    }
}
