/*
 * Provides the shared editor for a periodic report's options: enabled, camera pictures, maps,
 * graphs, schedule, interval and sensor/graph priority, with hooks for subclasses to add rows and
 * build the report objects to save. The constructor shows the first report's values, creating the
 * priority and graph widgets only when the flags and the report support them. On OK outside mass
 * configuration, the widget values are copied into each report from createPeriodicReport and
 * written in the background; requestFinished then adopts the saved reports and closes, or shows an
 * error. In mass configuration OK closes at once and the caller reads getPeriodicReport.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.SensorHistory;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.parser.variable.NbPeriodicReport;
import com.calvator.request.PeriodicReportWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LocaleItem;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.TimeScheduleButton;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

abstract public class ReportEditDialog extends NBDialog 
    implements RequesterWorker.Listener
{
    protected Host _host;
    /**
     * Array of reports being edited; only element 0 feeds the widgets, and handleSave replaces the
     * array with the written result.
     */
    protected NbPeriodicReport[] _report;
    protected JCheckBox _enabled;
    protected NBSpinner _interval;
    protected JCheckBox _camPics;
    protected JCheckBox _incMaps;
    protected JCheckBox _incGraphs;
    protected TimeScheduleButton _schedule;
    /**
     * _sensorPriority stays null unless sensor priority is supported; _incGraphs, _graphPriority
     * and _graphHistory further require report[0].supportsGraphs(), so they may also stay null.
     */
    protected JComboBox _sensorPriority;
    protected JComboBox _graphPriority;
    protected JComboBox _graphHistory;
    private NbLocaleSettings _localeSettings;
    /**
     * Set from isMassConfig; when true, ok() skips verification and the write.
     */
    private boolean doingMassConfig;

    private boolean _isV3Family;
    
    public ReportEditDialog(Dialog owner, String title, Host host, 
                            NbPeriodicReport[] report, boolean isMassConfig,
                            boolean isSensorPrioritySupported,
                            boolean isIncMapsSupported,
                            NbLocaleSettings localeSettings, boolean isV3Family)
    {
        super(owner, title, true);
        doingMassConfig = isMassConfig;
        _isV3Family = isV3Family;
        _host = host;
        _report = report;
        _localeSettings = localeSettings;
        _enabled = new JCheckBox(NLS.getString("config.report.enabled"));
        // Interval spinner in minutes; 7*24*60 = 10080 minutes is one week. The report itself
        // stores seconds.
        _interval = new NBSpinner(15, 1, 7*24*60, 1);
        _camPics = new JCheckBox(NLS.getString("config.report.camPics"));
        _schedule = new TimeScheduleButton(NLS.getString("config.report.schedule"),
                                           NLS.getString("config.report.schedule.title"));
        _schedule.setHelpContext(getClass().getName());

        // include maps check box
        if (isIncMapsSupported)
        {
            _incMaps = new JCheckBox(isMassConfig ?
                                     NLS.getString("config.report.incMaps.ifsupported") :
                                     NLS.getString("config.report.incMaps"));
        }

        // sensor priority and graphs
        if (isSensorPrioritySupported)
        {
            // sensor priority combo
            _sensorPriority = new JComboBox();
            // Item order maps to stored priority codes: index 0 to 10, 1 to 20, 2 to 30, decoded
            // below and encoded again in ok().
            _sensorPriority.addItem(NLS.getString("config.report.high"));
            _sensorPriority.addItem(NLS.getString("config.report.medium"));
            _sensorPriority.addItem(NLS.getString("config.report.low"));

            // graph priority and history combos
            if (report[0].supportsGraphs())
            {
                // include graphs check box
                _incGraphs = new JCheckBox(NLS.getString("config.report.incGraphs"));

                // graph priority combo
                _graphPriority = new JComboBox();
                _graphPriority.addItem(NLS.getString("config.report.high"));
                _graphPriority.addItem(NLS.getString("config.report.medium"));
                _graphPriority.addItem(NLS.getString("config.report.low"));

                // graph history combo
                _graphHistory = new JComboBox();
                // History choices in seconds, from 1 hour (3600) to 24 hours (86400); the loaded
                // value is matched to them by exact seconds below.
                _graphHistory.addItem(new SensorHistory(1*60*60));
                _graphHistory.addItem(new SensorHistory(2*60*60));
                _graphHistory.addItem(new SensorHistory(3*60*60));
                _graphHistory.addItem(new SensorHistory(4*60*60));
                _graphHistory.addItem(new SensorHistory(6*60*60));
                _graphHistory.addItem(new SensorHistory(8*60*60));
                _graphHistory.addItem(new SensorHistory(10*60*60));
                _graphHistory.addItem(new SensorHistory(12*60*60));
                _graphHistory.addItem(new SensorHistory(14*60*60));
                _graphHistory.addItem(new SensorHistory(16*60*60));
                _graphHistory.addItem(new SensorHistory(18*60*60));
                _graphHistory.addItem(new SensorHistory(20*60*60));
                _graphHistory.addItem(new SensorHistory(22*60*60));
                _graphHistory.addItem(new SensorHistory(24*60*60));
            }
        }

        // create and attach panel
        FormPanel pane = new FormPanel();
        // Rows appear in this order; subclasses append further rows through getFormPanel() after
        // this constructor returns.
        pane.addSeparator(NLS.getString("config.report.options"));
        pane.addRow("", _enabled);
        pane.addRow("", _camPics);
        if (isIncMapsSupported)
            pane.addRow("", _incMaps);
        if (report[0].supportsGraphs())
            pane.addRow("", _incGraphs);
        pane.addRow("", _schedule);
        pane.addRow(NLS.getString("config.report.interval"), createIntervalPanel());
        if (_sensorPriority != null)
        {
            pane.addRow(NLS.getString("config.report.priority.sensor"), _sensorPriority);
            if (report[0].supportsGraphs())
            {
                pane.addRow(NLS.getString("config.report.priority.graph"), _graphPriority);
                pane.addRow(NLS.getString("config.report.graph.history"), _graphHistory);
            }
        }
        setContentPane(pane);

        _enabled.setSelected(report[0].isEnabled());
        _camPics.setSelected(report[0].isIncludePictures());
        _schedule.setSchedule(report[0].getSchedule());
        if (_incMaps != null)
            _incMaps.setSelected(report[0].isIncludeMaps());
        // The stored interval is in seconds and becomes whole minutes by integer division, e.g.
        // 3600 gives 60 and 90 gives 1.
        _interval.setValue(new Integer(report[0].getInterval() / 60));
        if (_sensorPriority != null)
        {
            int priority = report[0].getSensorPriority();
            // A code other than 10, 20 or 30 leaves the combo's current selection.
            switch (priority)
            {
                case 10:
                    _sensorPriority.setSelectedIndex(0);
                    break;
                case 20:
                    _sensorPriority.setSelectedIndex(1);
                    break;
                case 30:
                    _sensorPriority.setSelectedIndex(2);
                    break;
            }
            if (report[0].supportsGraphs())
            {
                priority = report[0].getGraphPriority();
                int graphTime = report[0].getGraphTime();
                // A graph priority of -1 means graphs are excluded, so the checkbox is cleared and
                // the priority and history combos keep their current selection.
                _incGraphs.setSelected(priority != -1);
                if (priority != -1)
                {
                    switch (priority)
                    {
                        case 10:
                            _graphPriority.setSelectedIndex(0);
                            break;
                        case 20:
                            _graphPriority.setSelectedIndex(1);
                            break;
                        case 30:
                            _graphPriority.setSelectedIndex(2);
                            break;
                    }
                    // If graphTime matches none of the listed durations, the history combo keeps
                    // its current selection.
                    for (int i = 0; i < _graphHistory.getItemCount(); i++)
                    {
                        SensorHistory sh = (SensorHistory)_graphHistory.getItemAt(i);
                        if (sh.getSeconds() == graphTime)
                        {
                            _graphHistory.setSelectedIndex(i);
                            break;
                        }
                    }
                }
                // Applies the priority clamp and the enabled states once for the loaded values.
                updateSensorAndGraphItems();
            }
        }
        // Listeners are attached only after every initial value above has been set.
        EventInitializer.addEventListeners(this);
    }

    /**
     * This handler and the two below rerun the clamp and enabled-state update when their widget
     * fires.
     */
    private void _sensorPriority_actionPerformed(ActionEvent ev)
    {
        updateSensorAndGraphItems();
    }

    private void _graphPriority_actionPerformed(ActionEvent ev)
    {
        updateSensorAndGraphItems();
    }

    private void _incGraphs_actionPerformed(ActionEvent ev)
    {
        updateSensorAndGraphItems();
    }

    private void updateSensorAndGraphItems()
    {
        // Combo index 0 is the highest priority. When the sensor index is smaller than the graph
        // index, the graph is raised to the sensor's priority; e.g. sensor High (0) with graph Low
        // (2) sets graph to High (0), so the graph index never ends above the sensor index. The
        // graph combos are enabled only while include graphs is checked.
        if (_sensorPriority != null && _graphPriority != null)
        {
            int sensorPriority = _sensorPriority.getSelectedIndex();
            int graphPriority = _graphPriority.getSelectedIndex();
            if (sensorPriority < graphPriority)
                _graphPriority.setSelectedIndex(sensorPriority);
            _graphPriority.setEnabled(_incGraphs.isSelected());
            _graphHistory.setEnabled(_incGraphs.isSelected());
        }
    }
    
    public NbPeriodicReport[] getPeriodicReport()
    {
        return _report;
    }

    public void addNotify()
    {
        // Packing and centering happen when the dialog's native peer is created, so the size
        // covers rows a subclass added after this class's constructor.
        super.addNotify();
        pack();
        centerInFrame();
    }

    public void ok()
    {
        // In mass configuration nothing is written; the dialog just closes through the parent's
        // ok().
        if (doingMassConfig)
        {
            super.ok();
            return;
        }

        if (verify())
        {
            // The subclass builds the report array; the loop then overwrites the shared options of
            // every element from the widgets.
            NbPeriodicReport[] report = createPeriodicReport();
            
            for (int cnt = 0; cnt < report.length; cnt++)
            {
                report[cnt].setEnabled(_enabled.isSelected());
                report[cnt].setIncludePictures(_camPics.isSelected());
                report[cnt].setSchedule(_schedule.getSchedule());
                // Minutes back to seconds, e.g. 15 gives 900.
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

                    // graph history time
                    if (_incGraphs != null)
                    {
                        // Graph time is saved even when graphs are unchecked; only the priority
                        // records the exclusion, as -1.
                        SensorHistory sh = (SensorHistory)_graphHistory.getSelectedItem();
                        report[cnt].setGraphTime(sh.getSeconds());

                        // graph priority
                        if (_incGraphs.isSelected())
                        {
                            index = _graphPriority.getSelectedIndex();
                            switch (index)
                            {
                                case 0:
                                    report[cnt].setGraphPriority(10);
                                    break;
                                case 1:
                                    report[cnt].setGraphPriority(20);
                                    break;
                                case 2:
                                    report[cnt].setGraphPriority(30);
                                    break;
                            }
                        }
                        else
                        {
                            // include graphs = false
                            report[cnt].setGraphPriority(-1);
                        }
                    }
                }

                if (_incMaps != null)
                    report[cnt].setIncludeMaps(_incMaps.isSelected());
            }

            // The write runs on a RequesterWorker with this dialog as listener, and the dialog
            // stays open until requestFinished reports the outcome. Both the new and the current
            // report arrays are passed.
            Requester req = new PeriodicReportWriteRequester(_host, report, _report);
            new RequesterWorker(this, req, this).start();
        }
    }
    
    public void requestFinished(Requester req, Throwable exception)
    {
        // Only write requests are handled; other requester types are ignored.
        if (req instanceof PeriodicReportWriteRequester)
            handleSave((PeriodicReportWriteRequester)req, exception);
    }
    
    //======================================================================
    // Protected methods
    //======================================================================
    protected FormPanel getFormPanel()
    {
        // The cast holds because the constructor set a FormPanel as the content pane.
        return (FormPanel)getContentPane();
    }
    
    //======================================================================
    // Abstract methods
    //======================================================================
    abstract public NbPeriodicReport[] createPeriodicReport();
    
    //======================================================================
    // Protected methods
    //======================================================================
    protected boolean verify()
    {
        // The default accepts everything; a subclass returning false makes ok() do nothing outside
        // mass configuration.
        return true;
    }
    
    protected boolean isReportEnabled()
    {
        return _enabled.isSelected();
    }

    //======================================================================
    // Private methods
    //======================================================================
    private void handleSave(PeriodicReportWriteRequester req, Throwable exception)
    {
        // On success the written reports replace _report before closing, so getPeriodicReport
        // returns them; on failure the dialog stays open and shows an error.
        if (req.isSuccess())
        {
            _report = req.getPeriodicReport();
            super.ok();
        }
        else
        {
            error(NLS.getString("config.report.error.save"), exception);
        }
    }
    
    private Box createIntervalPanel()
    {
        Box pane = Box.createHorizontalBox();
        pane.add(_interval);
        pane.add(Box.createHorizontalStrut(3));
        pane.add(new JLabel(NLS.getString("unit.minutes")));
        return pane;
    }


    public NBComboBox addLocales(NBComboBox component, String item)
    {
        // Fills the combo with the device's language choices, sorted and skipping ids that contain
        // '@', then selects item if it is given, otherwise the current language. If nothing
        // matches, index stays -1 and the selection is cleared; with no locale settings the combo
        // is returned unchanged.
        if (_localeSettings != null)
        {
            int index = -1;

            ArrayList list = new ArrayList();
            List locales = _localeSettings.getLanguageSelections();
            for (int i=0; i < locales.size(); i++)
            {
                String id = locales.get(i).toString();
                
                // skip locale ids containing '@'
                if (id.indexOf('@') == -1)
                    list.add(new LocaleItem(id));
            }

            // Sorting uses LocaleItem's natural ordering, so index i below is the position in the
            // sorted list as added to the combo.
            Collections.sort(list);

            for (int i=0; i < list.size(); i++)
            {
                LocaleItem li = (LocaleItem)list.get(i);
                component.addItem(li);

                if (item != null  && item.length() > 0)
                {
                    // make sure selected item gets selected
                    if (li.getId().equals(item))
                        index = i;
                }
                else
                {
                    if (li.getId().equals(_localeSettings.getLanguage()))
                        index = i;
                }

                // select current item specified
                if (li.getId().equals(item))
                    index = i;
            }

            component.setSelectedIndex(index);
        }
        return component;
    }
    
    public boolean isV3Family()
    {
        return _isV3Family;
    }
    
    public void setV3Family(boolean family)
    {
        _isV3Family = family;
    }
}
