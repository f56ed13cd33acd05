/*
 * Same columns as DDFTableModel (name, version and an optional status), but it reads
 * ScanDDFTableRow objects and shows their name field.
 */
package com.calvator.plugins.crawlers;

import com.calvator.nls.NLS;
import com.calvator.widgets.NBTableModel;

class ScanDDFTableModel extends NBTableModel {
	public ScanDDFTableModel(boolean showStatus) {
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
		ScanDDFTableRow value = (ScanDDFTableRow)get(row);

		switch (col) {
		case 0: return value.name;
		case 1: return value.version;
		// Reached only when the model was built with showStatus, since otherwise there is no third
		// column.
		case 2: return value.status;
		default: return null;
		}
	}
}
