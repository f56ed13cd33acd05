package com.calvator.plugins.crawlers;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.XmlUtils;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableTablePanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.ListType;
import com.calvator.parser.variable.NbSNMPScanDDF;
import com.calvator.parser.variable.NbSensorSet;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.SNMPScanSensorMapInfo;
import com.calvator.parser.variable.Variable;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.request.CrawlersDDFListRequester;
import com.calvator.request.CrawlersDDFWriteRequester;
import com.calvator.request.CrawlersRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.SensorSetWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTableModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.xml.sax.SAXException;

/**
 * Table of scanner OIDs read from the user scan DDF. Edits and removals change the parsed ScanDDF
 * and write its XML back into the NbSNMPScanDDF, which is sent to the host only when _doUpdate is
 * set.
 */
public class ScannerOIDTablePanel extends VariableTablePanel {
	
	// data
	private List<SNMPScanSensorMapInfo> _sensorTypes; // List of sensor types
	private List<NbUnits> _units; // List of units
	private NbSNMPScanDDF _nbScanDDF;
	private ScanDDF _scanDDF;
	private NbSensor[] _sensors;
	private NbSensorSet[] _sensorSet;
	private boolean _doUpdate = true;
	
	public ScannerOIDTablePanel(Host host) {
		
		this(host, true);

	}
	
	// doUpdate: write changes to the host instead of only updating the local DDF
	public ScannerOIDTablePanel(Host host, boolean doUpdate) {
		super(host, NLS.getString("config.scanners.oid.title"),
			NLS.getString("config.scanners.oid.help"),
			"/com/calvator/plugins/config/images/crawlers.png");

		_doUpdate = doUpdate;
	}

	// requester used to load the panel
	public VariableSetRequester getLoadRequester() {
		
		return new CrawlersDDFListRequester(getHost(), true);
	}

	// handle the bulk-load set of variables requested
	protected void handleSetRequest(VariableSetRequester setReq) {
		
		CrawlersDDFListRequester req = (CrawlersDDFListRequester)setReq;
		
		_nbScanDDF = req.getUserScanDDF();
		_sensorTypes = req.getSNMPScanSensorMapInfo();
		_sensors = req.getSensors();
		_sensorSet = req.getSensorSet();
		_units = req.getUnits();
		
		buildPanel();
	}

	public void load(CrawlersRequester req) {
		_nbScanDDF = req.getUserScanDDF();
		_sensorTypes = req.getSNMPScanSensorMapInfo();
		_sensors = req.getSensors();
		_sensorSet = req.getSensorSet();
		_units = req.getUnits();		

		buildPanel();
	}

	// create the main panel (find widgets and/or manually create widgets)
	private void buildPanel() {
				
		if (getModel() == null) {
			
			// The model is built only once; later loads reuse it and only reload its rows.
			buildTablePanel(new OIDTableModel(), 7, null);
			// Four equal shares, one for each column declared by OIDTableModel.
			getTable().setColumnWidthPercentages(new float []{ 
				1f / 4f, 
				1f / 4f, 
				1f / 4f, 
				1f / 4f 
			});
			getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		
		loadTable();
	}
	
	/**
	 * Parses the XML of the current DDF into _scanDDF and refills the table from it.
	 */
	private void loadTable() {
		DDFScannerContentHandler handler = new DDFScannerContentHandler();
		try {
			XmlUtils.parse(_nbScanDDF.getXML(), handler);

			_scanDDF = handler.getScanDDF();

			NBSortedTableModel model = getModel();
			// Auto-sort is off while rows are added and one sort is done at the end, so the rows
			// are not re-sorted after each add.
			model.setAutoSort(false);
			model.clear();
			List<ScanOID> scanOIDs = _scanDDF.getScanOIDs();
			for (int i = 0; i < scanOIDs.size(); i++) {
				addRow(model, scanOIDs.get(i));
			}
			model.setAutoSort(true);
			model.sort();
			fireLoadEvent(true);
		}
		catch (IOException e) {
			// a DDF that can't be read leaves the table as it is
		} catch (SAXException e) {
			// a DDF that can't be parsed leaves the table as it is
		}
		
		NBSortedTableModel model = null;
		List<ScanOID> scanOIDs = null;
		handler = null;
	}
	
	// handle the variable write request sent when saving data
	protected void handleWriteRequest(VariableWriteRequester req) {

		load();
	}

	// add a sensor row to the table
	private void addRow(NBSortedTableModel model, ScanOID oid) {
		
		// The type and unit labels are looked up now, so _sensorTypes and _units must be loaded
		// before any row is added.
		model.add(new TableRow(oid, getTypeDisplay(oid.getType()), getUnitDisplay(oid.getUnits())));	
	}

	// return true if the object passed is editable
	protected boolean isEditable(Object obj) {
		
		// Editing works on one row only, so a multi-row selection leaves edit off.
		return (getTable().getSelectedRowCount() == 1);
	}
	
	// do the "add" action
	protected void doAdd() {
		
		// A null ScanOID makes the edit dialog create a new entry.
		doEdit(null);
	}

	// do the "edit" action on an object
	protected void doEdit(int row, Object selected) {
		
		TableRow value = (TableRow)selected;
		doEdit(value.scanOID);
	}

	// do the "remove" action on an object
	protected void doRemove(int row, Object selected) {
		
		int rc = AlertDialog.remove(this, NLS.getString("config.scanners.oid.remove.msg"));

		if (rc == AlertDialog.YES_OPTION) {
			int []rows = getTable().getSelectedRows();
			// More than ten selected rows are refused as a whole, and nothing is removed.
			if (rows.length > 10) {
				AlertDialog.error(this, NLS.getString("config.scanners.oid.remove.toomany"));
			}
			else {
				ArrayList<NbSensor> sensorids = new ArrayList<NbSensor>();
				for (int i = 0; i < rows.length; i++) {
					TableRow value = (TableRow)getModel().get(rows[i]);
					// Entries are removed by device id, so every entry sharing that id goes.
					_scanDDF.removeScanOID(value.scanOID.getDeviceId());
					// The XML is regenerated after each removal so the NbSNMPScanDDF always
					// matches _scanDDF.
					_nbScanDDF.setXML(_scanDDF.toXml());
					//See if there are any sensors to delete
					if (_sensors != null) {
						DeleteRequester req = new DeleteRequester(getHost());
						for (int j = 0; j < _sensors.length; j++) {
							Object o1 = value.scanOID.getLabel();
							Object o2 = (_sensors[j]).getLabel();
							// Sensors are matched to the removed entry by label only, and null
							// labels never match.
							if ((o1 != null) && (o2 != null) && ((value.scanOID).getLabel().equals(_sensors[j].getLabel()))) {
								req.add(_sensors[j]);
								sensorids.add(_sensors[j]);
							}
						}
						if (req.getDeleteVariables().size() > 0) {
							runRequest(req);
						}
					}
					//Delete references to deleted sensors from the sensor sets
					if (_sensorSet != null) {
						SensorSetWriteRequester req = new SensorSetWriteRequester(getHost());
						// sensorids builds up over the loop, so sensors from earlier rows are
						// checked again on later rows.
						for (int j = 0; j < sensorids.size(); j++) {
							for (int k = 0; k < _sensorSet.length; k++) {
								DataType list = _sensorSet[k].getValue();
								if (list != null) {	
									if (list.getType().equals("varid-list")) {
										ListType varidlist = (ListType)list;
										for (int m = 0; m < varidlist.size(); m++) {
											// Removing at m shifts the next id into m, so that id
											// is not checked on this pass.
											if (varidlist.getStringValue(m).equals(sensorids.get(j).getId())) {
												varidlist.remove(m);
												// The same sensor set can be added more than once if
												// several ids are removed from it.
												req.add(_sensorSet[k]);
											}
										}
									}
								}
							}
						}
						if (req.getUpdateVariables().size() > 0) {
							runRequest(req);
						}
						
					}
				}
				// With updates on, the write request's handler reloads the panel. Otherwise only
				// the local table is rebuilt.
				if (_doUpdate) {
					CrawlersDDFWriteRequester req = new CrawlersDDFWriteRequester(getHost());
					req.getVariableWrite().add(_nbScanDDF);
					runRequest(req);
				}
				else{
					loadTable();
				}
			}
		}
	}
	
	// perform the actual "edit" action on a sensor
	private void doEdit(ScanOID scanOID) {

		ScannerOIDEditPanel panel = new ScannerOIDEditPanel(getHost(), _nbScanDDF, _scanDDF, scanOID, _sensorTypes, _units);
		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), panel, _doUpdate);

		dialog.setVisible(true);
		
		if (dialog.isOk()) {
			// With updates on, the dialog has already written to the host, so the panel just
			// reloads.
			if (_doUpdate) {
				load();
			}
			else {
				ScanOID newScanOID = panel.getScanOID();
				// Remove then add gives replace-or-insert by device id.
				_scanDDF.removeScanOID(newScanOID.getDeviceId());
				_scanDDF.addScanOID(newScanOID);
				_nbScanDDF.setXML(_scanDDF.toXml());
				
				loadTable();
			}
		}
	}


	/**
	 * One table row, which keeps its ScanOID so edit and remove can reach the entry.
	 */
	private static class TableRow {
		public String type;
		public String unit;
		public String oid;
		public String desc;
		public String typeId;
		public String unitId;
		public ScanOID scanOID;
		public TableRow(ScanOID scanOID, String typeLabel, String unitLabel) {
			this.type = typeLabel;
			this.unit = unitLabel;
			this.oid = scanOID.getOID();
			this.desc = scanOID.getLabel();
			this.typeId = scanOID.getType();
			this.unitId = scanOID.getUnits();
			this.scanOID = scanOID;
		}
		public String toString() {
			return oid;
		}
	}

	// table model
	private static class OIDTableModel extends NBTableModel {
		public OIDTableModel() {
			super(new String[] {
				NLS.getString("config.scanners.oid.type"),
				NLS.getString("config.scanners.oid.unit"),
				NLS.getString("config.scanners.oid"),
				NLS.getString("config.scanners.oid.desc")
			});
		}
		public Object getValueAt(int row, int col) {
			TableRow value = (TableRow)get(row);
			switch (col) {
				case 0: return value.type;
				case 1: return value.unit;
				case 2: return value.oid;
				case 3: return value.desc;
			}
			return null;
		}
	}
	
	// Get the NBScanDDF that was modified.
	public Variable getDDF() {
		return _nbScanDDF;
	}
	
	// Lookup returns the string value based on the DDFunitId
	private String getUnitDisplay(String DDFUnitId) {
		
		String result = "";
		
		if (DDFUnitId != null) {
		
			//Iterate through the units, find a match and set the result and break out of the loop
			for (int i=0; i<_units.size(); i++) {
				
				if (DDFUnitId.equals(_units.get(i).getDDFUnitId())) {
					
					result = _units.get(i).getLabel();
					break;
				}
			}
		}
		
		return result;
	}
	
	// Lookup returns the string value for the sensor type
	private String getTypeDisplay(String type) {
		
		String result = "";
		
		//Iterate through the types, find a match and set the result and break out of the loop
		for (int i=0; i<_sensorTypes.size(); i++) {
		
			// type must not be null. Gives "" when no sensor type matches.
			if (type.equals(_sensorTypes.get(i).getType())) {
				
				result = _sensorTypes.get(i).getLabel();
				
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Drops the cached data so it can be freed once the panel is gone.
	 */
	public void dispose() {
		super.dispose();
		_sensorTypes = null;
		_units = null;
		_nbScanDDF = null;
		_scanDDF = null;
		_sensors = null;
		_sensorSet = null;
	}
}
