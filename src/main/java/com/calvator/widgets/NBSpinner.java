package com.calvator.widgets;

import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner. The number constructors give it an NBSpinnerNumberModel, which keeps the
 * value within the bounds. The value getters first commit what the user typed, so a value typed
 * but not yet entered is not lost; text that does not parse or is out of bounds is dropped and the
 * last good value stays.
 */
public class NBSpinner extends JSpinner
{
	public NBSpinner()
	{
		super(new NBSpinnerNumberModel());
	}

	public NBSpinner(SpinnerModel model)
	{
		super(model);
	}

	public NBSpinner(int value, int minimum, int maximum, int stepSize)
	{
		super(new NBSpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	public NBSpinner(double value, double minimum, double maximum, double stepSize)
	{
		super(new NBSpinnerNumberModel(value, minimum, maximum, stepSize));
	}

	public int getIntValue()
	{
		// A fractional value is cut toward zero: 2.7 gives 2, and -2.7 gives -2.
		return getNumber().intValue();
	}

	/**
	 * Sets the value, keeping the Number class of the current value so that the steps stay
	 * whole or fractional as the model was made.
	 */
	public void setIntValue(int value)
	{
		setNumber(value);
	}

	public double getDoubleValue()
	{
		return getNumber().doubleValue();
	}

	public void setDoubleValue(double value)
	{
		setNumber(value);
	}

	/**
	 * Needs a SpinnerNumberModel. With an NBSpinnerNumberModel the value is also pulled within the
	 * new bound.
	 */
	public void setIntMinimum(int minimum)
	{
		((SpinnerNumberModel) getModel()).setMinimum(minimum);
	}

	public void setIntMaximum(int maximum)
	{
		((SpinnerNumberModel) getModel()).setMaximum(maximum);
	}

	/**
	 * Sets the width of the editor's text field, in columns.
	 */
	public void setColumns(int columns)
	{
		((JSpinner.DefaultEditor) getEditor()).getTextField().setColumns(columns);
	}

	private Number getNumber()
	{
		try {
			commitEdit();
		}
		catch (ParseException e) {
			// The text is not a valid value; the last good value is kept.
		}
		// The model's value must be a Number; another SpinnerModel makes this cast fail.
		return (Number) getValue();
	}

	private void setNumber(double value)
	{
		Object current = getValue();
		// The Number class follows the current value. With a Double value, setIntValue(3) stores
		// 3.0. With an Integer value, setDoubleValue(2.7) stores 2, cut by the cast. A Float value
		// is replaced by a Double.
		if (current instanceof Double || current instanceof Float)
			setValue(Double.valueOf(value));
		else if (current instanceof Long)
			setValue(Long.valueOf((long) value));
		else
			setValue(Integer.valueOf((int) value));
	}
}
