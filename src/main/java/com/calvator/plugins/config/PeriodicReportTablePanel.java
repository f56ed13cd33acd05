/*
 * Lists the host's periodic reports that are not NBC posts, with their enabled state. It opens an
 * email, HTTP or FTP edit dialog for the chosen report and can send a test of the selected report.
 * handleSetRequest loads the reports, the locale settings and the capability flags that each edit
 * dialog receives. It also checks the device's architecture family to decide whether the dialogs
 * get the V3-or-greater flag. The Test button is enabled only while an enabled report is selected;
 * it asks for confirmation, runs a TestPeriodicReportRequester, and runRequestHandler reports the
 * result.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.VariableTablePanel;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.parser.variable.NbPeriodicReportFTP;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.request.PeriodicReportListRequester;
import com.calvator.request.Requester;
import com.calvator.request.TestPeriodicReportRequester;
import com.calvator.request.VariableSetRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBTableModel;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

/**
 * A basic panel for managing NbPeriodicReports variables
 */
public class PeriodicReportTablePanel extends VariableTablePanel {
	
	//-------------------------private nested classes-------------------------------//
	
	private static class ReportTableModel extends NBTableModel {

		public ReportTableModel() {
			super(new String[] { NLS.getString("config.report.label"),
								 NLS.getString("config.report.enabled") });
		}

		/**
		 * Column 0 shows the report's toString and column 1 a localized yes or no for isEnabled;
		 * other columns give null.
		 */
		public Object getValueAt(int row, int col) {
			NbPeriodicReport report = (NbPeriodicReport)get(row);

			switch (col) {
				case 0: return report.toString(); 
				case 1: return report.isEnabled() ? NLS.getString("generic.yes") 
					                          : NLS.getString("generic.no");
			}

			return null;
		}
	}
	
	/**
	 * Starts false, and handleSetRequest only ever sets it to true; its value is passed to each
	 * edit dialog.
	 */
	private boolean _isV3xOrGreater = false;
	
	//------------------------private instance variables----------------------------//
	
	private boolean _isEmailServerConfigured = true;
	/**
	 * These flags and the locale settings come from the latest load and are handed unchanged to
	 * the edit dialogs.
	 */
	private boolean _isSensorPrioritySupported;
	private boolean _isIncMapsSupported;
	private NbLocaleSettings _localeSettings;
	/**
	 * Stays disabled until doSelection sees an enabled report.
	 */
	private NBButton _testButton = new NBButton(NLS.getString("config.report.test"));
	
	//-----------------------------public constructors------------------------------//
	
	public PeriodicReportTablePanel(Host host) {
		// The cast selects the two-argument constructor.
		this(host, (NBVersion)null);
	}
	
	public PeriodicReportTablePanel(Host host, NBVersion nbVers) {
		super(host,
			  NLS.getString("config.report.title"), 
			  NLS.getString("config.report.help"),
			  "/com/calvator/plugins/config/images/report.png");
		
		_testButton.setEnabled(false);
		
		EventInitializer.addEventListeners(this);
	}

	//-------------------------protected VariableTablePanel methods---------------------//
	
	public VariableSetRequester getLoadRequester() {
		return new PeriodicReportListRequester(getHost());
	}
	
	protected void handleSetRequest(VariableSetRequester setReq) {		
		PeriodicReportListRequester req = (PeriodicReportListRequester)setReq;
		ReportTableModel model = new ReportTableModel();
		NbPeriodicReport[] reports = (NbPeriodicReport[])req.getVariableArray(NbPeriodicReport.class);
		_localeSettings = req.getVariable(NbLocaleSettings.class);
		
		// remove NBC Post reports from the list (only used for NBC)
		
		for (int i = 0; i < reports.length; i++) {
			// Reports flagged NBC are left out here because they are posts that the NBC panel
			// lists.
			if (!reports[i].isNBC())
				model.add(reports[i]);
		}
	
	    /*
	     *  Determine whether the device's architecture family is the installed
	     *  AV family or a newer one
	     */
	    _isEmailServerConfigured = req.isEmailServerConfigured();    
	    _isSensorPrioritySupported = req.isSensorPrioritySupported();
	    _isIncMapsSupported = req.isIncMapsSupported();
	    NbSoftUpgradeCls softUpgrade = req.getSoftUpgrade();
	    // Without a soft-upgrade variable the V3 flag keeps its current value.
	    if (softUpgrade != null) {
	        String botAVFamily = "CalvaTorV3";
	        // The installed family is read from the application instance, which is cast to AVApp.
	        String installedAVFamily = ((AVApp) NBApp.getInstance()).get("AV_FAMILY");
	        String botFamily = softUpgrade.getArchitectureId();	        
	        // Same family means true. Otherwise the text from index 8 (the length of "CalvaTorV3"
	        // minus one) is compared as a number: "CalvaTorV4" against installed "CalvaTorV3" gives
	        // 4 > 3, so true. A suffix that is not a number leaves the flag unchanged.
	        if( installedAVFamily.equals(botFamily) ) {
	            setV3xOrGreater(true);
	        } else if (botFamily.length() >= botAVFamily.length()) {
	            try {
	                int version = Integer.parseInt(botFamily.substring(botAVFamily.length() - 1));
	                int my_version = Integer.parseInt(installedAVFamily.substring(botAVFamily.length() - 1));
	                if ( version > my_version) {
	                    setV3xOrGreater(true);
	                }
	            } catch (NumberFormatException ex) {}
	        }
	    }
	    /*
	     * Ending V3+ block
	     */
		
		buildTablePanel(model, 2, new NBButton[] { _testButton });
		fireLoadEvent(true);
	}
	
	/**
	 * Each dialog gets a one-element array holding the selected report and false as its fourth
	 * argument. Any other report class shows an error naming its class path and opens nothing.
	 */
	protected void doEdit(int row, Object selected) {
		ReportEditDialog dialog = null;
		Dialog owner = GuiUtils.findParentDialog(this);
		NbPeriodicReport[] reportArray = { (NbPeriodicReport)selected };
		
		if (selected instanceof NbPeriodicReportEmail) {
			dialog = new ReportEmailEditDialog(owner, 
								 			   getHost(), 
								 			   reportArray, 
								 			   false, 
								 			   _isSensorPrioritySupported, 
								 			   _isIncMapsSupported,
								 			   _localeSettings,
								 			   isV3xOrGreater());
			
			((ReportEmailEditDialog)dialog).setEmailConfigured(_isEmailServerConfigured);
			
		} else if (selected instanceof NbPeriodicReportHTTP) {
			dialog = new ReportHttpEditDialog(owner, 
								 			  getHost(), 
								 			  reportArray, 
								 			  false, 
								 			  _isSensorPrioritySupported,
								 			  _isIncMapsSupported,
								 			  _localeSettings,
								 			  isV3xOrGreater());
		} else if (selected instanceof NbPeriodicReportFTP) {
			dialog = new ReportFtpEditDialog(owner, 
								 			 getHost(), 
								 			 reportArray, 
								 			 false, 
								 			 _isSensorPrioritySupported,
								 			 _isIncMapsSupported,
								 			 _localeSettings,
								 			 isV3xOrGreater());
		} else {
			AlertDialog.error(
				this, 
				NLS.getString("config.report.error.unknown",
					          reportArray[0].getClassPath()));
			return;
		}
	
		dialog.setVisible(true);
		
		// On OK the edited report replaces the row in place and stays selected; otherwise the
		// model is left untouched.
		if (dialog.isOk()) {
			NbPeriodicReport report = dialog.getPeriodicReport()[0]; 			   
			getModel().set(row, report);
			setSelectedObject(report);
		} 
	}

	protected void doSelection(int row, Object selected) {
		NbPeriodicReport report = (NbPeriodicReport)selected;
		// A null selection also disables the button.
		_testButton.setEnabled(report != null && report.isEnabled());
	}
	
	protected void runRequestHandler(Requester req, Throwable exception) {
		// For test requests an info message is shown only when RequesterErrorHandler.error returns
		// false; every other requester goes to the base handler.
		if (req instanceof TestPeriodicReportRequester) {
			if (!RequesterErrorHandler.error(req, exception)) {
				AlertDialog.info(this, NLS.getString("config.report.test.sent"));
			}
		} else super.runRequestHandler(req, exception);
	}

	private void _testButton_actionPerformed(ActionEvent ev) {
		NbPeriodicReport report = (NbPeriodicReport)getSelectedObject();
		
		// The report is put into the question text, and only a yes answer starts the test, which
		// is sent by report id.
		int rc = AlertDialog.ask(
			this, 
			NLS.getString("config.report.test.msg", report),
			NLS.getString("config.report.test.info"));
	
		if (rc == AlertDialog.YES_OPTION)
			runRequest(new TestPeriodicReportRequester(getHost(), report.getId()));
	}

	public boolean isV3xOrGreater() {
        return _isV3xOrGreater;
    }

    public void setV3xOrGreater(boolean orGreater) {
        this._isV3xOrGreater = orGreater;
    }

}
