/*
 * Voltage-threshold panel on the sensor threshold base for the nbVoltageSensor type, with its
 * dialog title read once into a static field and the same nbc.config.volt key as the voltage
 * settings panel.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigVoltageThreshPanel extends
        MassConfigSensorThreshPanel {

    private static final String title = NLS.getString("plugin.massconfig.voltThresh");

    public MassConfigVoltageThreshPanel(Frame parent) {
        super(parent, "nbVoltageSensor", NLS
                .getString("plugin.massconfig.voltType"));
    }

    @Override
    public String getDialogTitle() {
        return title;
    }

    public String getPanelKey() {
        return "nbc.config.volt";
    }

    /**
     * The mode is ignored, so calling this with any value leaves the panel as it was.
     */
    @Override
    public void setPostOnlyMode(boolean mode) {
        
    }

}
