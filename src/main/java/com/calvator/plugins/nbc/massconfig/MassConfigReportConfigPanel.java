/*
 * Base class for the report-configuration panels. A subclass builds its widgets in createContents
 * and returns the edited periodic report from getReport, while the constructor only passes the
 * layout manager to JPanel.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.parser.variable.NbPeriodicReport;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class MassConfigReportConfigPanel extends JPanel 
{
	public MassConfigReportConfigPanel(LayoutManager lm)
	{
		super(lm);
	}
	
	public abstract void createContents();
	public abstract NbPeriodicReport getReport();
}
