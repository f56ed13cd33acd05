/*
 * Builds a dialog panel that edits one ReportEntry: its label, an export chosen from a combo box,
 * an enable checkbox with cron days and time, and a field delimiter. The constructor loads the
 * entry's current values into the widgets. It also starts a request whose export configs
 * handleRequest adds to the export list. The two actionPerformed methods keep the schedule
 * controls in step with the checkbox and the export choice. verify checks the choices, copies them
 * back into the same ReportEntry, and may ask the user about the entry's id; getReportEntry then
 * returns that edited entry.
 */
package com.calvator.plugins.nbc.reports;

import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.CronSchedulePanel;
import com.calvator.gui.nbc.UserPreferences;
import com.calvator.model.export.ExportConfig;
import com.calvator.model.report.ReportEntry;
import com.calvator.nls.NLS;
import com.calvator.request.Requester;
import com.calvator.request.nbc.export.GetExportRequester;
import com.calvator.threadsched.CronSchedule;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.NBWizardCheck;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Has gui for selecting export to use, dates, and times to
 * schedule a report save.
 */
class SaveReportPanel extends JPanel implements NBWizardCheck {
    
    /**
     * The entry being edited; verify writes the user's choices back into this same object, which
     * getReportEntry returns.
     */
    private ReportEntry _reportEntry;
    private JLabel _label;
    private JCheckBox _enabled;
    private CronSchedulePanel _cron;
    private NBComboBox _export;
    private NBListModel _exportModel;
    private NBComboBox _delimiter;
    private NBListModel _delimiterModel;
    private JRadioButton[] _choices;
    
    /**
     * Message keys for the delimiter choices. Each index lines up with SEPARATOR_CHAR, because
     * DelimiterContainer reads both arrays with one index, so the two arrays must keep the same
     * length and order.
     */
    private static final String[] SEPARATOR_CHAR_LABEL = new String[] {
        "plugin.report.semi",
        "plugin.report.comma",
        "plugin.report.tab",
        "plugin.report.space",
    };
    
    private static final char[] SEPARATOR_CHAR = new char[] {
            ';',
            ',',
            '\t',
            ' ',
    };
    
    public SaveReportPanel(ReportEntry reportEntry) {
        super(new BorderLayout());
        _reportEntry = reportEntry;
        _exportModel = new NBListModel();
        _export = new NBComboBox(new NBComboBoxModel(_exportModel));
        // The "none" entry is added first at index 0, so export configs added later start at index
        // 1, and index 0 elsewhere in this class means no export.
        _exportModel.add(0, new String(NLS.tr("plugin.report.none")));
        setBorder(Borders.DIALOG_BORDER);
        _label = new JLabel(_reportEntry.getLabel());
        FormPanel fp = new FormPanel();
        fp.addRow(NLS.tr("plugin.report.label"), _label);
        _enabled = new JCheckBox(NLS.tr("plugin.report.scheduled"));
        // A null cron string gives the schedule panel a null schedule instead of a parsed one.
        _cron = new CronSchedulePanel(_reportEntry.getCron() == null ? null : 
            new CronSchedule(_reportEntry.getCron()),
            UserPreferences.getInstance().is24HourTime());
        _enabled.setSelected(_reportEntry.isEnabled());
        fp.addRow(NLS.tr("plugin.report.exporttouse"), _export, false);
        fp.addRow("", _enabled); // $NON-NLS-1$
        fp.addRow(NLS.tr("nbc.admin.days"), _cron.getDaysPanel(), false); // $NON-NLS-1$
        fp.addRow(NLS.tr("nbc.admin.time"), _cron.getTimePanel(), false); // $NON-NLS-1$
        _delimiterModel = new NBListModel();
        _delimiter = new NBComboBox(new NBComboBoxModel(_delimiterModel));
        for(int i = 0; i < SEPARATOR_CHAR_LABEL.length; i++) {
            _delimiterModel.add(new DelimiterContainer(i));
        }
        // Set current selection from report entry
        if(_reportEntry.getDelimiter() != 0){
            // A stored delimiter of 0 counts as unset and selects the first choice, the semicolon.
            // Otherwise the choice with the matching character is selected, for example ','
            // selects index 1; if no choice matches, no selection is set here.
            for(int i = 0; i < _delimiter.getItemCount(); i++) {
                if(((DelimiterContainer)_delimiter.getItemAt(i))
                    .getDelimiter() == _reportEntry.getDelimiter()){
                    _delimiter.setSelectedIndex(i);
                }
            }
        }else{
            _delimiter.setSelectedIndex(0);
        }
        fp.addRow(NLS.tr("plugin.report.delimiter"),_delimiter,false);
        add(fp, BorderLayout.CENTER);
        // Export configs are fetched by a request job that gets this panel as its target;
        // handleRequest fills the combo box from the finished GetExportRequester.
        GetExportRequester req = new GetExportRequester();
        startRequestJob(req, this);
        EventInitializer.addEventListeners(this);
        // Called once directly so that the schedule panel's enabled state matches the checkbox
        // value just loaded from the entry.
        _enabled_actionPerformed(null);
    }
    
    /* (non-Javadoc)
     * @see com.calvator.widgets.NBWizardCheck#verify(java.awt.Component)
     */
    public boolean verify(Component owner) {
        boolean ok = true;
        String label = _label.getText().trim();
        // An enabled schedule with no cron expression is refused with a warning, and the entry is
        // left unchanged.
        if(_cron.createSchedule().getExpression() == null && _enabled.isSelected()) {
            AlertDialog.warn(owner, NLS.tr("plugin.report.save.dates"), null);
            ok = false;
        } else {
            _reportEntry.setLabel(label);
            _reportEntry.setEnabled(_enabled.isSelected());
            _reportEntry.setCron(_cron.createSchedule().getExpression());
            // Index 0 is the "none" entry, which is stored as an empty export id.
            if(_export.getSelectedIndex() != 0) {
                ExportContainer container = (ExportContainer)_export.getSelectedItem();
                _reportEntry.setExport(container.getId());
            } else {
                _reportEntry.setExport(""); //$NON-NLS-1$
            }
            DelimiterContainer delContainer = 
                (DelimiterContainer)_delimiter.getSelectedItem();
            _reportEntry.setDelimiter(delContainer.getDelimiter());
            // An id that differs from the id a new ReportEntry gets makes the user choose. Answer
            // 1 sets the id to "nbReportEntry_*", answer 2 makes verify return false, and any
            // other answer keeps the id. In every case the entry's other fields were already
            // updated above.
            if(!_reportEntry.getId().equals((new ReportEntry()).getId())) {
                int result = AlertDialog.ask(owner, 
                    NLS.tr("plugin.report.overwritemsg"), 
                    NLS.tr("plugin.report.overwriteinfo"), 
                    NLS.tr("nbDialog.cancel"), JOptionPane.QUESTION_MESSAGE);
                if(result == 1) {
                    _reportEntry.setId("nbReportEntry_*"); // $NON-NLS-1$
                } else if(result == 2) {
                    ok = false;
                }
            }
        }
        return ok;
    }
    
    /**
     * @return reportEntry
     */
    public ReportEntry getReportEntry() {
        return _reportEntry;
    }
    
    /**
     * @param job job of request
     * @param req export request object
     */
    private void handleRequest(RequestJob job, GetExportRequester req) {
        // Starts at 1 because index 0 holds the "none" entry. Each config is appended, and the one
        // whose id equals the entry's export is selected; for example, a match on the second
        // config selects index 2.
        int index = 1;
        boolean setIndex = false;
        for(ExportConfig export : req.getExportConfigs()) {
            _exportModel.add(new ExportContainer(export));
            if(export.getId().equals(_reportEntry.getExport())) {
                _export.setSelectedIndex(index);
                setIndex = true;
            }
            index++;
        }
        // With no matching id, "none" is selected; the count is at least 1 because that entry is
        // always present.
        if(!setIndex && _export.getItemCount() > 0) {
            _export.setSelectedIndex(0);
        }
    }
    
    /**
     * Starts a request for the export configs.
     * @param req request that is run.
     * @param target object to handle request results.
     */
    protected void startRequestJob(Requester req, Object target) {
        (new RequestJob(req, null, target)).start();
    }
    
    /**
     * The schedule controls follow the checkbox, so an unchecked box disables the cron panel.
     */
    private void _enabled_actionPerformed(ActionEvent ev) {
        _cron.setEnabled(_enabled.isSelected());
    }

    private void _export_actionPerformed(ActionEvent ev) {
        // Choosing "none" forces scheduling off and disables the checkbox. Dates that the cron
        // panel reports as invalid are cleared by passing it a null schedule.
        if(_export.getSelectedIndex() == 0){
            _enabled.setSelected(false);
            _enabled.setEnabled(false);
            _enabled_actionPerformed(null);
            if(!_cron.isValidDates()) {
                _cron.setValues((CronSchedule)null);
            }
        }else{
            _enabled.setEnabled(true);
        }
    }
    
    /**
     * Container for displaying values in exports combobox.
     */
    private static class ExportContainer {
        private ExportConfig export;
        
        /**
         * Constructor for container class.
         * @param config export config.
         */
        protected ExportContainer(ExportConfig config) {
            export = config;
        }
        
        /**
         * @return id of export
         */
        public String getId() {
            return export.getId();
        }
        
        /** 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            String label;
            // Labels over 50 characters are cut to their first 50 plus "...". The shown text is
            // the remote resource type, a dash, then that label; for example, a 60-character label
            // shows 50 characters followed by "...".
            if(export.getLabel().length() <= 50) {
                label = export.getLabel();
            } else {
                label = export.getLabel().substring(0, 50) + "..."; //$NON-NLS-1$
            }
            return export.getRemoteResource().getType() + "-" + label; //$NON-NLS-1$
        }
    }
    
    /**
     * Container class for delimiter char.
     */
    private static class DelimiterContainer {
        private int index;
        
        /**
         * @param i index
         */
        protected DelimiterContainer(int i) {
            index = i;
        }
        
        /**
         * @return delimiter char
         */
        public char getDelimiter() {
            // index was taken from a position in SEPARATOR_CHAR_LABEL, so it is valid here only
            // while both arrays keep the same length.
            return SEPARATOR_CHAR[index];
        }
       
        /** 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return NLS.tr(SEPARATOR_CHAR_LABEL[index]);
        }
    }
}
