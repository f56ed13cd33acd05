/*
 * Configures voltage sensors by passing nbVoltageSensor, a localized type label and true to the
 * sensor settings base, and returns nbc.config.volt as its panel key.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class MassConfigVoltageSettingsPanel extends MassConfigSensorSettingsPanel {

    public MassConfigVoltageSettingsPanel(Frame parent) {
        super(parent, "nbVoltageSensor", NLS
                .getString("plugin.massconfig.voltageType"), true);
    }
    public String getPanelKey() {
        return "nbc.config.volt";
    }
}
