package com.calvator.gui;

/**
 * Preference keys for the per-type preferences file. Interface fields are implicitly public static
 * final.
 */
public interface NBAppConstants
{
    public static String PREF_LOOK_AND_FEEL = "lookAndFeel";
    /**
     * The value is in seconds. NBApp multiplies it by 1000, so the default 30 becomes 30000 ms.
     */
    public static String PREF_CONN_TIMEOUT = "connTimeout";
    public static String PREF_CAMERA_DIRECT = "cameraDirect";
    public static String PREF_TOOLBAR_ICONS = "toolBar.icons";
    public static String PREF_TOOLBAR_SMALL_ICONS = "toolBar.small-icons";
    public static String PREF_TOOLBAR_TEXT = "toolBar.text";
    public static String PREF_BROWSER = "browser";
    public static String PREF_RESTORE_ON_ALERT = "restoreOnAlert";

    public static String PREF_MOVIE_CACHE_SIZE = "moviepanel.cachesize";

    // used to turn the alternating row colors on/off
    public static String PREF_TABLE_ALT_ROW_COLORS = "table.alternateRowColors";

    // used to remember the last plug-in view
    public static String PREF_PLUGIN_VIEW = "pluginView";

    // used to open or not open the bot registration prompt
    public static final String PREF_REGISTER_PROMPT = "registerBot";

    /**
     * Lets the user override the hour display to 12 or 24 hour;
     * 0 means no override.
     */
    public static String PREF_HOUR_OVERRIDE = "hourDisplayOverride";


}
