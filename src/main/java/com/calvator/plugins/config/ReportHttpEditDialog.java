/*
 * Edits periodic HTTP reports in a dialog built on ReportEditDialog. It adds an SSL option and
 * tabbed primary and backup ServerPanels, which edit slots 0 and 1 of one report. The array can
 * mix NBC entries, whose id ends in nbPeriodicReportHTTPnbc, with standard ones. The panels and
 * SSL combo load from the first standard entry. createPeriodicReport builds one updated standard
 * report and places it in every non-NBC slot, while NBC entries keep their old objects. In mass
 * configuration, ok() verifies, rebuilds the array, reapplies shared options per entry type and
 * stores the result in _report before super.ok().
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportHTTP;
import com.calvator.ssl.SSLMode;
import com.calvator.util.NBFormat;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LocaleItem;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TextComponentHelper;

import java.awt.Dialog;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

public class ReportHttpEditDialog extends ReportEditDialog
{
	/**
	 * The selected index of this SSLMode combo is stored directly as the report's SSL option.
	 */
	private JComboBox _ssl;
	
	private ServerPanel _primary;
	private ServerPanel _backup;
	private boolean _isMassConfig;
	
    /**
     * Construct the dialog
     * 
     * @param owner
     * @param host
     * @param report
     * @param isMassConfig
     */
    public ReportHttpEditDialog(Dialog owner, Host host, NbPeriodicReport[] report,
                                boolean isMassConfig, boolean isSensorPrioritySupported,
                                boolean isIncMapsSupported,
                                NbLocaleSettings localeSettings, boolean isV3Family)
    {
        // Include-maps support is passed up as false, whatever isIncMapsSupported holds.
        super(owner, NLS.getString("config.report.http.title"), host, report,
            isMassConfig, isSensorPrioritySupported, false, localeSettings,
            isV3Family);

        _isMassConfig = isMassConfig;
        // Takes the first entry whose id lacks the NBC suffix. If every entry is NBC, http stays
        // null and the getLocale call below throws NullPointerException.
        NbPeriodicReportHTTP http = null;
        for(int cnt = 0; cnt < report.length; cnt++)
        {
        	if(report[cnt].getId().endsWith("nbPeriodicReportHTTPnbc") == false)
        	{
        		http = (NbPeriodicReportHTTP)report[cnt];
        		break;
        	}        	
        }
        

        _ssl = SSLMode.buildComboBox();
        _primary = new ServerPanel(true, http,
            addLocales(new NBComboBox(), http.getLocale(0)), isV3Family());
        _backup = new ServerPanel(false, http,
            addLocales(new NBComboBox(), http.getLocale(1)), isV3Family());

        // The stored SSL option is used here as a combo index, and createPeriodicReport stores the
        // selected index back, so both share one numbering.
        _ssl.setSelectedIndex(http.getSSLOption());
        
		// Create Tabs
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(NLS.getString("config.report.http.primary"), _primary);
		tabs.addTab(NLS.getString("config.report.http.backup"), _backup);
        
        FormPanel pane = getFormPanel();
		pane.addSeparator(NLS.getString("config.report.http.options"));
        pane.addRow(NLS.getString("config.report.http.ssl"), _ssl);
		pane.addRow(tabs, true);
	}

	/**
	 * Verify contents of text fields
	 */
	protected boolean verify() {
		// Primary is verified first; if it fails, the backup is skipped and only one error dialog
		// shows.
		if (!_primary.verify())
			return false;
		if (!_backup.verify())
			return false;
		return true;
	}
	
	/**
	 * Create the updated periodic report array
	 */
    public NbPeriodicReport[] createPeriodicReport()
	{
		// Separate the NBC report from the standard report
		NbPeriodicReportHTTP[] fullReports = new NbPeriodicReportHTTP[getPeriodicReport().length];
		// One copy per entry; these copies are only used to pick out the NBC and standard entries.
		for(int cnt = 0; cnt < fullReports.length; cnt++)
		{
			fullReports[cnt] = new NbPeriodicReportHTTP(getPeriodicReport()[cnt]);
		}
		NbPeriodicReportHTTP oldNbcReport = null;
		NbPeriodicReportHTTP oldStandardReport = null;
		
		// Every entry is copied into this array; the first entry that is not NBC becomes the
		// standard report, matching the constructor.
		for(int cnt = 0; cnt < fullReports.length; cnt++)
		{
			if(fullReports[cnt].getId().endsWith("nbPeriodicReportHTTPnbc"))
			{
				oldNbcReport = fullReports[cnt];
			}
			else if (oldStandardReport == null)
			{
				oldStandardReport = fullReports[cnt];
			}
		}

		// Lets work on the standard report
		NbPeriodicReportHTTP report = new NbPeriodicReportHTTP(oldStandardReport);
		
		report.setSSLOption(_ssl.getSelectedIndex());
        report.setEnabled(_enabled.isSelected());
        report.setIncludePictures(_camPics.isSelected());
        report.setSchedule(_schedule.getSchedule());
		// The spinner value is multiplied by 60, so 30 is stored as 1800. Graph and map options
		// are not written in this method.
		report.setInterval(((Integer) _interval.getValue()).intValue() * 60);
		// Sensor priority
		if (_sensorPriority != null)
		{
				// Index 0, 1 or 2 gives priority 10, 20 or 30; any other index keeps the copied
				// value.
				int index = _sensorPriority.getSelectedIndex();
				switch (index)
				{
					case 0:
						report.setSensorPriority(10);
						break;
					case 1:
						report.setSensorPriority(20);
						break;
					case 2:
						report.setSensorPriority(30);
						break;
				}
		}
		
        // The panels run after the shared options, and each writes only its own slot.
        _primary.fillInValues(report);
        _backup.fillInValues(report);
        
        // Build the result: NBC reports keep their place, standard ones are
        // replaced by the updated report.
        NbPeriodicReport[] oldReports = getPeriodicReport();
        NbPeriodicReportHTTP[] allReports = new NbPeriodicReportHTTP[oldReports.length];
        // For example, old [standard, NBC, standard] becomes [new, old NBC, new], and both
        // standard slots hold the same object.
        for(int cnt = 0; cnt < oldReports.length; cnt++)
        {
        	// If we are NBC lets stay in the same place.
        	if(oldReports[cnt].isNBC())
        	{
        		allReports[cnt] = (NbPeriodicReportHTTP)oldReports[cnt];
        	}
        	else
        	{
        		// Ok it isn't NBC so start putting it in the new array
            	allReports[cnt] = report;
        	}        	
        }
		
		return allReports;
	}
	
    /**
     * Display the server panel for the primary/backup settings
     */
    private static class ServerPanel extends FormPanel
    {
		private NBTextField _url;
		private NBComboBox _locale;
		private NBTextField _userId;
		private NBPasswordField _password;
		private NBPasswordField _confirm;
		private int _serverNum;
		private boolean _isV3Family;
		
        public ServerPanel(boolean primary, NbPeriodicReportHTTP report,
                           NBComboBox locales, boolean isV3Family)
        {
			_isV3Family = isV3Family;
			// Slot 0 is primary and 1 is backup. The slot number indexes all report getters and
			// setters and ends the password error key.
			_serverNum = primary ? 0 : 1;
			_url = new NBTextField(20);
            if(isV3Family)
            {
                _locale = locales;
            }
			_userId = new NBTextField(20);
			_password = new NBPasswordField(16);
			_confirm = new NBPasswordField(16);

			NBFormat format = NBFormat.createReportFormat();
			TextComponentHelper.addFormatMenuItems(_url, format);
			
			addRow(NLS.getString("config.report.http.url"), _url, true);
            if(isV3Family)
            {
			    addRow(NLS.getString("config.report.http.locale"), _locale);
            }
			addRow(NLS.getString("config.report.http.userId"), _userId);
			addRow(NLS.getString("config.report.http.password"), _password);
			addRow(NLS.getString("config.report.http.confirm"), _confirm);

			_url.setText(report.getURL(_serverNum));
			_userId.setText(report.getUserId(_serverNum));
			// Passwords are not loaded from the report; fillInValues writes one back only when
			// hasValueChanged() is true.
			_password.setHasValue(true);
			_confirm.setHasValue(true);
        }
		
		/**
		 * Fill in this server's values in the report
		 * @param report The object to modify
		 */
		public void fillInValues(NbPeriodicReportHTTP report)
		{
			String url = _url.getText();
			if (!url.startsWith("http"))
				url = "http://" + _url.getText();
			report.setURL(_serverNum, url);
            if(_isV3Family)
            {
                LocaleItem item = (LocaleItem)_locale.getSelectedItem();
                report.setLocale(_serverNum, item.getId());
            }
			report.setUserId(_serverNum, _userId.getText());
			if (_password.hasValueChanged())
				report.setPassword(_serverNum, _password.getPassword());
		}

		public boolean verify()
		{			
			// Compares both entries by content. A mismatch shows the slot-specific error and
			// blocks saving.
			if (!Arrays.equals(_password.getPassword(), _confirm.getPassword()))
			{
				AlertDialog.error(this, NLS.getString("config.report.http.error.password." + _serverNum));
				return false;
			}
			
			return true;
		}
	}
	
	//  overriding ok in order to allow setting of properties that were
	//  not mass configured.
    public void ok() {
        if (_isMassConfig) {
            if (verify()) {
                // NBC entries in this array are the original objects from getPeriodicReport(), so
                // the setters in the loop change them in place.
                NbPeriodicReport[] report = createPeriodicReport();
                // pick up changed report settings
                for (int cnt=0; cnt < report.length; cnt++) {
                    // Standard slots share one object, so these setters run on it once per
                    // standard slot. Graph inclusion and time come from _report at the same index,
                    // because createPeriodicReport does not set them.
                    if (report[cnt].getId().endsWith("nbPeriodicReportHTTPnbc") == false) {
                        NbPeriodicReportHTTP http = (NbPeriodicReportHTTP)report[cnt];
                        report[cnt].setEnabled(_enabled.isSelected());
                        report[cnt].setIncludePictures(_camPics.isSelected());
                        report[cnt].setSchedule(_schedule.getSchedule());
                        report[cnt].setInterval(((Integer)_interval.getValue()).intValue() * 60);
                        report[cnt].setIncludeGraphs(_report[cnt].isIncludeGraphs());
                        report[cnt].setGraphTime(_report[cnt].getGraphTime());
                    } else {
                        // NBC entries get the shared enabled flag, schedule, interval and sensor
                        // priority, but pictures and graphs are always switched off.
                        report[cnt].setEnabled(_enabled.isSelected());
                        report[cnt].setIncludePictures(false);
                        report[cnt].setIncludeGraphs(false);
                        report[cnt].setSchedule(_schedule.getSchedule());
                        report[cnt].setInterval(((Integer)_interval.getValue()).intValue() * 60);
                        if (_sensorPriority != null)
                        {
                            int index = _sensorPriority.getSelectedIndex();
                            switch (index)
                            {
                                    case 0:
                                            report[cnt].setSensorPriority(10);
                                            break;
                                    case 1:
                                            report[cnt].setSensorPriority(20);
                                            break;
                                    case 2:
                                            report[cnt].setSensorPriority(30);
                                            break;
                            }
                        }
                    }
                }
                // _report is read inside the loop above, so it is replaced only after the loop
                // finishes.
                _report = report;
                super.ok();
            }
        } else {    	
            super.ok();
        }
    }
}
