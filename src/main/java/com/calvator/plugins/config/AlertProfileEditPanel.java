/*
 * Swing panel for editing an alert profile: its label, a table of its schedules and an optional
 * "disabled until" time. The constructor builds the widgets from the requester, binds the private
 * `_field_event` methods through EventInitializer and then calls init, which fills the table with
 * only the schedules whose isNBC is false. The add, edit and remove handlers change the sorted
 * table model and keep the Add button within the escalation-levels feature limit. verify checks
 * the label and the disable time before write. getWriteRequester builds a profile from the table
 * rows plus the carried-over isNBC schedules, and handleWriteRequest keeps the result and closes
 * the panel.
 */
package com.calvator.plugins.config;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAlertProfile;
import com.calvator.parser.variable.NbFeature;
import com.calvator.parser.variable.NbLocaleSettings;
import com.calvator.request.AlertProfileRequester;
import com.calvator.request.AlertProfileWriteRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.EnabledDates;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.DateTimePanel;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBSortedTable;
import com.calvator.widgets.NBSortedTableModel;
import com.calvator.widgets.NBTable;
import com.calvator.widgets.NBTableCellRenderer;
import com.calvator.widgets.NBTableModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTimeZone;

/**
 *
 * The panel used to edit a NbAlertProfile object (aka a "profile").
 * Profiles consist of lists of schedules.  Schedules with
 * {@link AlertProfileSchedule#isNBC AlertProfileSchedule#isNBC =
 * true} are not shown in the table but are carried over unchanged
 * when the profile is written.
 *
 */
public class AlertProfileEditPanel
    extends VariableEditPanel
{
    /**
     * Add is enabled or disabled by the escalation-levels feature; Edit and Remove follow the
     * table selection.
     */
    private NBButton _addButton;
    private NBButton _editButton;
    private NBButton _removeButton;

    /**
     * The table wraps a ScheduleTableModel; _model is its sorted model, and every row access in
     * this class goes through it.
     */
    private NBSortedTable _table;
    private NBSortedTableModel _model;
    /**
     * Holds the "disable until" time, which is enabled only while _globalDisable is checked.
     */
    private DateTimePanel _dateTimePanel;
    
    private JCheckBox _globalDisable;
    private NBTextField _label;
    /**
     * The profile being edited; it also supplies the isNBC schedules that getWriteRequester
     * carries over.
     */
    private NbAlertProfile _nbAlertProfile;
    /**
     * Both flags come from the requester and are passed to every schedule edit panel.
     */
    private boolean _isCaptureFieldSupported;
    private boolean _isMapFieldSupported;
    
    /**
     * Existing profiles, used by verify for the duplicate-label check; when null, that check is
     * skipped.
     */
    private List _nbAlertProfiles;

    // Requester supplying the host, the bot time and the existing profiles.
    private AlertProfileRequester _requester;

    
    /**
     *
     * Creates a new AlertProfileEditPanel object
     *
     * @param req the requester the panel is built from
     * @param profile an AlertProfile object to initialize from
     */
    public AlertProfileEditPanel(AlertProfileRequester req, NbAlertProfile profile) {
	// The title, description and icon path go to the base panel, and the host comes from the
	// requester.
	super(null, req.getHost(),
	      NLS.getString("config.profile.title"),
	      NLS.getString("config.profile.desc"),
	      "/com/calvator/plugins/config/images/profile.png");
	_requester = req;
	_isCaptureFieldSupported = req.isCaptureFieldSupported();
	_isMapFieldSupported = req.isMapFieldSupported();
	NbLocaleSettings locale = req.getNbLocaleSettings();
	_nbAlertProfiles = req.getVariableList(NbAlertProfile.class);

	// The dates offered run from now to the same moment five years later, so a profile can be
	// suppressed at most about five years ahead.
	Date start = new Date();
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(start);
	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 5);
	List dates = EnabledDates.calculateRange(start, calendar.getTime());
	// Uses the 24-hour format unless the locale settings ask for 12-hour mode; without locale
	// settings the 24-hour format is kept.
	String timeformat = "HH:mm:ss";
	if (locale != null) {
	    if (locale.is12HourMode())
		timeformat = "hh:mm:ss a";
	}
	_dateTimePanel = new DateTimePanel(timeformat,12,dates);
	// Starts at the bot's timestamp, shown in the locale's time zone or the JVM default zone when
	// there are no locale settings.
	_dateTimePanel.setTime(req.getVariableSet().getTimeStamp(),
				locale != null
				? DateTimeZone.forID(locale.getTimeZone())
				: DateTimeZone.getDefault());
	_label = new NBTextField(20);
	_globalDisable =
	    new JCheckBox(NLS.getString("config.profile.global.suppress.until"));

	_addButton =  new NBButton(NLS.getString("config.profile.add"));
	_editButton =  new NBButton(NLS.getString("config.profile.edit"));
	_removeButton =  new NBButton(NLS.getString("config.profile.remove"));

	_table = new NBSortedTable(new ScheduleTableModel());
	_model = _table.getSortedModel();
	// The four fractions sum to 1.0, giving the label column 40% and start, repeat and interval
	// 20% each.
	_table.setColumnWidthPercentages(new float[] {0.4f, 0.2f, 0.2f, 0.2f});
	_table.setDefaultRenderer(Object.class, new ScheduleTableRenderer());
	_table.setPreferredSize(new Dimension(500,
		_table.getPreferredSize().height));
	// Single selection, because edit and remove act on exactly one selected row.
	_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	setLayout(new BorderLayout(0,5));
	JTabbedPane tabs = new JTabbedPane();
	tabs.addTab(NLS.getString("config.profile.schedules"),buildSchedulePanel());
	tabs.addTab(NLS.getString("config.profile.advanced"),buildGlobalPanel());
	add(tabs, BorderLayout.CENTER);

	ButtonBarBuilder builder = new ButtonBarBuilder();
	builder.addFixed(new JLabel(NLS.getString("config.profile.label")));
	builder.addRelatedGap();
	builder.addFixed(_label);
	add(builder.getPanel(), BorderLayout.NORTH);

	// These stay disabled until the table reports a selection through _table_nbTableEvent.
	_editButton.setEnabled(false);
	_removeButton.setEnabled(false);

	// Called directly with a null event so the date panel starts out matching the checkbox, which
	// is unchecked here.
	_globalDisable_itemStateChanged(null);
	// Must run after every named field exists, because the handlers are matched to fields by name.
	EventInitializer.addEventListeners(this );
	// Runs last, since it fills widgets created above and fires the load event.
	init(profile);
    }

    
    /**
     *
     * Retrieve the editable alert profile from this panel
     *
     * @return the alert profile object associated with this panel
     */
    public NbAlertProfile getAlertProfile() {
	return _nbAlertProfile;
    }

    
    /**
     *
     * Builds the a variable write request that will update
     * this profile file.
     *
     * @return a VariableWriteRequester for updating this profile file
     */
    public VariableWriteRequester getWriteRequester() {
	NbAlertProfile profile;

	// The copy starts from the original profile; the label and schedules are then taken from the
	// panel.
	profile = new NbAlertProfile(_nbAlertProfile);
	profile.setLabel(_label.getText());

	// Visible schedules are added in the sorted model's order, and the hidden isNBC ones are
	// appended after them.
	for (int i=0; i<_model.size(); i++) {
	    AlertProfileSchedule sched =
		(AlertProfileSchedule)_model.get(i);
	    profile.add(new AlertProfileSchedule(sched));
	}

	for (int i=0; i<_nbAlertProfile.getScheduleSize(); i++) {
	    AlertProfileSchedule sched = _nbAlertProfile.getSchedule(i);
	    if (sched.isNBC())
		profile.add(new AlertProfileSchedule(sched));
	}

	// The date panel returns milliseconds while the profile stores seconds, so a time of
	// 1700000000000 ms is written as 1700000000. When the box is unchecked, the value is cleared
	// to 0.
	if (_globalDisable.isSelected())
	    profile.setDisableUntil(_dateTimePanel.getTime()/1000);
	else
	    profile.setDisableUntil(0);

	return new AlertProfileWriteRequester(getHost(), profile);
    }


    /**
     * Returns false on an empty label, a duplicate label, or a refused past disable time; in the
     * last case it also closes the panel without saving.
     */
    public boolean verify() {
        // Check for missing profile name
        if (_label.getText().length()==0) {
            showErrorDialog(NLS.getString(
                "config.profile.badLabel"), null);
            return false;
        }
        
        // Check for duplicate profile name
        if (_nbAlertProfiles != null) {
            String alertName = _label.getText();            
            for (int i=0; i<_nbAlertProfiles.size(); i++) {
                NbAlertProfile profile = (NbAlertProfile)_nbAlertProfiles.get(i);
                // Skips the profile being edited, so keeping its own label is not reported as a
                // duplicate.
                if (_nbAlertProfile.equals(profile)) {
                    continue;
                }
                // Labels are compared with profile.toString(), and the comparison is exact and
                // case-sensitive.
                if (alertName.equals(profile.toString())) {
                    showErrorDialog(NLS.getString(
                        "config.profile.duplicateLabel"), null);
                    return false;
                }
            }
        }
        
        if (_globalDisable.isSelected()) {
            Date now = new Date();
            Date selected= _dateTimePanel.getDate();
            // A disable time earlier than now needs confirmation. Answering No closes the panel
            // unsaved, and any other answer lets verify pass.
            if (selected.compareTo(now) < 0) {
                // Profile disabled until date in the past; ask for confirmation
                int rc = AlertDialog.save(this,
                        NLS.getString("config.profile.badTime.msg"),
                        NLS.getString("config.profile.badTime.info"));

                // Confirm cancel of dialog
                if (rc == AlertDialog.NO_OPTION) {
                    fireCloseEvent(false);
                    return false;
                }
            }
        }
        return true;
    }
    

    // Keep the written profile and record the variable id assigned to it.
    protected void handleWriteRequest(VariableWriteRequester req) {
	// Replaces the edited profile with the written one and gives it the variable id from the
	// request, so later edits refer to the stored variable.
	_nbAlertProfile = ((AlertProfileWriteRequester)req).getAlertProfile();
	_nbAlertProfile.setId(req.getVariableId());
	
	fireCloseEvent(true);
    }

    
    /**
     *
     * Initializes this panel from the given profile object.
     *
     * @param profile the profile object to init from
     */
    public void init(NbAlertProfile profile) {
	_nbAlertProfile = profile;
	_label.setText(profile.getLabel());
	// Clearing first keeps repeated init calls from duplicating rows.
	_model.clear();

	for (int i=0; i<_nbAlertProfile.getScheduleSize(); i++) {
	    AlertProfileSchedule sched = _nbAlertProfile.getSchedule(i);
	    if (!sched.isNBC())
		_model.add(sched);
	}

	long until = _nbAlertProfile.getDisableUntil();
	AlertProfileRequester req = null;
	// With no stored requester, a new one is run to obtain the bot's current time.
	if (_requester == null) {
	    req = new AlertProfileRequester(getHost());
	    req.run();
	} else {
	    req = _requester;
	}

	long botTime = req.getVariableSet().getTimeStamp();
	req = null;
	
	// until is in seconds and botTime is in milliseconds. For example, botTime 1700000000000
	// becomes 1700000000, so until 1700003600 checks the box and sets the panel to 1700003600000
	// ms. A value of 0, or any earlier time, leaves the box unchecked.
	if (until != 0 && until >= (botTime/1000)) {
	    _globalDisable.setSelected(true);
	    _dateTimePanel.setTime(until*1000);
	} else {
	    _globalDisable.setSelected(false);
	}
	
//	Enable / disable add button based on feature availability
	if (AVApp.isFeatureEnabled("nbAlertProfileEscalationLevels_Feature")) {
	    NbFeature esclevel = AVApp.getFeature("nbAlertProfileEscalationLevels_Feature");
	    long maxvalue = esclevel.getMaxValue();
	    if (maxvalue  > 0) {		// limited # of escalation levels
		// The comparison is <=, so with a maximum of 3 and 3 rows Add stays enabled and a fourth
		// schedule can be added; with 4 rows it is disabled. The Add and Remove handlers apply the
		// same rule.
		if (_model.getRowCount() <= maxvalue) {	// current schedule count <= max allowed
		    _addButton.setEnabled(true);
		}
		else {	// current schedule count > max allowed
		    _addButton.setEnabled(false);
		}
	    }
	    else {	// can add any number of escalation levels
		_addButton.setEnabled(true);
	    }
	}
	else {
	    // If the feature is off, no schedules can be added, but existing ones can still be edited
	    // or removed.
	    _addButton.setEnabled(false);
	}

	fireLoadEvent(true);
    }

    
    /**
     * Requires a selected row; the edit handler is only reached with Edit enabled or on an OPEN
     * event that has a selection.
     */
    private AlertProfileSchedule getSelectedSchedule() {
	AlertProfileSchedule sched =
	    (AlertProfileSchedule)_model.get(_table.getSelectedRow());
	return sched;
    }

    // "Advanced" disable tab
    private JPanel buildGlobalPanel() {
	_dateTimePanel.setBorder(BorderFactory.createEmptyBorder(0,25,0,0));

	FormPanel pane = new FormPanel();
	pane.setBorder(Borders.DIALOG_BORDER);
	pane.addRow(_globalDisable, true);
	pane.addRow(_dateTimePanel, false);
	return pane;
    }

    // Profile Tab
    private JPanel buildSchedulePanel() {
	JPanel pane = new JPanel(new BorderLayout(0,5));
	pane.setBorder(Borders.DIALOG_BORDER);
	pane.add(new JScrollPane(_table), BorderLayout.CENTER);
	pane.add(ButtonBarFactory.buildLeftAlignedBar(
		     _addButton, _editButton, _removeButton),
		 BorderLayout.SOUTH);
	return pane;
    }
    
    // The callbacks below are bound by name through EventInitializer
    
    private void _addButton_actionPerformed(ActionEvent ev) {
	AlertProfileScheduleEditPanel editPanel =
	    new AlertProfileScheduleEditPanel(getHost(),_isCaptureFieldSupported,
	                                        _isMapFieldSupported);
	VariableEditDialog dialog =
	    new VariableEditDialog(GuiUtils.findParentDialog(this), editPanel);

	dialog.setVisible(true);

	if (dialog.isOk()) {
	    // The old size is the index of the appended row, and that row is then selected.
	    int row = _model.size();
	    _model.add(editPanel.getSchedule());
	    _table.setRowSelectionInterval(row,row);
	    
	    //we need to enable or disable the Add button based on maxvalue in feature
	    if (AVApp.isFeatureEnabled("nbAlertProfileEscalationLevels_Feature")) {
		NbFeature profiles_feature = AVApp.getFeature(
			      "nbAlertProfileEscalationLevels_Feature");
		long maxprofiles = profiles_feature.getMaxValue();
		if (maxprofiles > 0) {	// limited # of escalation levels
		    _addButton.setEnabled(_model.size() <= maxprofiles);
		}
		else {		// unlimited allowed escalation levels
		    _addButton.setEnabled(true);
		}
	    }
	}
    }
    
    private void _editButton_actionPerformed(ActionEvent ev) {
	AlertProfileSchedule schedule = getSelectedSchedule();

	// The schedule edit panel is given the selected schedule, and on OK the returned schedule
	// replaces that row.
	AlertProfileScheduleEditPanel editPanel =
	    new AlertProfileScheduleEditPanel(getHost(),
	        _isCaptureFieldSupported,_isMapFieldSupported, schedule);
	VariableEditDialog dialog =
	    new VariableEditDialog(GuiUtils.findParentDialog(this), editPanel);

	dialog.setVisible(true);

	if (dialog.isOk()) {
	    int row = _table.getSelectedRow();
	    _model.set(row, editPanel.getSchedule());
	    _table.setRowSelectionInterval(row,row);
	}
    }
    
    private void _removeButton_actionPerformed(ActionEvent ev) {
	int rc = AlertDialog.remove(
	    this, NLS.getString("config.profile.confirmRemoveSchedule"));
	
	if (rc != AlertDialog.YES_OPTION) 
	    return;

	// Remove is enabled only while a row is selected, so row is a valid index here.
	int row = _table.getSelectedRow();
	_model.remove(row);
	
	if (AVApp.isFeatureEnabled("nbAlertProfileEscalationLevels_Feature")) {
	    NbFeature profiles_feature = AVApp.getFeature(
			  "nbAlertProfileEscalationLevels_Feature");
	    long maxprofiles = profiles_feature.getMaxValue();
	    if (maxprofiles > 0) {	// limited # of escalation levels
		_addButton.setEnabled(_model.size() <= maxprofiles);
	    }
	    else {		// unlimited allowed escalation levels
		_addButton.setEnabled(true);
	    }
	}

	// Selection moves to the row that took the removed one's place. For example, with 3 rows,
	// removing row 2 leaves size 2, so row 1 is selected. An emptied table keeps no selection.
	if (_model.size() > 0) {
	    if (row == _model.size()) 
		_table.setRowSelectionInterval(row-1,row-1);
	    else
		_table.setRowSelectionInterval(row,row);
	}
    }
    
    private void _table_nbTableEvent(NBTable.Event ev) {
	int type = ev.getType();
	boolean enable = (_table.getSelectedRow() != -1);

	// SELECT and NOSELECT events set Edit and Remove from whether any row is now selected.
	if ((type == NBTable.Event.SELECT) ||
	    (type == NBTable.Event.NOSELECT)) {
	    _editButton.setEnabled(enable);
	    _removeButton.setEnabled(enable);
	} else if ((type == NBTable.Event.OPEN) && enable) {
	    _editButton_actionPerformed(null);
	}
    }

    private void _globalDisable_itemStateChanged(ItemEvent ev) {
	_dateTimePanel.setEnabled(_globalDisable.isSelected());
    }


    /**
     * Supplies the four columns: label, start, repeat count and interval.
     */
    private static class ScheduleTableModel
	extends NBTableModel
    {
	/**
	 *
	 * Constructor for ScheduleTableModel
	 */
	public ScheduleTableModel() {
	    super(new String[] {
		NLS.getString("config.profile.label"),
		NLS.getString("config.profile.table.start"),
		NLS.getString("config.profile.table.repeat"),
		NLS.getString("config.profile.table.interval")
	    });
	}
	
	public Object getValueAt(int row, int col) {
	    AlertProfileSchedule sched = (AlertProfileSchedule)get(row);
	
	    switch(col) {
	    case 0:
		return sched.getLabel();
	    case 1:
		// Numbers are returned boxed so the sorted table can order these columns by value.
		return new Integer(sched.getStart());
	    case 2:
		return new Integer(sched.getRepeats());
	    case 3:
		// The period is divided by 60, so 300 is shown as 5; integer division drops any remainder.
		return new Integer(sched.getPeriod()/60);
	    }
	    // Any column outside 0 to 3 yields null.
	    return null;
	}
    }

	
    /**
     * Shows a localized "forever" text in the repeat column instead of the count when the schedule
     * repeats forever.
     */
    private static class ScheduleTableRenderer
	extends NBTableCellRenderer
    {
	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus,
		int row, int col) {
	    super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, col);

	    // The row is read from the sorted model, so the schedule matches the row the table
	    // displays.
	    NBSortedTableModel model = (NBSortedTableModel)table.getModel();
	    AlertProfileSchedule sched =
		(AlertProfileSchedule)model.get(row);

	    // The view column is mapped to the model column so the repeat column is still recognized
	    // after columns are reordered.
	    col = table.convertColumnIndexToModel(col);

	    if ((col == 2) && (sched.isRepeatsForever()))
		setText(NLS.getString("config.profile.forever"));

	    return this;
	}
    }

    //Overriding the write method declared in VariableEditPanel.
    public void write() {

	// With a stored requester, the edited profile is also updated from the write request before it
	// runs, so getAlertProfile returns the new values right away.
	if (_requester == null) {
	    VariableWriteRequester req = getWriteRequester();
	    if (req != null) {
		runRequest(req);
	    }
	    else
		fireCloseEvent(true);

	} else {
	    AlertProfileWriteRequester req;
	    req = (AlertProfileWriteRequester)getWriteRequester();
	    if (req != null) {
		_nbAlertProfile = req.getAlertProfile();
		runRequest(req);
	    }
	    else 
		fireCloseEvent(true);
        }
    }
}
