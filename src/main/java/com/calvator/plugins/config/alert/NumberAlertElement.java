package com.calvator.plugins.config.alert;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.DoubleType;
import com.calvator.parser.datatype.Int32Type;
import com.calvator.parser.datatype.Int64Type;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;

import javax.swing.Box;
import javax.swing.JLabel;

class NumberAlertElement extends AlertElement
{
	// Member Data
	private Number			_initialValue;
	private NBSpinner		_spinner;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public NumberAlertElement(NbAlertActionClass.Parameter actionClassParm)
	{
		// Subclasses that bring their own editor can use the protected constructor and skip the
		// spinner.
		this( actionClassParm, true );
	}

	/**
	 * Constructor
	 *
 	 * @param actionClassParm the parameter to create the element for
	 * @param setupSpinner whether to setup the spinner editor widget
	 */
	protected NumberAlertElement(NbAlertActionClass.Parameter actionClassParm, boolean setupSpinner)
	{
		super( actionClassParm );
		if ( setupSpinner )
			useSpinner();
	}

	// -------------------------------------------------------------------------
	// Method Overrides
	// -------------------------------------------------------------------------

	/** 
	 * AlertElement.addToPanel
	 */
	public void addToPanel(FormPanel pane)
	{
		// Needs useSpinner to have run first; otherwise _spinner is null.
		NBSpinnerNumberModel model = (NBSpinnerNumberModel) _spinner.getModel();

		Box box = Box.createHorizontalBox();
		box.add( _spinner );
		box.add( Box.createHorizontalStrut( 3 ) );
		// The label shows the range set by setValue, for example a minimum of 1 and a maximum of
		// 60.
		box.add( new JLabel( NLS.getString( "config.action.range", 
			model.getMinimum(), model.getMaximum() ) ) );

		pane.addRow(getLabel(), box);
	}

	/** 
	 * AlertElement.getValue
	 */
	public DataType getValue()
	{
		// The parameter may be an i32, i64 or a double;
		// check the type here
		String type = getClassParameter().getType();

		// Make sure that the data is stored based on the type
		Number value = (Number) _spinner.getValue();
		// The spinner holds a Number of any kind, so it is narrowed to match the declared type:
		// "i32" gives intValue and anything not "i32" or "i64" is stored as a double.
		if ( "i32".equals( type ) )
			return new Int32Type( value.intValue() );
		else if ( "i64".equals( type ) )
			return new Int64Type( value.longValue() );

		return new DoubleType( value.doubleValue() );
	}

	/** 
	 * AlertElement.reset
	 */
	public void reset()
	{
		_spinner.setValue( _initialValue );
	}

	/**
	 * Set the value to use
	 *
	 * @param actionParm the parm value to setup in the element (can be null)
	 */
	public void setValue(NbAlertAction.Parameter actionParm)
	{
		// What is min/max/inc for this action
		NbAlertActionClass.Parameter	classParm = getClassParameter();
		// The setting or default must be a NumberType, or this cast fails; a null default fails at
		// getNumberValue.
		NumberType value = null;
		Number min = null, max = null, inc = null;

		min = classParm.getMinimum();
		max = classParm.getMaximum();
		inc = classParm.getValueIncrement();

		if ( actionParm == null )
			value = (NumberType) classParm.getDefault();
		else
			value = (NumberType) actionParm.getSetting();

		_initialValue = value.getNumberValue();
		NBSpinnerNumberModel model = (NBSpinnerNumberModel) _spinner.getModel();

		// Apply the parameter's min, max and increment to the model
		model.setMinimum((Comparable) min);
		// The bounds are set before the value so the value is held against the parameter's own
		// range.
		model.setMaximum((Comparable) max);
		model.setStepSize( inc );

		_spinner.setValue( _initialValue );
	}

	/**
	 * Setup the spinner editor widget
	 */
	protected void useSpinner()
	{
		NBSpinnerNumberModel		model;
		String						type;

		type = getClassParameter().getType();
		model = new NBSpinnerNumberModel();

		// The starting zero matches the declared type; "i32" and anything else keep the model's
		// own default.
		if ( "i64".equals( type ) )
			model.setValue(new Long(0));
		else if ( "double".equals( type ) )
			model.setValue(new Double(0));

		// Create the spinner using the model
		_spinner = new NBSpinner(model);
	}

	/** AlertElement.setEnabled */
	public void setEnabled( boolean enabled )
	{
		if ( _spinner != null )
			_spinner.setEnabled( enabled );
	}
}
