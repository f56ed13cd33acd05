/*
 * Single check deciding whether a given component passes verification.
 */
package com.calvator.widgets;

import java.awt.Component;

public interface NBWizardCheck
{
	public boolean verify(Component c);
}
