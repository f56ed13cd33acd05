/*
 * String constants inherited with NBAppConstants: one HTTP realm name and seven PREF_ key names. A
 * key's stored string is its value, not its constant name, as PREF_ALLOWED_BOTZ holding knownBotz
 * shows.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.NBAppConstants;

interface BCAppConstants extends NBAppConstants
{
    public static final String HTTP_REALM                = "InfraStruXure Central";

    public static final String PREF_SERVERS              = "servers";
    public static final String PREF_HOSTNAME             = "hostname";
    public static final String PREF_IP                   = "ip";
    public static final String PREF_IS_HOSTNAME          = "isHostName";
    public static final String PREF_PORT                 = "port";
    public static final String PREF_SELECTED_SERVER      = "selectedServer";
    public static final String PREF_ALLOWED_BOTZ         = "knownBotz";
}
