/*
 * Reads software-upgrade settings from the struct value of a variable: architecture id, update
 * root, upgrade architecture version, label, patch extension and AV family. getUpdateRootHost
 * turns the update-root string into a Host through HostUtils, optionally resolving it, and returns
 * null rather than propagating any exception raised while doing so.
 */
package com.calvator.parser.variable;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.parser.datatype.NlsStringType;

public class NbSoftUpgradeCls extends Variable
{
    private static final String FIELD_ARCH = "arch";
    private static final String FIELD_UPDATE_ROOT = "updates_root";
    private static final String FIELD_UPGRADE_VER = "upgrade_arch_ver";
    private static final String FIELD_ARCH_LABEL = "upgrade_label";
    private static final String FIELD_PATCH_EXT = "patch_extension";
    private static final String FIELD_AV_FAMILY = "av_family";
    private static final String FIELD_BASE_PATCHES = "base_patches";

    public String getArchitectureId()
    {
        return getStruct().getStringValue(FIELD_ARCH);
    }

    public String getUpdateRoot()
    {
        return getStruct().getStringValue(FIELD_UPDATE_ROOT);
    }

    public Host getUpdateRootHost()
    {
        // Uses resolve = true, so callers wanting no resolution must call the overload with false.
        return getUpdateRootHost(true);
    }

    public Host getUpdateRootHost(boolean resolve)
    {
        Host host = null;

        // Every exception from building the Host is swallowed, so a null return is the only
        // failure signal and callers must check for it.
        try
        {
            host = HostUtils.createFromURL(getUpdateRoot(), resolve);
        }
        catch(Exception e)
        {
            // do nothing
        }

        return host;
    }

    public int getUpgradeArchVersion()
    {
        return getStruct().getInt(FIELD_UPGRADE_VER);
    }

    public String getUpgradeLabel()
    {
        // The label is stored as an NLS string, so the slot is cast to NlsStringType; an absent
        // slot gives null.
        NlsStringType nls = (NlsStringType) getStruct().get(FIELD_ARCH_LABEL);
        return (nls != null ? nls.getStringValue() : null);
    }

    public String getPatchExtension()
    {
        return getStruct().getStringValue(FIELD_PATCH_EXT);
    }

    public String getAVFamily()
    {
        return getStruct().getStringValue(FIELD_AV_FAMILY);
    }
}
