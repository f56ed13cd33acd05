/*
 * Reuses the crawlers panel with the localized scanner title and the key nbc.config.scanner.
 */
package com.calvator.plugins.config;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class DeviceScannerConfigPanel extends CrawlersConfigPanel {
    public DeviceScannerConfigPanel(Frame parent) {
        // Passes true where the crawlers variant passes false.
        super(parent, NLS.getString("plugin.massconfig.scanner"),
                                    "nbc.config.scanner", true);
    }

}
