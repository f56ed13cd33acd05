/*
 * Sets up the shared crawlers panel with the localized crawlers title, the key nbc.config.crawlers
 * and a false flag.
 */
package com.calvator.plugins.config;

import com.calvator.nls.NLS;

import java.awt.Frame;

public class DeviceCrawlersConfigPanel extends CrawlersConfigPanel {
    public DeviceCrawlersConfigPanel(Frame parent) {
        super(parent, NLS.getString("plugin.massconfig.crawlers"),
                "nbc.config.crawlers", false);
    }
}
