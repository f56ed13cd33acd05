/*
 * Orders File objects by comparing their plain names, so any non-File argument makes compare throw
 * ClassCastException.
 */
package com.calvator.util;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by name
 *
 */
class NameSorter implements Comparator
{
	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof File) || !(o2 instanceof File)) {
			throw new ClassCastException();
		}

		File x = (File) o1;
		File y = (File) o2;
		// Compares names case-sensitively by character value.
		return x.getName().compareTo(y.getName());
	}

	public boolean equals(Object obj) {
		// Equal only to itself.
		return (this == obj);
	}

}//end of NameSorter
