/*
 * Extends the periodic report editor with e-mail recipients, shown as an address/locale table on
 * V3-family devices or as a plain address list otherwise, plus a button that opens the e-mail
 * server settings. The constructor parses the first report's stored targets and locales into that
 * panel. createPeriodicReport builds a single e-mail report from the edited fields and recipients.
 * ok() either finishes a mass-config edit by storing that report in _report, or warns when the
 * report is enabled without a configured mail server and then saves through the parent.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.SensorHistory;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.parser.variable.NbPeriodicReportEmail;
import com.calvator.widgets.Address;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.EmailAddressListPanel;
import com.calvator.widgets.EmailAddressTablePanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class ReportEmailEditDialog extends ReportEditDialog
{
    /**
     * Only one of the two panels is created, chosen by isV3Family(); the other stays null, and the
     * constructor and createPeriodicReport branch the same way.
     */
    private EmailAddressTablePanel _emailTablePanel;
    private EmailAddressListPanel _emailListPanel;
    /**
     * Set by callers through setEmailConfigured; ok() may overwrite it from the server dialog.
     */
    private boolean _isEmailConfigured;
    private NBButton _emailServerButton;
    private ConfigEmailDialog _emailDialog;
    /**
     * Holds the same value as the parent's private flag of the same name, which this class cannot
     * read.
     */
    private boolean doingMassConfig;

    public ReportEmailEditDialog(Dialog owner, final Host host,
                                 NbPeriodicReport[] report,
                                 boolean isMassConfig,
                                 boolean isSensorPrioritySupported,
                                 boolean isIncMapsSupported,
                                 NbLocaleSettings localeSettings,
                                 boolean isV3Family)
    {
        super(owner, NLS.getString("config.report.email.title"), host, report,
              isMassConfig, isSensorPrioritySupported, isIncMapsSupported,
              localeSettings, isV3Family);
        doingMassConfig = isMassConfig;

        if (isV3Family())
            _emailTablePanel = new EmailAddressTablePanel(host);
        else
            _emailListPanel = new EmailAddressListPanel();

        FormPanel pane = getFormPanel();
        pane.addSeparator(NLS.getString("config.report.email.options"));
        if (isV3Family())
            pane.addRow(new JLabel(NLS.getString("config.report.email.targets")), _emailTablePanel, false, true);
        else
            pane.addRow(new JLabel(NLS.getString("config.report.email.targets")), _emailListPanel, false, true);

        _emailServerButton = new NBButton(NLS.getString("config.email.config.title"));
        // Opens the server settings for the device currently selected in the application frame;
        // the dialog is kept so that ok() can read its result.
        _emailServerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // get the app frame.
                AVAppFrame appframe = ((AVApp) AVApp.getInstance()).getAppFrame();
                _emailDialog = new ConfigEmailDialog(appframe, false);
                _emailDialog.start(appframe.getSelectedBotz());
                _emailDialog.setVisible(true);
            }
        });

        pane.addRow(new JLabel(), _emailServerButton, false, true);

        // Targets and locales are read from report 0 and paired by index: entry i of each
        // describes recipient i.
        List targets = ((NbPeriodicReportEmail)report[0]).getTargets();
        List locales = ((NbPeriodicReportEmail)report[0]).getLocales();
        List list = new ArrayList();
        for (int i=0; i < targets.size(); i++)
        {
            String targetAddress = "";
            String targetLocale = "";
            // a target may be stored as a comma-separated entry; use its last non-blank part
            String[] thisTarget = targets.get(i).toString().split(",");
            if (thisTarget != null)
            {
                for (int cnt = 0; cnt < thisTarget.length; cnt++)
                {
                    // Later pieces overwrite earlier ones, and the chosen piece is not trimmed,
                    // e.g. "a, b" gives " b".
                    if (thisTarget[cnt].trim().length() > 0)
                        targetAddress = thisTarget[cnt];
                }
            }
            else
            {
                String target = targets.get(i).toString();
                if (target.trim().length() > 0)
                    targetAddress = targets.get(i).toString();
            }
            
            // the locales list may be missing or shorter than the targets list
            if (locales != null && i < locales.size())
            {
                // Locales follow the same last-non-blank rule as targets; a missing entry leaves
                // targetLocale empty.
                String[] thisLocale = locales.get(i).toString().split(",");
                if (thisLocale != null)
                {
                    for (int cnt = 0; cnt < thisLocale.length; cnt++)
                    {
                        if (thisLocale[cnt].trim().length() > 0)
                            targetLocale = thisLocale[cnt];
                    }
                }
                else
                {
                    String locale = locales.get(i).toString();
                    if (locale.trim().length() > 0)
                        targetLocale = locales.get(i).toString();
                }
            }

            // V3 recipients keep their locale in an Address; the others store only the address
            // string.
            if (isV3Family())
            {
                Address address = new Address(targetAddress, targetLocale);
                list.add(address);
            }
            else
                list.add(targetAddress);
        }

		if (isV3Family())
            _emailTablePanel.set(list);
		else
            _emailListPanel.set(list);
    }
    
    public void setEmailConfigured(boolean configured)
    {
        _isEmailConfigured = configured;
    }

    public void ok()
    {
        if (doingMassConfig)
        {
            // Mass configuration builds the report here instead of writing it; the parent's ok()
            // then just closes, and the caller reads the result with getPeriodicReport.
            if (verify())
            {
                NbPeriodicReport[] report = createPeriodicReport();
                report[0].setEnabled(_enabled.isSelected());
                report[0].setIncludePictures(_camPics.isSelected());
                report[0].setSchedule(_schedule.getSchedule());
                report[0].setInterval(((Integer)_interval.getValue()).intValue()
                                                                     * 60);
                // Include-graphs and graph time start from the report being edited; graph time is
                // then replaced from the combo when the graph widgets exist.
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

                // graph history time
                if (_graphPriority != null && _incGraphs != null)
                {
                    SensorHistory sh = 
                            (SensorHistory)_graphHistory.getSelectedItem();
                    report[0].setGraphTime(sh.getSeconds());

                    // graph priority
                    int index = -1;
                    // index stays -1 to mark graphs excluded; a checked box maps combo index 0, 1,
                    // 2 to 10, 20, 30.
                    if (_incGraphs.isSelected())
                    {
                        index = _graphPriority.getSelectedIndex();
                        switch (index)
                        {
                            case 0:
                                index = 10;
                                break;
                            case 1:
                                index = 20;
                                break;
                            case 2:
                                index = 30;
                                break;
                        }
                    }
                    report[0].setGraphPriority(index);
                }


                if (_incMaps != null)
                    report[0].setIncludeMaps(_incMaps.isSelected());

                _report = report;
                super.ok();
            }
        }
        else
        {
            // A server dialog that was opened and confirmed overrides the flag given through
            // setEmailConfigured.
            if ((_emailDialog != null) && _emailDialog.isOk())
                _isEmailConfigured = _emailDialog.isEmailServerConfigured();

            // The warning does not stop the save; the parent's ok() runs afterwards either way.
            if (!_isEmailConfigured && isReportEnabled())
            {
                AlertDialog.warn(this,
                        NLS.getString("config.report.email.noSMTP"),
                        NLS.getString("config.report.email.noSMTP.info"));
            }

            super.ok();
        }
    }
    
    public NbPeriodicReport[] createPeriodicReport()
    {
        // Starts from a NbPeriodicReportEmail constructed from the current first report, then sets
        // its options and recipients from the widgets; the parent's ok() later sets the shared
        // options again.
        NbPeriodicReportEmail[] report = {new NbPeriodicReportEmail(getPeriodicReport()[0])};
        report[0].setEnabled(_enabled.isSelected());
        report[0].setIncludePictures(_camPics.isSelected());
        report[0].setSchedule(_schedule.getSchedule());
        if (_incMaps != null)
            report[0].setIncludeMaps(_incMaps.isSelected());
        report[0].setInterval(((Integer)_interval.getValue()).intValue() * 60);
        report[0].setIncludeGraphs(_report[0].isIncludeGraphs());
        report[0].setGraphTime(_report[0].getGraphTime());

        if (isV3Family())
        {
            for (int i=0; i < (_emailTablePanel.getListSize()); i++)
            {
                Address address = (Address)_emailTablePanel.getModel().get(i);
                report[0].addTarget(address.getAddress());
                // A locale is added only for addresses that have one, so the locales list can be
                // shorter than the targets list, a case the constructor allows for when reading
                // back.
                if(address.getLocale() != null)
                    report[0].addLocale(address.getLocaleId());
            }
        }
        else
        {
            for (int i=0; i < (_emailListPanel.getListSize()); i++)
            {
                report[0].addTarget(((String)_emailListPanel.getList().get(i)));
            }
        }
        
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
        
        // graph history time
        if (_graphPriority != null && _incGraphs != null)
        {
            SensorHistory sh = (SensorHistory)_graphHistory.getSelectedItem();
            report[0].setGraphTime(sh.getSeconds());
            
            // graph priority
            int index  = -1;
            // Same encoding as in ok(): -1 when unchecked, otherwise 10, 20 or 30 from the combo
            // index.
            if (_incGraphs.isSelected())
            {
                index = _graphPriority.getSelectedIndex();
                switch (index)
                {
                    case 0:
                        index = 10;
                        break;
                    case 1:
                        index = 20;
                        break;
                    case 2:
                        index = 30;
                        break;
                }
            }
            report[0].setGraphPriority(index);
        }
        return report;
    }
}
