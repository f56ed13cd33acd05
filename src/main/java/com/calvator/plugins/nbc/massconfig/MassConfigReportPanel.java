/*
 * Embeds the content pane of a report edit dialog chosen by tab number (1 HTTP, 2 FTP, 3 email)
 * and reads the edited report back from that dialog. createContents must run before getReport,
 * because getReport reads from the dialog that createContents creates.
 */
package com.calvator.plugins.nbc.massconfig;

import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.plugins.config.ReportEditDialog;
import com.calvator.plugins.config.ReportEmailEditDialog;
import com.calvator.plugins.config.ReportFtpEditDialog;
import com.calvator.plugins.config.ReportHttpEditDialog;
import com.calvator.widgets.GuiUtils;

import java.awt.BorderLayout;

public class MassConfigReportPanel extends MassConfigReportConfigPanel
{
	private NbPeriodicReport _report;
	private int _tabNum;
	private ReportEditDialog _dialog;
	
	public MassConfigReportPanel(int tabNum)
	{
		super(new BorderLayout(5,5));
		_tabNum = tabNum;
	}
	
	public void createContents()
	{
		_report = null;
		this.removeAll();
		// An empty array is passed as the list of existing reports.
		NbPeriodicReport[] reports = new NbPeriodicReport[0];
		_dialog = null;
		// Any other tab number leaves _dialog null, and the add below then throws a
		// NullPointerException.
		switch(_tabNum)
		{
			case 1:
				_dialog = new ReportHttpEditDialog(
					GuiUtils.findParentDialog(this), null, reports, 
					true, false, false, null, false);
				break;
			case 2:
				_dialog = new ReportFtpEditDialog(
					GuiUtils.findParentDialog(this), null, reports, 
					true, false, true, null, false);
				break;
			case 3:
				_dialog = new ReportEmailEditDialog(
					GuiUtils.findParentDialog(this), null, reports, 
					true, false, true, null, false);
				break;
			default:
				break;
		}
		this.add(_dialog.getContentPane(), BorderLayout.CENTER);
		// Invalidating and then laying out at once makes the newly added pane appear without
		// waiting for the next layout pass.
		this.invalidate();
		this.doLayout();
	}

	public NbPeriodicReport getReport()
	{
		// Only the first element of the dialog's report array is returned.
		NbPeriodicReport[] reports = _dialog.getPeriodicReport();
		return reports[0];
	}
	
}
