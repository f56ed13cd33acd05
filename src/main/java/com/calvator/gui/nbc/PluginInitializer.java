package com.calvator.gui.nbc;

/**
 * PluginInitializer is the interface used to add initialization
 * code to plugins.
 */
public interface PluginInitializer {

    /**
     * Add any plugin initialization here.
     */

    public void initPlugin();

}
