/*
 * Holds shared constants and a lazily resolved home directory under the user's home. The date and
 * time formats follow the JVM's default locale. getHomeDirectory falls back to ".isxc" when
 * setHomeDirectory has not been called, and getTempDownoadDirectory builds on that result.
 */
package com.calvator.util;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;

/**
 * Constants used through NBC<p>
 *
 */
public abstract class NBConstants {

    /** OS end of line string. */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Short Date format. */
    public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);

    /** Medium Time format. */
    public static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    /** Short Date Medium Time format. */
    public static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
    
    private static final String serverVersionLabel = "server version";
    
    private static final String serverMinGuiVersionLabel = "GUI minimum version";
    
    private static final String serverBuildLabel = "server build";
    
    private static final String serverModelLabel = "server model";
    
    private static final int minPasswordLength = 5;

    /**
     * Absolute path of the home directory, null until the first get or set.
     */
    private static String _home;

    public static String getHomeDirectory() {
        if (_home == null) {
            // The first read without an earlier set uses ".isxc" and creates it if it is missing.
            setHomeDirectory(".isxc");
        }
        return _home;
    }

    public static void setHomeDirectory(String home) {
        // The name is appended to user.home: for example, "/home/u" and ".isxc" give
        // "/home/u/.isxc". mkdirs also creates missing parents, and its result is not checked, so
        // the path is stored either way.
        File file = new File(System.getProperty("user.home") + File.separator + home);
        if (!file.exists()) {
            file.mkdirs();
        }
        _home = file.getAbsolutePath();
    }
    
    public static String getTempDownoadDirectory() {
        // The "tmpdownload" subdirectory is only named here, never created.
        File tmpDownload = new File(getHomeDirectory(), "tmpdownload");
        try {
            // The canonical form resolves "." and ".." segments. An IOException makes the method
            // return null.
            return tmpDownload.getCanonicalPath();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * @return the serverBuildLabel
     */
    public static String getServerBuildLabel() {
        return serverBuildLabel;
    }

    /**
     * @return the serverVersionLabel
     */
    public static String getServerVersionLabel() {
        return serverVersionLabel;
    }

    /**
     * @return the serverMinGuiVersionLabel
     */
    public static String getServerMinGuiVersionLabel() {
        return serverMinGuiVersionLabel;
    }

    /**
     * @return the serverModelLabel
     */
    public static String getServerModelLabel() {
        return serverModelLabel;
    }

    /**
     * @return the minPasswordLength
     */
    public static int getMinPasswordLength() {
        return minPasswordLength;
    }

}
