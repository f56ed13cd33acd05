/*
 * Edits a periodic FTP report in a dialog built on ReportEditDialog, with a tabbed ServerPanel for
 * each server slot (0 primary, 1 backup) below the shared report options. Both panels are loaded
 * from the first report in the array. On save, each panel writes its fields into one new report
 * object at its own slot index. In the mass-config ok path, verify runs before
 * createPeriodicReport, and the built array is stored in _report before super.ok() is called.
 * Priority combo indices 0, 1 and 2 become stored values 10, 20 and 30.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.SensorHistory;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportFTP;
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

import javax.swing.JTabbedPane;

public class ReportFtpEditDialog extends ReportEditDialog
{
	/**
	 * Panel for server slot 0; _backup edits slot 1 of the same report.
	 */
	private ServerPanel _primary;
	private ServerPanel _backup;
    /**
     * Lets ok() decide whether to rebuild the report array itself before delegating.
     */
    private boolean doingMassConfig;

	/**
	 * Construct the dialog
	 * 
	 * @param owner
	 * @param host
	 * @param report
	 * @param isMassConfig
	 * @param isIncMapsSupported 
	 */
	public ReportFtpEditDialog(Dialog owner, Host host,
        NbPeriodicReport[] report, boolean isMassConfig,
        boolean isSensorPrioritySupported, boolean isIncMapsSupported,
        NbLocaleSettings localeSettings, boolean isV3Family)
    {
		super(owner, NLS.getString("config.report.ftp.title"), host, report,
            isMassConfig, isSensorPrioritySupported, isIncMapsSupported,
            localeSettings, isV3Family);
        doingMassConfig = isMassConfig;
			
        // Only report[0] is used. It must exist and be an NbPeriodicReportFTP, otherwise the cast
        // throws ClassCastException.
        NbPeriodicReportFTP http = (NbPeriodicReportFTP) report[0];
		// Each panel gets its own combo, filled by addLocales with that slot's current locale. The
		// combo is only shown and read back when isV3Family() is true.
		_primary = new ServerPanel(true, http,
            addLocales(new NBComboBox(), http.getLocale(0)), isV3Family());
		_backup = new ServerPanel(false, http,
            addLocales(new NBComboBox(), http.getLocale(1)), isV3Family());
		
		// Create Tabs
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(NLS.getString("config.report.ftp.primary"), _primary);
		tabs.addTab(NLS.getString("config.report.ftp.backup"), _backup);
        
        FormPanel pane = getFormPanel();
        pane.addSeparator(NLS.getString("config.report.ftp.options"));
		pane.addRow(tabs, true);
	}

	/**
	 * Verify contents of text fields
	 */
	protected boolean verify() {
		// Primary is checked first, and a failure there skips the backup check, so at most one
		// error dialog appears.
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
		// All edits go into a new report built from the first report by the copy constructor. The
		// result is a one-element array.
		NbPeriodicReportFTP[] report = { new NbPeriodicReportFTP(getPeriodicReport()[0]) };

        // Both panels write into the same object; the slot index keeps primary and backup values
        // apart.
        _primary.fillInValues(report[0]);
        _backup.fillInValues(report[0]);
        
		// Shared options
		report[0].setEnabled(_enabled.isSelected());
        report[0].setIncludePictures(_camPics.isSelected());
        report[0].setSchedule(_schedule.getSchedule());
        if (_incMaps != null) {
            report[0].setIncludeMaps(_incMaps.isSelected());
        }
		// The spinner value is multiplied by 60 before storing, so 15 is stored as 900.
		report[0].setInterval(((Integer) _interval.getValue()).intValue() * 60);

		// Sensor priority
		if (_sensorPriority != null)
		{
				// Index 0, 1 or 2 becomes priority 10, 20 or 30, so index 1 stores 20. Any other
				// index leaves the copied priority unchanged.
				int index = _sensorPriority.getSelectedIndex();
				switch (index)
				{
					case 0:
						report[0].setSensorPriority(10);
						break;
					case 1:
						report[0].setSensorPriority(20);
						break;
					case 2:
						report[0].setSensorPriority(30);
						break;
				}
		}
		
		// Graph settings are written only when both graph controls exist. Graph time comes from
		// the selected SensorHistory even when graphs are unchecked.
		if (_graphPriority != null && _incGraphs != null)
        {
			SensorHistory sh = (SensorHistory) _graphHistory.getSelectedItem();
			report[0].setGraphTime(sh.getSeconds());

			// Stays -1 when graphs are unchecked, so -1 is stored as the graph priority. A checked
			// box with index 2 stores 30.
			int index = -1;
			if (_incGraphs.isSelected()) {
				index = _graphPriority.getSelectedIndex();
				switch (index) {
					case 0:	index = 10;	break;
					case 1:	index = 20;	break;
					case 2:	index = 30;	break;
				}
			}
			report[0].setGraphPriority(index);
		}
		
		return report;
	}
	
     /**
     * Display the server panel for the primary/backup settings
     */
    private static class ServerPanel extends FormPanel
    {
		private NBTextField _hostname;
		private NBComboBox _locale;
		private NBTextField _path;
		private NBTextField _file;
		private NBTextField _userId;
		private NBPasswordField _password;
		private NBPasswordField _confirm;
		private int _serverNum;
		private boolean _isV3Family;
		
		public ServerPanel(boolean primary, NbPeriodicReportFTP report,
                           NBComboBox locales, boolean isV3Family)
		{
			_isV3Family = isV3Family;
			// Slot 0 is primary and 1 is backup. The slot number indexes every report getter and
			// setter here and ends the password error key.
			_serverNum = primary ? 0 : 1;
			
			_hostname = new NBTextField(20);
            if(isV3Family)
            {
                _locale = locales;
            }
			_path = new NBTextField(20);
			_file = new NBTextField(20);
			_userId = new NBTextField(20);
			_password = new NBPasswordField(16);
			_confirm = new NBPasswordField(16);

			// Only the path and file fields get the format menu items; host name and user id do
			// not.
			NBFormat format = NBFormat.createReportFormat();
			TextComponentHelper.addFormatMenuItems(_path, format);
			TextComponentHelper.addFormatMenuItems(_file, format);
			
			addRow(NLS.getString("config.report.ftp.hostname"), _hostname, true);
            if(isV3Family)
            {
			    addRow(NLS.getString("config.report.ftp.locale"), _locale);
            }
			addRow(NLS.getString("config.report.ftp.userId"), _userId);
			addRow(NLS.getString("config.report.ftp.password"), _password);
			addRow(NLS.getString("config.report.ftp.confirm"), _confirm);
			addRow(NLS.getString("config.report.ftp.path"), _path, true);
			addRow(NLS.getString("config.report.ftp.file"), _file, true);

			_hostname.setText(report.getHostName(_serverNum));
			_userId.setText(report.getUserId(_serverNum));
			// The stored password is never loaded; both fields are only marked as holding a value.
			// fillInValues writes a password back only when hasValueChanged() is true.
			_password.setHasValue(true);
			_confirm.setHasValue(true);
			_path.setText(report.getPath(_serverNum));
			_file.setText(report.getFileName(_serverNum));
        }
		
		/**
		 * Fill in this server's values in the report
		 * @param report The object to modify
		 */
		public void fillInValues(NbPeriodicReportFTP report)
		{
			report.setHostName(_serverNum, _hostname.getText());
            if(_isV3Family)
            {
                // _locale is assigned only for V3-family panels, so this read sits behind the same
                // flag.
                LocaleItem item = (LocaleItem)_locale.getSelectedItem();
                report.setLocale(_serverNum, item.getId());
            }
			report.setPath(_serverNum, _path.getText());
			report.setFileName(_serverNum, _file.getText());
			report.setUserId(_serverNum, _userId.getText());
			if (_password.hasValueChanged())
				report.setPassword(_serverNum, _password.getPassword());
		}

		public boolean verify()
		{			
			// Compares both entries by content. On a mismatch the error key ends in the slot
			// number, .0 or .1, and saving is blocked.
			if (!Arrays.equals(_password.getPassword(), _confirm.getPassword()))
			{
				AlertDialog.error(this, NLS.getString("config.report.ftp.error.password." + _serverNum));
				return false;
			}
			
			return true;
		}
	}
	
	//  overriding ok in order to allow setting of properties that were
	//  not mass configured.
    public void ok() {
        // In mass configuration the report is rebuilt here once verify passes. Otherwise this
        // override only delegates to super.ok().
        if (doingMassConfig) {
            if (verify()) {
                NbPeriodicReport[] report = createPeriodicReport();
                report[0].setEnabled(_enabled.isSelected());
                report[0].setIncludePictures(_camPics.isSelected());
                report[0].setSchedule(_schedule.getSchedule());
                report[0].setInterval(((Integer)_interval.getValue()).intValue() * 60);
                // createPeriodicReport never sets graph inclusion, so it is copied from the
                // current _report[0]. Graph time is copied too, then replaced below when the graph
                // controls exist.
                report[0].setIncludeGraphs(_report[0].isIncludeGraphs());
                report[0].setGraphTime(_report[0].getGraphTime());
                if (_sensorPriority != null)
                {
                        int index = _sensorPriority.getSelectedIndex();
                        switch (index)
                        {
                                case 0:
                                        report[0].setSensorPriority(10);
                                        break;
                                case 1:
                                        report[0].setSensorPriority(20);
                                        break;
                                case 2:
                                        report[0].setSensorPriority(30);
                                        break;
                        }
                }
        		
                if (_graphPriority != null && _incGraphs != null)
                {
                        SensorHistory sh = (SensorHistory) _graphHistory.getSelectedItem();
                        report[0].setGraphTime(sh.getSeconds());

                        int index = -1;
                        if (_incGraphs.isSelected()) {
                                index = _graphPriority.getSelectedIndex();
                                switch (index) {
                                        case 0: index = 10; break;
                                        case 1: index = 20; break;
                                        case 2: index = 30; break;
                                }
                        }
                        report[0].setGraphPriority(index);
                }
                
                if (_incMaps != null)
                {
                    report[0].setIncludeMaps(_incMaps.isSelected());
                }
                
                // Order matters: _report[0] is read above, before this assignment replaces the
                // array.
                _report = report;                
                super.ok();
            }
        } else {                
            super.ok();
        }
    }
}
