package com.calvator.upgrades.gui;

import java.io.File;

/**
 * This provides notification to the UI when the system is ready to perform the upgrade.
 */
public interface DownloadListener {
    /**
     * Called when a download request has completed.
     * -or-
     * Called when a systems upgrade status has been updated
     * @param files is the list of downloaded files
     */
    public void downloadComplete(File [] files);
    
    /**
     * Called when a file download or UpgradeInfo request has failed
     */
    public void downloadAborted(String title, String errorMessage);
}
