// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: DoubleList, a
// growable list of doubles.
package com.apc.isxc.util;

import java.util.Arrays;

/**
 * A growable list of doubles.
 */
public class DoubleList
{
	private double[] _data = new double[10];
	private int _size;

	public void add(double value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	/** The values in a new array. */
	public double[] toArray()
	{
		return Arrays.copyOf(_data, _size);
	}
}
