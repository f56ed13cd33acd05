/*
 * Shows a table of enclosure sensors and a spinner so the user can set one adjust offset for every
 * selected sensor, then writes that offset back. The constructor builds the controls and calls
 * init, which stores the sensors, converts their adjust values for sensors whose units need
 * conversion, adds or refreshes table rows, selects the first row and calls updateOnSelection.
 * Each selection change runs updateOnSelection again, which resets the spinner range, step, number
 * format and unit label from the first selected sensor and rejects selections that mix sensor
 * kinds. write builds a SensorWriteRequester from the spinner value, and the load callback
 * handleSetRequest runs init again with freshly read sensors.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.av.ConfigureEnclosureSensorsAction;
import com.calvator.request.SensorWriteRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.BorderUtils;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.text.NumberFormat;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.text.NumberFormatter;

import printf.FormatStringBuffer;

/**
 * Edit panel for "adjust" value of an NbSensor using units-sensitive conversion.
 *
 */

public class SensorsEditPanel extends VariableEditPanel
{
    private static final long serialVersionUID = 1L;
    
    private NBSortedTable _table; // lists sensors
    private NBSortedTableModel _model; // sensor list model
    /**
     * Stays null until init receives non-empty sensor and enclosure arrays.
     */
    private NbSensor _sensor; // first sensor in _sensors[]
    /**
     * Set by init, which overwrites each element's adjust value with its converted value;
     * getWriteRequester builds a request only while this is non-null.
     */
    private NbSensor[] _sensors; // sensors selected for change
    /**
     * Searched by init to pair each sensor with the enclosure whose id matches the sensor's
     * enclosure id.
     */
    private NbEnclosure[] _enclosures; // enclosures to display

    private NBTextField _label;
    private NBSpinner _adjust;
    /**
     * When set, help uses its id in the help tag instead of the fixed ".owl" suffix.
     */
    private NbEncFolder _folder;
    /**
     * Both labels are rewritten by updateOnSelection from the units and range of the first
     * selected sensor.
     */
    private JLabel _unitLabel;
    private JLabel _rangeLabel;

    /**
     * Maximum number of characters the read-only label field accepts.
     */
    private static int MAX_LABEL_SIZE = 64;

    public SensorsEditPanel(Host host, NbEnclosure[] enclosures, NbSensor[] sensors)
    {
        super(host, NLS.tr("config.sensor.edit.adjust.title"),
              NLS.tr("config.sensor.edit.adjust"), null /*help*/);

	NbUnits units = null;
        // create text fields and other controls
        _label = NBTextField.createMaxLengthTextField(MAX_LABEL_SIZE);
        // The label only shows the first sensor's label, and it is widened to 32 columns when its
        // text is shorter than 32 characters.
        _label.setEditable(false);
        if (_label.getText().length() < 32) _label.setColumns(32);
        FormPanel pane = new FormPanel();

	// get default value
        NumberType value = new DoubleType(0.0);
	DataType v = null;

	// fence values
        NumberType min = new DoubleType(-3.0);
        NumberType max = new DoubleType(3.0);
	NumberType inc = new DoubleType(0.1);

	// The table is always created, so sensors delivered later by the load callback can be shown.
	{
	    // The sorted model wraps a SensorTableModel whose rows are TableRow objects, which
	    // updateOnSelection and getWriteRequester cast back from selected rows.
	    _model = new NBSortedTableModel(new SensorTableModel());
	    _table = new NBSortedTable(_model);
	    // Sample strings set the preferred widths of the pod, sensor and adjust columns to about
	    // 24, 21 and 11 characters.
	    String widths[] = {
		"012345678901234567890123",
		"012345678901234567890",
		"01234567890"
	    };
	    _table.setColumnPreferredWidthsByString(widths);
	}


        _adjust = new NBSpinner(value.doubleValue(), min.doubleValue(),
                max.doubleValue(), inc.doubleValue());
        Box box = Box.createHorizontalBox();
        box.add(_adjust); // numeric entry
        box.add(Box.createHorizontalStrut(3));
	_unitLabel = new JLabel();
	box.add(_unitLabel); // unit label
        box.add(new JLabel(" - ")); // separator
	// The range text comes from the localized "config.thresh.range" pattern filled with the min
	// and max strings.
	_rangeLabel = new JLabel(NLS.getString("config.thresh.range", min.getStringValue(), max.getStringValue()));
        box.add(_rangeLabel); // value range

        pane.addRow(NLS.getString("config.sensor.adjust"), box); // field label and controls
        // _table
        FormPanel pane1 = new FormPanel();
        pane1.setBorder(BorderUtils.createTitledBorder(NLS.getString("config.sensor.adjust.list")));
        pane1.addRow(new JScrollPane(_table), true);
        pane.addRow(pane1, true);

        // final assembly
        add(pane);

        setShowApplyButton(true);

        // add controls and read in current values
        units = init(enclosures, sensors);

        // handle events
        EventInitializer.addEventListeners(this);
    }

    /**
     * @return spinner number formatter to update when units change
     */
    private NumberFormatter getSpinnerNumberFormatter()
    {
	// The casts require the spinner's editor to be a JSpinner.DefaultEditor whose text field holds
	// a NumberFormatter; anything else throws ClassCastException.
	JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)_adjust.getEditor();
	JFormattedTextField field = editor.getTextField();
	NumberFormatter formatter = (NumberFormatter)field.getFormatter();
	return formatter;
    }
    public NbSensor getSensor() {
        return _sensor;
    }

    public NbSensor[] getSensors() {
        return _sensors;
    }

    public void setEncFolder(NbEncFolder folder) {
        _folder = folder;
    }

    /**
     * Default help method. Looks for a help tag based on the class name of the instance.
     */
    public void help()
    {
        // With a folder the tag is the class name plus '.' plus the folder id; without one it
        // becomes "com.calvator.plugins.config.SensorsEditPanel.owl".
        if (_folder != null) {
            HelpLauncher.showHelp(getClass().getName()+'.'+_folder.getId());
        } else {
            String helpItem = getClass().getName();
            HelpLauncher.showHelp(helpItem + ".owl");
        }
    }

    /**
     * Handle clicks on the table and update controls
     */
    private void _table_nbTableEvent(NBTable.Event ev) {
	int type = ev.getType();
	// Only select and deselect events refresh the controls; every other table event is ignored.
	if (type != NBTable.Event.SELECT && type != NBTable.Event.NOSELECT) {
	    return;
	}

	updateOnSelection();
    }

    private void updateOnSelection() {
	int[] rows = _table.getSelectedRows();
	if (rows == null) {
	    return;
	}

	NbSensor[] modified = new NbSensor[rows.length];
	for (int i = 0; i < rows.length; i++) {
	    NbSensor sensor = ((TableRow)_model.get(rows[i])).getSensor();

	    modified[i] = sensor;
	}

	// An empty selection leaves the spinner and labels as they were.
	if (modified.length <= 0) {
	    return;
	}

	// The first selected sensor's units drive the range, format and label for the whole selection.
	NbUnits units = modified[0].getUnits(NbUnits.getCache());
	NumberType min = new DoubleType(-3.0);
	NumberType max = new DoubleType(3.0);
	NumberType inc = new DoubleType(0.1);
	NumberType value = (NumberType)modified[0].getAdjust();

	// Only the range ends are converted here; the adjust value was already converted and stored on
	// the sensor by init, and the alternate units supply the displayed label.
	if (units.needsConversion()) {
	    max = convert(units, max, true);
	    min = convert(units, min, true);
	    units = units.getAlternateUnits(NbUnits.getCache());
	}
	// Units with this id use an integer range of -5 to 5 in steps of 1 instead of the double
	// range.
	if (units.getId().equals("nbUnits_PctRH")) {
	    min = new Int32Type(-5);
	    max = new Int32Type(5);
	    inc = new Int32Type(1);
	}

	// adjust text box' number formatting
	NumberFormatter formatter = getSpinnerNumberFormatter();
	FormatStringBuffer fsb = new FormatStringBuffer(modified[0].getPrintfFormat());
	NumberFormat numFormat = fsb.getNumberFormat();
	numFormat.setGroupingUsed(true);
	// Widens the fraction digits when the step needs more: the loop counts multiplications by 10
	// until the step reaches 1, so 0.01 gives 2 and raises a one-digit format to two, while a step
	// of 1 gives 0 and changes nothing; the zero check keeps the loop from spinning forever.
	int digits = numFormat.getMaximumFractionDigits();
	if (digits > 0) {
	    int count = 0;
	    double tmp = inc.doubleValue();
	    if (tmp != 0) {
		while(tmp < 1) {
		    tmp *= 10;
		    count++;
		}
	    }
	    if (count > digits) {
		numFormat.setMaximumFractionDigits(count);
	    }
	}
	formatter.setFormat(numFormat);

	_unitLabel.setText(units.getShortLabel());
	_rangeLabel.setText(NLS.getString("config.thresh.range", min.getStringValue(), max.getStringValue()));
	if (units.getId().equals("nbUnits_PctRH")) {
	    // Clamps the current value into the range, so 7 with a range of -5 to 5 becomes 5;
	    // intValue drops any fraction first.
	    int int_value = value.intValue();

	    if (int_value > max.intValue()) {
		int_value = max.intValue();
	    } else if (int_value < min.intValue()) {
		int_value = min.intValue();
	    } else {
		int_value = value.intValue();
	    }

	    // A new spinner model is installed on each selection, so the spinner returns Integer
	    // values in this branch and Double values in the other, which getWriteRequester relies on.
	    NBSpinnerNumberModel spinnermodel =
		new NBSpinnerNumberModel(int_value, min.intValue(),
					 max.intValue(), inc.intValue());
	    _adjust.setModel(spinnermodel);
	    ((JSpinner.DefaultEditor)_adjust.getEditor()).getTextField().setColumns(8);
	} else {

	    double double_value = value.doubleValue();

	    if (double_value > max.doubleValue()) {
		double_value = max.doubleValue();
	    } else if (double_value < min.doubleValue()) {
		double_value = min.doubleValue();
	    } else {
		double_value = value.doubleValue();
	    }

	    NBSpinnerNumberModel spinnermodel =
		new NBSpinnerNumberModel(double_value, min.doubleValue(),
					 max.doubleValue(), inc.doubleValue());
	    _adjust.setModel(spinnermodel);
	    ((JSpinner.DefaultEditor)_adjust.getEditor()).getTextField().setColumns(8);
	}

	// The kind is read from the class path of the first selected sensor: if it names a temperature
	// sensor every selected sensor must too, otherwise every one, the first included, must be a
	// humidity sensor.
	boolean tempsensor = false;
	if (modified[0].getClassPath().indexOf("nbTempSensor") != -1) {
	    tempsensor = true;
	}

	boolean mismatch = false;
	for (int i = 0; i < rows.length; i++) {
	    if (tempsensor) {
		if (modified[i].getClassPath().indexOf("nbTempSensor") == -1) {
		    mismatch = true;
		}
	    } else {
		if (modified[i].getClassPath().indexOf("nbHumidSensor") == -1) {
		    mismatch = true;
		}
	    }
	    // A mismatch shows an error and clears the selection, so verify then fails until a
	    // consistent selection is made.
	    if (mismatch) {
		AlertDialog.error(this, NLS.getString("config.sensor.adjust.list"),
				  NLS.getString("config.sensor.adjust.error"));
		_table.clearSelection();
		return;
	    }
	}
    }

    /**
     * Passes only when at least one table row is selected.
     */
    public boolean verify() {
	int[] rows = _table.getSelectedRows();
	if (rows != null && rows.length > 0) {
	    return true;
	}
	return false;
    }

    public void setOk(boolean isok) {
	super.setOk(isok);
    }

    public boolean isOk() {
	return super.isOk();
    }

    /**
     * With no requester, for example when nothing is selected, the panel closes with a true result
     * instead of sending a write.
     */
    public void write() {
        VariableWriteRequester req = getWriteRequester();
        if (req != null) {
	    runRequest(req);
        } else {
            fireCloseEvent(true);
        }
    }

    /**
     * @return units of the first sensor, or null
     */
    public NbUnits init(NbEnclosure[] enclosures, NbSensor[] sensors) {
	NbUnits units = null;

	// Null or empty input returns null and leaves the panel's state as it was.
	if (sensors == null || sensors.length <= 0) {
	    return units;
	}

	if (enclosures == null || enclosures.length <= 0) {
	    return units;
	}

	_table.getSelectedRows();

        _sensor = sensors[0];
	_sensors = sensors;
	_enclosures = enclosures;

        if (_sensor != null)
        {
            _label.setText(_sensor.getLabel());
	    units = _sensor.getUnits(NbUnits.getCache());
        }

        // get default value
        NumberType value = new DoubleType(0.0);
	DataType v = null;

	// Each sensor whose units need conversion gets its adjust value converted and stored back; a
	// missing or non-DoubleType adjust value is treated as 0.0 first.
	for (int i = 0; i < _sensors.length; i++) {
            // convert value to selected unit
	    NbUnits local_units = _sensors[i].getUnits(NbUnits.getCache());
	    if (local_units != null) {
		if (local_units.needsConversion()) {
		    v = _sensors[i].getAdjust();
		    if (v != null && v instanceof DoubleType) {
			value = (DoubleType)v;
		    } else {
			value = new DoubleType(0.0);
		    }
		    value = convert(local_units, value, true);
		    _sensors[i].setAdjust(value);
		}
	    }
	    
	    // enc stays null when no enclosure id matches, and the row's pod column then shows
	    // nothing.
	    NbEnclosure enc = null;
	    for (int j = 0; j < _enclosures.length; j++) {
		if (_sensors[i].getEnclosureId().equals(_enclosures[j].getId())) {
		    enc = _enclosures[j];
		    break;
		}
	    }
	    TableRow newrow = new TableRow(enc, _sensors[i]);

	    // A sensor already in the table, matched by id, only has its adjust value refreshed, so a
	    // reload through handleSetRequest adds no duplicate rows.
	    boolean found = false;
	    for (int j = 0; j < _model.getRowCount(); j++) {
		TableRow row = (TableRow)_model.get(j);
		if (row.getSensor().getId().equals(_sensors[i].getId())) {
		    row.getSensor().setAdjust(_sensors[i].getAdjust());
		    found = true;
		    break;
		}
	    }

	    if (!found) {
		// if we found it in the original list, don't add it again
		enc = newrow.getEnclosure();
		boolean include_sensor = true;

		// skip enclosures whose model is AP9520
		if (enc != null) {
		    StructType s = enc.getProductData();
		    if (s != null) {
			String str = s.getStringValue("model");
			if (str != null) {
			    if (str.indexOf("AP9520") != -1) {
				include_sensor = false;
			    }
			}
		    }
		}

		if (include_sensor) {
		    _model.add(newrow);
		}
	    }
	}

        // select the first row
        _table.getSelectionModel().setSelectionInterval(0, 0);
	updateOnSelection();

	// These are the first sensor's own units, not the alternate units used for display.
	return units;
    }

    public VariableSetRequester getLoadRequester()
    {
        return new ConfigureEnclosureSensorsAction.NumSensorRequester(getHost());
    }
    
    public VariableWriteRequester getWriteRequester()
    {
	// _sensors only gates the request; the sensors written are taken from the current table
	// selection.
	return getWriteRequester(getHost(), _sensors);
    }

    public SensorWriteRequester getWriteRequester(Host host, NbSensor[] sensors)
    {
        SensorWriteRequester req = null;
        if (_adjust != null && _sensors != null)
        {
	    // The value is an Integer under the integer spinner model and a Double otherwise; any
	    // other type would fail the cast.
	    Object o = _adjust.getValue();
	    DoubleType d = null;
	    if (o instanceof Integer) {
		d = new DoubleType(((Integer)o).doubleValue());
	    } else {
		d = new DoubleType(((Double)o).doubleValue());
	    }

	    int[] rows = _table.getSelectedRows();
	    // Only the "nbAdjust" slot is written for each sensor.
	    String slots[] = {"nbAdjust"};
            if (rows != null && rows.length > 0)
            {
                NbSensor[] modified = new NbSensor[rows.length];
                for (int i = 0; i < rows.length; i++) {
		    NbSensor sensor = ((TableRow)_model.get(rows[i])).getSensor();
                    // The first selected sensor decides whether to convert, and the single
                    // converted value is then applied to every selected sensor.
                    if (i == 0) {
                        NbUnits units = sensor.getUnits(NbUnits.getCache());
                        if (units != null && units.needsConversion()) {
			    // convert value using the alternate units
			    units = units.getAlternateUnits(NbUnits.getCache());
                            // Converts with the alternate units' convert and the same true flag
                            // that init used with the sensor's own units.
                            d = (DoubleType)convert(units, d, true);
                        }
                    }
                    // setAdjust is applied to a clone rather than to the sensor object shown in
                    // the table.
                    sensor = (NbSensor)sensor.clone();
		    sensor.setAdjust(d);
                    modified[i] = sensor;
		}

		req = new SensorWriteRequester(host, modified, slots);
            }
        }
	return req;
    }

    private NumberType convert(NbUnits units, NumberType num, boolean type)
    {
	// Always returns a DoubleType, even for Int32Type input, passing the direction flag straight
	// to the units' convert.
	num = new DoubleType(units.convert(num.doubleValue(), type));
	return num;
    }

    /**
     * @param floor if true gets floor, if false gets ceiling
     */
    private NumberType round(NumberType num, boolean floor)
    {
	// Only DoubleType values are floored or ceiled; other number types are returned unchanged.
	if (num instanceof DoubleType)
	    num = new DoubleType(new Double(
		       floor ? Math.floor(num.doubleValue()) : Math.ceil(num.doubleValue())).doubleValue());
	return num;
    }

    /**
     * Handle callback from loading _enclosures.
     */
    protected void handleSetRequest(VariableSetRequester setReq)
    {
	// The cast requires the request to come from getLoadRequester's NumSensorRequester.
	ConfigureEnclosureSensorsAction.NumSensorRequester req = (ConfigureEnclosureSensorsAction.NumSensorRequester)setReq;

	NbSensor[] sensors = (NbSensor[])req.getVariableArray(NbSensor.class);
	NbEnclosure[] enclosures = (NbEnclosure[])req.getVariableArray(NbEnclosure.class);

	// Running init again refreshes adjust values of rows already listed and adds only new sensors.
	init(enclosures, sensors);

        fireLoadEvent(true);
    }

    protected void handleWriteRequest(VariableWriteRequester setReq)
    {
        boolean ok = isOk();
        
        if (!ok)
        {
            // After a write that did not end ok, the panel reloads so it shows the values read
            // back from the device.
            load();
        }
    }

    public void handleSetRequest(NbSensor sensor, List userList) {
    }

    /**
     * Type to hold a row in the _table
     */
    public static class TableRow
    {
        public NbEnclosure _enc;
        public NbSensor _sensor;

        public TableRow(NbEnclosure enc, NbSensor sensor)
        {
            _enc = enc;
            _sensor = sensor;
        }

        public String getPod() {
	    // Gives null unless both the enclosure and the sensor are set.
	    if (_enc != null && _sensor != null) {
		return _enc.getDisplayLabel();
	    }
	    return null;
	}
        public String getLabel()
        {
	    if (_sensor != null) {
		return _sensor.getDisplayLabel();
	    }
	    return null;
        }
        public NbEnclosure getEnclosure()
        {
            return _enc;
        }

        public String getAdjust()
        {
	    // Cuts the adjust string after one fractional digit without rounding, so "1.99" shows as
	    // "1.9"; values without a point are left whole.
	    String value = _sensor.getAdjust().getStringValue();
	    int index = value.indexOf(".");
	    if (index != -1) {
		value = value.substring(0, index) + value.substring(index, index+2);
	    }
            return value;
        }

	public NbSensor getSensor()
	{
	    return _sensor;
	}

    }

    private static class SensorTableModel extends NBTableModel
    {
        private static final long serialVersionUID = 1L;
        public SensorTableModel()
        {
            super(new String[] {NLS.getString("config.owl.podLabel"),
                                NLS.getString("config.thresh.sensorLabel"),
                                NLS.getString("config.sensor.adjustlabel"),
				});
        }

        /**
         * Columns 0, 1 and 2 map to pod, sensor label and adjust; any other column gives null.
         */
        public Object getValueAt(int row, int col) {
            TableRow value = (TableRow)get(row);
            switch(col){
                case 0: return value.getPod();
                case 1: return value.getLabel();
                case 2: return value.getAdjust();
            }
            return null;
        }
    }

    /**
     * Like TableRow, but the pod and label getters return an empty string instead of null, and
     * toString gives the label.
     */
    public static class SensorTableRow {
        NbSensor _sensor    = null;
        NbEnclosure _enc   = null;
        
        public SensorTableRow(NbEnclosure enc, NbSensor sensor) {
            _enc   = enc;
            _sensor = sensor;
        }
        public String getPod() {
            StringBuffer sb = new StringBuffer();
            if (_enc != null)
                sb.append(_enc.getDisplayLabel());
            return sb.toString();
        }

        public String getLabel() {
            StringBuffer sb = new StringBuffer();
            if (_sensor != null)
                sb.append(_sensor.getDisplayLabel());
            return sb.toString();
        }
        
        public String toString() {
            return getLabel();
        }
        public String getId() {
            // Requires a non-null sensor, unlike the other getters.
            return _sensor.getId();
        }
        public NbSensor getSensor() {
            return _sensor;
        }
    } // SensorTableRow
}
