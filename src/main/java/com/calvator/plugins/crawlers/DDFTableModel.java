/*
 * Table model for DDF rows that shows name and version, plus a status column only when built with
 * showStatus.
 */
package com.calvator.plugins.crawlers;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBTableModel;

class DDFTableModel extends NBTableModel {
	public DDFTableModel(boolean showStatus) {
		super (showStatus ?
		       new String [] {
				NLS.getString("config.crawlers.ddf.name"),
				NLS.getString("config.crawlers.ddf.version"),
				NLS.getString("config.crawlers.ddf.status")
		} :
		new String [] {
				NLS.getString("config.crawlers.ddf.name"),
				NLS.getString("config.crawlers.ddf.version")
		});
	}

	public Object getValueAt(int row, int col) {
		DDFTableRow value = (DDFTableRow)get(row);
		switch (col) {
		// Column 2 is the row's status text, which is null for rows built without a status.
		case 0: return value.ddf.toString();
		case 1: return value.version;
		case 2: return value.status;
		default: return null;
		}
	}
}
