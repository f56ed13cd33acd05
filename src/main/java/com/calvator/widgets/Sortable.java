/*
 * Comparable type that also exposes an integer weight.
 */
package com.calvator.widgets;

public interface Sortable
	extends Comparable
{
	public int getWeight();
}
