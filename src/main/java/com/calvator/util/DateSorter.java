/*
 * Orders File objects by last-modified time, oldest first; equal times compare as 0.
 */
package com.calvator.util;

import java.io.File;
import java.util.Comparator;

class DateSorter implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if ((o1 instanceof File) && (o2 instanceof File))
		{
			File x = (File) o1;
			File y = (File) o2;

			long xL = x.lastModified();
			long yL = y.lastModified();

			if (xL < yL)
				return -1;
			else if (xL > yL)
				return 1;
			else
				return 0;
		}
		else
		{
			// Anything other than two Files, including null, is rejected.
			throw new ClassCastException("Expecting File");
		}
	}
	/**
	 * @see Comparator
	 */
	public boolean equals(Object obj)
	{
		return this == obj;
	}
}
