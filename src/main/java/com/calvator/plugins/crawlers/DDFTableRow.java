/*
 * One DDF table row: the DDF, its version as a Double and, optionally, a localized status label.
 */
package com.calvator.plugins.crawlers;

import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledDDF;

//defines a row in DDF Table model
class DDFTableRow {

	public static final int STATUS_NEW = 0x00;
	public static final int STATUS_INSTALLED = 0x01;
	public static final int STATUS_UPDATED = 0x02;

	public NbCrawledDDF ddf;
	public Double version;
	public String status;

	public DDFTableRow(NbCrawledDDF ddf) {
		this.ddf = ddf;
		version = new Double(ddf.getVersion());
	}

	public DDFTableRow(NbCrawledDDF ddf, int status) {
		this.ddf = ddf;
		version = new Double(ddf.getVersion());

		// Status codes other than the three constants leave status null, as does the one-argument
		// constructor.
		switch (status) {
			case STATUS_NEW:{ this.status = NLS.getString("config.crawlers.ddf.new");break;}
			case STATUS_INSTALLED:{ this.status = NLS.getString("config.crawlers.ddf.installed");break;}
			case STATUS_UPDATED:{ this.status = NLS.getString("config.crawlers.ddf.updated");break; }
		}
	}
}
