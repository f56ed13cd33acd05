// Stand-in for the maker's com.apc.isxc.util library, which no registry serves: LongList, a
// growable list of longs.
package com.apc.isxc.util;

import java.util.Arrays;

/**
 * A growable list of longs.
 */
public class LongList
{
	private long[] _data;
	private int _size;

	public LongList()
	{
		this(10);
	}

	public LongList(int capacity)
	{
		_data = new long[Math.max(capacity, 1)];
	}

	public void add(long value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	public long get(int index)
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

	/** Sorts the values into ascending order. */
	public void sort()
	{
		Arrays.sort(_data, 0, _size);
	}

	/** The values in a new array. */
	public long[] toArray()
	{
		return Arrays.copyOf(_data, _size);
	}
}
