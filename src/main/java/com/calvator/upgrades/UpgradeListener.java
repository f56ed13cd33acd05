package com.calvator.upgrades;

/**
 * Told how an upgrade, install or uninstall run by the {@link UpgradeSystem} proceeds.
 */
public interface UpgradeListener
{
    /**
     * @param percent the share of the steps done, or -200 while the device restarts and the
     *        progress is not known.
     */
    void upgradeProgressSoFar(InstallInfo info, int percent);

    /** A step failed, with the reason. */
    void upgradeErrored(InstallInfo info, String message);

    /** The upgrade stopped after a step failed. */
    void upgradeAborted(InstallInfo info);

    /** Every step succeeded. */
    void upgradeComplete(InstallInfo info);

    /** The upgrade stopped on an unexpected exception. */
    void upgradeErroredFinal(InstallInfo info, String message);
}
