/*
 * Shows a crawled DDF's custom OIDs as a sorted two-column table of OID and description, with add,
 * edit and remove. Data arrives through the panel's own load requester (handleSetRequest) or
 * through a finished CrawlersRequester passed to load. Both store the DDF and call buildPanel,
 * which creates the table once and refills it from the DDF's value lines. When _doUpdate is true,
 * changes are written to the unit and the table is reloaded. Otherwise edits change only the held
 * DDF and the table is rebuilt locally.
 */
package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCrawledDDF;
import com.calvator.parser.variable.Variable;
import com.calvator.request.CrawlersDDFListRequester;
import com.calvator.request.CrawlersDDFWriteRequester;
import com.calvator.request.CrawlersRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;

import javax.swing.ListSelectionModel;

public class CustomOIDTablePanel extends VariableTablePanel {

	/**
	 * DDF whose value lines fill the table; it is null until a load has finished, and removals and
	 * offline edits change it in place.
	 */
	private NbCrawledDDF _customDDF;
	/**
	 * True sends add, edit and remove to the unit; false keeps every change in _customDDF only.
	 */
	private boolean _doUpdate;

	public CustomOIDTablePanel(Host host) {
		this(host, true);
	}

	public CustomOIDTablePanel(Host host, boolean doUpdate) {
		super(host, NLS.getString("config.crawlers.oid.title"),
		      NLS.getString("config.crawlers.oid.help"),
		      "/com/calvator/plugins/config/images/crawlers.png");
		_doUpdate = doUpdate;
	}

	public VariableSetRequester getLoadRequester() {
		return new CrawlersDDFListRequester(getHost());
	}

	protected void handleSetRequest(VariableSetRequester setReq) {
		CrawlersDDFListRequester req = (CrawlersDDFListRequester)setReq;
		_customDDF = req.getCustomDDF();
		buildPanel();
	}

	/**
	 * call load with a completed CrawlersRequester
	 */
	public void load(CrawlersRequester req) {
		_customDDF = req.getCustomDDF();
		buildPanel();
	}

	private void buildPanel() {
		//only build once
		if (getModel()==null) {
			buildTablePanel(new OIDTableModel(), 7, null);
			// The OID column gets 40% of the width and the description 60%; multiple selection
			// lets doRemove act on several rows at once.
			getTable().setColumnWidthPercentages(new float[]{.4f, .6f});
			getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		loadTable();
	}

	private void loadTable() {
		NBSortedTableModel model = getModel();
		String [] values = _customDDF.getValues();

		// Sorting is off while the model is cleared and refilled, then the whole model is sorted
		// once before the load event fires.
		model.setAutoSort(false);
		model.clear();

		for (int i=0; i<values.length; i++) {
			addToModel(model, values[i]);
		}
		model.setAutoSort(true);
		model.sort();
		fireLoadEvent(true);
	}

	protected void handleWriteRequest(VariableWriteRequester req) {
		// After a write, such as the one doRemove sends, load() runs again so the table is
		// refilled from the unit.
		load();
	}

	private void addToModel(NBSortedTableModel model, String line) {
		//ignore all lines that do not start with static:
		if (!line.startsWith("static:")) {
			return;
		}

		String oid = "";
		String desc = "";

		//remove "static"
		int beg = "static::::".length();
		// Only lines with "static" and four colons are used: the OID runs from index 10 to the
		// next colon, and seven more characters are skipped to reach the description. Example:
		// "static::::1.2:::::::Temp:" gives OID "1.2" (indexes 10 to 13), then beg = 10+3+7 = 20
		// and the description is "Temp". If no colon follows index 10, no row is added; a missing
		// description leaves it empty.
		int end = line.indexOf(':', beg);
		if (beg != -1 && end != -1) {
			oid = line.substring(beg, end);

			//remove OID
			beg += oid.length()+":::::::".length();
			end = line.indexOf(':', beg);
			if (beg != -1 && end != -1) {
				desc = line.substring(beg, end);
			}

			model.add(new TableRow(oid, desc));
		}

	}

	//########### VariableTablePanel methods ###########

	protected boolean isEditable(Object obj) {
		//allow multiple removes, but only one edit
		return getTable().getSelectedRowCount()==1;
	}

	protected void doAdd() {
		// Add reuses the edit dialog with no OID and no description.
		doEdit(null, null);
	}

	protected void doEdit(int row, Object selected) {
		TableRow value = (TableRow)selected;
		doEdit(value.oid, value.desc);
	}

	protected void doRemove(int row, Object selected) {
		//confirm remove request
		int rc = AlertDialog.remove(this, NLS.getString("config.crawlers.oid.remove.msg"));
		if (rc == AlertDialog.YES_OPTION) {
			//remove elements of selected rows
			int [] rows = getTable().getSelectedRows();
			// Every selected row's OID is removed from the DDF before a single write or a single
			// table rebuild.
			for (int i=0; i<rows.length; i++) {
				TableRow value = (TableRow)getModel().get(rows[i]);
				_customDDF.removeOID(value.oid);
			}
			if (_doUpdate) {
				//send update to unit
				CrawlersDDFWriteRequester req = new CrawlersDDFWriteRequester(getHost());
				req.add(_customDDF);
				runRequest(req);
			}
			else {
				loadTable();
			}
		}
	}

	private void doEdit(String oid, String desc) {
		// The dialog is told _doUpdate; after OK the online path only reloads, while the offline
		// path adds the entered OID and description to the DDF itself.
		CustomOIDEditPanel panel = new CustomOIDEditPanel(getHost(), _customDDF,
		                                                  oid, desc);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this),
		                                                   panel, _doUpdate);
		dialog.setVisible(true);
		if (dialog.isOk()) {
			if (_doUpdate) {
				load();
			}
			else {
				_customDDF.add(panel.getOid(), panel.getDesc());
				loadTable();
			}
		}
	}

	//######################### OIDTableModel stuff ###############################

	private static class TableRow {
		public String oid;
		public String desc;

		public TableRow(String oid, String desc) {
			this.oid = oid;
			this.desc = desc;
		}

		public String toString() { return oid; }
	}

	private static  class OIDTableModel extends NBTableModel {
		public OIDTableModel() {
			super (new String [] {NLS.getString("config.crawlers.oid"),
			                      NLS.getString("config.crawlers.oid.desc")});
		}

		public Object getValueAt(int row, int col) {
			TableRow value = (TableRow)get(row);
			switch (col) {
			case 0: return value.oid;
			case 1: return value.desc;
			}
			return null;
		}
	}

	/**
	 * Returns the DDF as last loaded and changed here, or null before any load.
	 */
	public Variable getDDF() {
		return _customDDF;
	}
}
