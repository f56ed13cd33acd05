// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: IntList, a
// growable list of ints.
package com.apc.isxc.util;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList
{
	private int[] _data;
	private int _size;

	public IntList()
	{
		this(10);
	}

	public IntList(int capacity)
	{
		_data = new int[Math.max(capacity, 1)];
	}

	public void add(int value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	public int get(int index)
	{
		if (index < 0 || index >= _size)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _size);
		}
		return _data[index];
	}

	public int size()
	{
		return _size;
	}

	public boolean contains(int value)
	{
		for (int i = 0; i < _size; i++)
		{
			if (_data[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	/** The values in a new array. */
	public int[] toArray()
	{
		return Arrays.copyOf(_data, _size);
	}
}
