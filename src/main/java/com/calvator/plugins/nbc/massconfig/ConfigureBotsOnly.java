package com.calvator.plugins.nbc.massconfig;

/**
 * Marker interface for panels in MassConfig that should be configurable only for bots.
 */
public interface ConfigureBotsOnly {
}
