/*
 * Subclass of NbFeature that adds no behaviour beyond the inherited constructor.
 */
package com.calvator.parser.variable;

public class NbAdvAlertingFeature extends NbFeature
{

	public NbAdvAlertingFeature()
	{
		super();
	}

}
