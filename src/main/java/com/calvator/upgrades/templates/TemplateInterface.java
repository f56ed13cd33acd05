package com.calvator.upgrades.templates;

import com.calvator.upgrades.InstallInfo;

import java.util.Vector;

/**
 * This interface lists the essential templates that should be included for
 * implementation with upgrades, package installation, package uninstallation,
 * and file installation.
 */
public interface TemplateInterface {
    
    /**
     * Each method returns an untyped Vector of steps in the order they are to run; an
     * implementation may return null when it has no sequence for that action.
     */
    public Vector upgradeSteps(final InstallInfo info);
    
    public Vector installApplicationSteps(final InstallInfo info);
    
    public Vector unInstallApplicationSteps(final InstallInfo info);
    
    public Vector installFileSteps(final InstallInfo info);
}
