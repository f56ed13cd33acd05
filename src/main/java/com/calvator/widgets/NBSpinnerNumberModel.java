package com.calvator.widgets;

import javax.swing.SpinnerNumberModel;

/**
 * A SpinnerNumberModel that keeps its value within its bounds: a value set below the minimum
 * becomes the minimum, one above the maximum becomes the maximum, and moving a bound past the
 * value moves the value with it. Bounds and value may be of different Number classes.
 */
public class NBSpinnerNumberModel extends SpinnerNumberModel
{
	public NBSpinnerNumberModel()
	{
		super();
	}

	public NBSpinnerNumberModel(int value, int minimum, int maximum, int stepSize)
	{
		super(value, minimum, maximum, stepSize);
	}

	public NBSpinnerNumberModel(double value, double minimum, double maximum, double stepSize)
	{
		super(value, minimum, maximum, stepSize);
	}

	public void setValue(Object value)
	{
		if (value instanceof Number) {
			// Compared as doubles, so the bound and value may be of different classes. The bound
			// object itself becomes the value: with an Integer minimum 0, a Double -0.5 becomes
			// the Integer 0.
			double v = ((Number) value).doubleValue();
			Comparable min = getMinimum();
			Comparable max = getMaximum();
			if (min instanceof Number && v < ((Number) min).doubleValue())
				value = min;
			else if (max instanceof Number && v > ((Number) max).doubleValue())
				value = max;
		}
		super.setValue(value);
	}

	public void setMinimum(Comparable minimum)
	{
		super.setMinimum(asValueClass(minimum));
		// Sets the value again so it is pulled within the new bound.
		setValue(getValue());
	}

	public void setMaximum(Comparable maximum)
	{
		super.setMaximum(asValueClass(maximum));
		setValue(getValue());
	}

	private Comparable asValueClass(Comparable bound)
	{
		Object value = getValue();
		// SpinnerNumberModel's stepping compares the bounds with the value through compareTo, so a
		// floating value needs bounds of its own class. A minimum of Integer 0 beside a Double
		// value is stored as 0.0.
		if (bound instanceof Number && value instanceof Double)
			return Double.valueOf(((Number) bound).doubleValue());
		if (bound instanceof Number && value instanceof Float)
			return Float.valueOf(((Number) bound).floatValue());
		return bound;
	}
}
