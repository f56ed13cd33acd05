/*
 * Base for panels that edit one alert action: subclasses build their contents from an action class
 * and its parameters, check the input in verify, and return the resulting AlertAction.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.plugins.config.alert.AlertAction;

import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JPanel;

public abstract class MassConfigActionConfigPanel extends JPanel
{
	public MassConfigActionConfigPanel(LayoutManager layout) { super(layout); }
	public abstract boolean verify();
	public abstract void createContents(NbAlertActionClass actionClass, List actionParms);
	public abstract AlertAction getAction();
}
