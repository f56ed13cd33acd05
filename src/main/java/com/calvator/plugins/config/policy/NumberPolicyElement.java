/*
 * Edits a numeric policy parameter with a spinner whose range, step and starting value come from
 * the sensor or from the parameter's attributes. setInitialValue works out the minimum, maximum
 * and increment, fills any gaps with defaults for the value's type, and moves the block or default
 * value into range. It converts the values to alternate units when the units require it and
 * configures the spinner model and formatter. reset restores the rounded initial value, addToPanel
 * shows the spinner with its units and range labels, and getValue converts and wraps the spinner
 * value. The public constructor builds the spinner; with false, the subclass must call useSpinner,
 * since every method assumes _spinner exists.
 */
package com.calvator.plugins.config.policy;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.text.NumberFormatter;

import printf.FormatStringBuffer;

class NumberPolicyElement extends PolicyElement {
	private Number _initialValue;
	/**
	 * Saved by setInitialValue so that reset rounds to the same precision; reset uses 0.1 if it is
	 * null.
	 */
	private Number _inc;
	private NBSpinner _spinner;
	private NbUnits _units;
	/**
	 * Set once setInitialValue has converted to alternate units; getValue then passes the spinner
	 * value through convert.
	 */
	private boolean _converted;
	/**
	 * Set only when a sensor printf format exists and the range comes from input; addToPanel then
	 * formats the range label with it.
	 */
	private String _printf;
	/**
	 * Set when no maximum was given and the type's largest value stands in; the range label is
	 * then left out.
	 */
	private boolean _isMaxNumber;

	//------------------------------------------------------------
	// NumberPolicyElement
	//------------------------------------------------------------

	public NumberPolicyElement(NbSensor sensor,
							   NbPolicyClass.Parameter classParm) {
		this(sensor, classParm, true);
	}

	protected NumberPolicyElement(NbSensor sensor,
								  NbPolicyClass.Parameter classParm,
								  boolean spinner) {
		super(sensor, classParm);
		if (spinner) {
			useSpinner();
		}
	}

	//------------------------------------------------------------
	// PolicyElement
	//------------------------------------------------------------

	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
		// Relies on useSpinner having installed an NBSpinnerNumberModel.
		NBSpinnerNumberModel model = (NBSpinnerNumberModel)_spinner.getModel();
		Box box = Box.createHorizontalBox();
		box.add(_spinner);
		box.add(Box.createHorizontalStrut(3));
		if (_units != null) {
			box.add(new JLabel(_units.getShortLabel()));
		}

		Number min = (Number)model.getMinimum();
		Number max = (Number)model.getMaximum();
		
		if(_printf != null) {      
			FormatStringBuffer fsb = new FormatStringBuffer(_printf);
			NumberFormat numFormat = fsb.getNumberFormat();
			// Turns on digit grouping in the range label, in the locale's style.
			numFormat.setGroupingUsed(true);

			String minValue = numFormat.format(min.doubleValue());
			String maxValue = numFormat.format(max.doubleValue());            
			// The range label appears only when a real maximum exists; the " - " separator appears
			// only when a units label comes before it.
			if (!_isMaxNumber) {
				if (_units != null) {
					box.add(new JLabel(" - "));
				}
				box.add(new JLabel(NLS.getString("config.thresh.range",
						minValue, maxValue)));
			}	    
		}else{
			// Add a label to show the range of allowed values:
			if (!_isMaxNumber) {
				if (_units != null) {
					box.add(new JLabel(" - "));
				}
				// Uses the editor's formatter, which setInitialValue may already have switched to
				// the printf format.
				String min_str = getSpinnerNumberFormatter().getFormat().format(min);
				String max_str = getSpinnerNumberFormatter().getFormat().format(max);
				box.add(new JLabel(NLS.getString("config.thresh.range", min_str, max_str)));
			}
		}

		pane.addRow(getLabel(), box);
	}

	public DataType getValue() {
		String type = getClassParameter().getType();
		// The spinner holds the value in the displayed units, which are the alternate units when
		// _converted is set.
		Number value = (Number)_spinner.getValue();
		getClassParameter();
		if (_converted && _units != null) {
			value = convert(value);
		}
		// "i32" and "i64" get integer types; any other type string, "double" included, gives a
		// DoubleType.
		if ("i32".equals(type)) {
			return new Int32Type(value.intValue());
		}
		else if ("i64".equals(type)) {
			return new Int64Type(value.longValue());
		}
		return new DoubleType(value.doubleValue());
	}

	public void reset() {
		Number inc = _inc;

		if(inc == null)
		{
			inc = new Double(0.1);
		}
		// Floors to the increment's decimal places, e.g. 2.37 with increment 0.1 becomes 2.3.
		_spinner.setValue(roundPrecision(_initialValue, inc, true));
	}

	public void setConverted(boolean converted) {
		_converted = converted;
	}

	public void setUnits(NbUnits units) {
		_units = units;
	}

	public NbUnits getUnits() {
		return _units;
	}

	public void setInitialValue(Map units, NbSensor sensor, NbPolicyBlock.Parameter blockParm) {

		// NOTE: all the initial values of the units
		// should be in the base (not alternate) units
		NbPolicyClass.Parameter classParm = getClassParameter();
		NumberType value = null;
		Number min = null;
		Number max = null;
		Number inc = null;
		NumberFormatter formatter = getSpinnerNumberFormatter();		

		/////////////////////////////
		// configure spinner range //
		/////////////////////////////

		if (classParm.getRangeFromInput() != null) {
			// get values from sensor if rangeFromInput is set
			NumberType minVal = (NumberType)sensor.get("nbMinVal");
			// Any attribute the sensor lacks leaves its bound null; the null is filled below.
			NumberType maxVal = (NumberType)sensor.get("nbMaxVal");
			NumberType valInc = (NumberType)sensor.get("nbValInc");
			value = (NumberType)classParm.getDefault();
			min = (minVal != null) ? minVal.getNumberValue() : null;
			max = (maxVal != null) ? maxVal.getNumberValue() : null;
			inc = (valInc != null) ? valInc.getNumberValue() : null;
			// The spinners do not accept values between 0 and the increment for a rate,
			// so the minimum is set to the increment, which is already in the target unit.
			if((classParm.getSubType() != null) && classParm.getSubType().equals("rate")
				&&(min != null) && (inc != null)) {
				min = inc; // localized value
			} 
			// Here the units come from the sensor; otherwise they are looked up in the map by the
			// parameter's units id.
			_units = sensor.getUnits(units);
		}
		else {
			// not getRangeFromInput: use minimum, maximum and increment attributes
			value = (NumberType)classParm.getDefault();
			min = classParm.getMinimum();
			max = classParm.getMaximum();
			inc = classParm.getValueIncrement();
			_units = (NbUnits)units.get(classParm.getUnitsId());
		}

		// if any null deal with it
		min = (min != null) ? min : getNumber(value, -1);
		// Missing bounds follow the default value's type, e.g. an Integer default gives min 0 and
		// increment 1, and a Double default gives min 0 and increment 0.1.
		inc = (inc != null) ? inc : getNumber(value, 0);
		_inc = inc;
		// A missing maximum becomes the type's largest value, e.g. Integer.MAX_VALUE.
		if (max == null) {
			_isMaxNumber = true;
			max = getNumber(value, 1);
		}

		if (blockParm != null) {
			// The block setting replaces the default value, but the bounds already worked out are
			// kept.
			value = (NumberType)blockParm.getSetting();
		}


		// Make sure the matching value works with the min/max allowed
		_initialValue = value.getNumberValue();

		// An out-of-range value moves to the bound it violates, e.g. min -10, max 5, value 8
		// becomes 5.
		if( (_initialValue.doubleValue() < min.doubleValue()) ||
			(_initialValue.doubleValue() > max.doubleValue())) { 
			double minAbs = Math.abs(min.doubleValue());
			double maxAbs = Math.abs(max.doubleValue());
			if(_initialValue.doubleValue() < min.doubleValue()) {
				_initialValue = setValue(_initialValue, min.doubleValue()); 
			}else{
				_initialValue = setValue(_initialValue, max.doubleValue()); 
			}
		}

		// Clamping is already done, so it happens in base units. After conversion the maximum is
		// floored and the minimum ceiled to whole numbers, e.g. 212.7 and 32.4 become 212 and 33,
		// which applies only to Double and Float bounds. _units then switches to the alternate
		// units, so the label and getValue use them.
		if (_units != null && _units.needsConversion()) {
			max = convert(max);
			min = convert(min);
			max = round(max, true);
			min = round(min, false);
			_initialValue = convert(_initialValue);//Convert the initial value.
			_units = _units.getAlternateUnits(units);
			_converted = true;
		}

		NBSpinnerNumberModel model = (NBSpinnerNumberModel)_spinner.getModel();
		// Each of these values is an Integer, Long, Double or Float, and all four implement
		// Comparable.
		model.setMinimum((Comparable)min); 
		model.setMaximum((Comparable)max);

		model.setStepSize(inc);
		_spinner.setValue(roundPrecision(_initialValue, inc, true));		

		String printf1 = sensor.getPrintfFormat(); 
		if(printf1 != null && classParm.getRangeFromInput() != null) {
			FormatStringBuffer fsb = new FormatStringBuffer(sensor.getPrintfFormat());
			NumberFormat numFormat = fsb.getNumberFormat();
			numFormat.setGroupingUsed(true);
			int digits = numFormat.getMaximumFractionDigits();
			// Counts the increment's decimal places by multiplying by 10 until it reaches 1, e.g.
			// 0.005 takes three steps, so a format allowing two fraction digits is widened to
			// three.
			if( digits > 0 && ((inc instanceof Double) || (inc instanceof Float)) ) {
				int count = 0;
				double tmp = inc.doubleValue();
				if(tmp != 0) {
					while(tmp < 1) {
						tmp *= 10.0;
						count++;
					}
				}
				if(count > digits) {
					numFormat.setMaximumFractionDigits(count);
				}
			}
			// The spinner editor and the range label in addToPanel now both format with this.
			formatter.setFormat(numFormat);
			_printf = printf1;
		}
	}

	private NumberFormatter getSpinnerNumberFormatter() {
		// reach the formatter through the spinner's editor text field
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) _spinner.getEditor();
		JFormattedTextField field = editor.getTextField();
		NumberFormatter formatter = (NumberFormatter) field.getFormatter();
		return formatter;
	}
	//------------------------------------------------------------
	// NumberPolicyElement
	//------------------------------------------------------------

	protected void useSpinner() {
		String type = getClassParameter().getType();
		NBSpinnerNumberModel model = new NBSpinnerNumberModel();
		// Any other type keeps the model's own starting value.
		if ("i64".equals(type)) {
			model.setValue(new Long(0));
		}
		else if ("double".equals(type)) {
			model.setValue(new Double(0));
		}
		_spinner = new NBSpinner(model);
	}

	private Number convert(Number num) {
		// The flag passed to NbUnits.convert is true only for the "rate" subtype.
		String subType = getClassParameter().getSubType(); //only rate uses subType
		return  (subType != null && subType.equals("rate")) ? _units.convert(num, true)
															: _units.convert(num, false);
	}
	//----------------------------------------------------------------------
	// rounding
	//----------------------------------------------------------------------
	// Converting the units of a spinner value can lose its precision,
	// so the precision of the increment is used as the precision of the
	// spinner, and everything past it is cut off.

	private Number roundPrecision(Number num, Number precision, boolean floor) {
		// Counts the digits after the point in the precision's text, e.g. "0.25" gives 2 and "1.0"
		// and "5" give 0. The value is then floored or ceiled to that scale. Only Double and Float
		// values are replaced; Integer and Long come back unchanged.
		int p = 0;
		String ps = precision.toString();
		int index = ps.indexOf(".");
		if(index != -1) {
			if(index < ps.length() - 1) {
				String s = ps.substring(index + 1);
				p = s.length();
				if(p == 1) {
					if(s.equals("0")) {
						p = 0;
					}
				}
			}
		}
		BigDecimal bd = BigDecimal.valueOf(num.doubleValue());
		if(floor) {
			bd = bd.setScale(p, BigDecimal.ROUND_FLOOR);
		}else{
			bd = bd.setScale(p, BigDecimal.ROUND_CEILING);
		}
		if(num instanceof Double) {
			num = new Double(bd.doubleValue());
		}else if(num instanceof Float) {
			num = new Float(bd.doubleValue());
		}
		return num;
	}

	private Number round(Number num, boolean floor) {
		// Floors or ceils to a whole number and keeps the Double or Float type; other types come
		// back unchanged.
		if(num instanceof Double) {
			num = new Double( floor ? Math.floor(num.doubleValue())
									: Math.ceil(num.doubleValue()));
		}else if(num instanceof Float) {
			num = new Float( floor ? Math.floor(num.doubleValue())
								   : Math.ceil(num.doubleValue()));
		}
		return num;
	}

	private Number getNumber(NumberType value, int minMaxInc) {
		// minMaxInc -1 asks for a minimum, 0 for an increment, and any other value for a maximum;
		// Float values get Double results.
		Number valueNum = value.getNumberValue();

		if((valueNum instanceof Double) || (valueNum instanceof Float)) {
			return minMaxInc == -1 ? new Double(0) :
					 minMaxInc ==  0 ? new Double(.1) :
										new Double(Double.MAX_VALUE);

		}else if(valueNum instanceof Long) {
			return minMaxInc == -1 ? new Long(0) :
					 minMaxInc ==  0 ? new Long(1) :
										new Long(Long.MAX_VALUE);
		}
		return minMaxInc == -1 ? new Integer(0) :
				 minMaxInc ==  0 ? new Integer(1) :
									new Integer(Integer.MAX_VALUE);
	}

	private Number setValue(Number value, double newValue) {
		// Keeps the original wrapper type; Long and Integer values are truncated, e.g. an Integer
		// moved to a bound of 4.9 becomes 4.
		if(value instanceof Double) {
			value = new Double(newValue);
		}else if(value instanceof Float) {
			value = new Float((float)newValue);
		}else if(value instanceof Long) {
			value = new Long((long)newValue);
		}else if(value instanceof Integer) {
			value = new Integer((int)newValue);
		}
		return value;
	}

	public boolean verify() {
		// Reports every value as valid.
		return true;
	}
}
