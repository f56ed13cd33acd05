/*
 * Builds and backs a Swing editor for one alert action of a given action class. getComponent lays
 * out, once, a name field, an optional camera-picture count, optional graph, sound and maps check
 * boxes, a schedule button, one check box per severity and a parameter area of AlertElement
 * children made by AlertElementFactory. reset copies the held NbAlertAction into the widgets,
 * verify checks the input, and createNbAlertAction reads the widgets back into a new
 * NbAlertAction. getComponent must run before verify, reset, setValueAfterSave or either create
 * method, since it creates the widgets and _elements those use.
 */
package com.calvator.plugins.config.alert;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLSComparator;
import com.calvator.parser.Severity;
import com.calvator.gui.av.AVApp;
import com.calvator.model.devices.BotPostType;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.TimeScheduleButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
*	provide an interface to create/modify an alert action.
*/

public class AlertAction implements Comparable
	{
	/**
	 * Empty border, 5 pixels on top and 3 on the other sides, put on both the basic and the
	 * advanced parameter panels.
	 */
	private static final Border FORM_PANEL_BORDER = BorderFactory.createEmptyBorder(5, 3, 3, 3);

	// action corresponding to user input
	private NbAlertAction _action;

	// action class corresponding to _action
	private NbAlertActionClass _actionClass;

	// element to display the parameters of _action
	private AlertElement[] _elements;

	// list of alert parameter
	private List _alertParms;

	// component for this alert action
	private JScrollPane _component;

	// form input
	private FormPanel _basicPanel;
	/**
	 * Created only when some class parameter is advanced; createCenterPanel uses its nullness to
	 * choose between the basic panel alone and a tabbed pane.
	 */
	private FormPanel _advPanel;
	private NBTextField _actionName;
	/**
	 * _camPics and the three include check boxes stay null when the action class does not support
	 * them or, for pictures and sound, when the feature is off, so every use checks for null
	 * first.
	 */
	private NBSpinner _camPics;
	private JCheckBox _incGraph, _incSound, _incMaps;
	private TimeScheduleButton _schedButton;
	/**
	 * One box per entry of Severity.ALL_SEVERITIES, in that order and labelled with its toString;
	 * getSeverity and getSeverityCheckBox map between boxes and severities by that label text.
	 */
	private JCheckBox[] _severities;

	// mass config
	private boolean doingMassConfig;
	/**
	 * Set only in createCenterPanel during mass configuration of a SendHTTP class;
	 * createNBCnbAlertAction returns null while it is null.
	 */
	private NbAlertAction _nbcAction;
	/**
	 * Hosts that createNBCnbAlertAction turns into url_N parameters; null makes that method return
	 * null.
	 */
	private Host[] nbcServers;

	/************************************************************************************/

	/**
	*	constructor.  given an alert action class, provide a panel
	*	containing the parameters of that action class.
	*	<p>
	*	similarly, vars is the parameters associated with a potential
	*	alert sending this alert.
	*
	*	@param actionClass	alert action class
	*	@param vars			list of potential alert variables.
	*/

	public AlertAction(NbAlertActionClass actionClass, List vars)
		{
		// Passing null makes the other constructor start from a fresh NbAlertAction of the class.
		this(actionClass, vars, null);
		}
	public AlertAction(NbAlertActionClass actionClass, List vars, NbAlertAction action)
		{
		_actionClass = actionClass;
		_alertParms = vars;
		// The held action supplies initial values to reset and serves as the base that
		// createNbAlertAction copies.
		_action = (action == null) ? new NbAlertAction(actionClass) : action;
		doingMassConfig = false;
		_nbcAction = null;
		}

	/**
	*	get the containing NbAlertAction.
	*/

	public NbAlertAction getNbAlertAction()
		{
		return _action;
		}


	/**
	 * mass configuration will affect the layout of the panel
	 */
	public void setDoingMassConfig(boolean massConfig)
		{
		// Only read while getComponent builds the panel for the first time, so it must be set
		// before that call to change the layout.
		doingMassConfig = massConfig;
		}

	/**
	 * verify entries
	 */
	public boolean verify()
		{
		// Checks run in order name, severity, then elements; the first failure shows an error
		// dialog and stops. A name of only spaces passes, since only length zero is rejected.
		if (_actionName.getText().length() == 0) {
			AlertDialog.error(_component, NLS.getString("config.action.error.noName"));
			return false;
			}

		// At least one severity box must be ticked; the loop stops at the first ticked one.
		boolean isChecked = false;
		for (int i=0; i<_severities.length; ++i) {
			if (_severities[i].isSelected()) {
				isChecked = true;
				break;
				}
			}
		if (!isChecked) {
			AlertDialog.error(_component, NLS.getString("config.action.error.noSeverity"));
			return false;
			}
			
		// Each element gets a chance to refuse; the base AlertElement.verify always accepts.
		for (int i=0; i<_elements.length; ++i) {
			if (!_elements[i].verify()) {
				return false;
				}
			}
		return true;
		}


	/**
	 * reset so that component has the values of _action.
	 */
	public void reset()
		{
		// _elements is null until createCenterPanel runs. postReset runs as a second pass only
		// after every element has reset, so an element can rely on the reset values of the others.
		if (_elements != null) {
			for (int i=0; i<_elements.length; ++i) {
				_elements[i].reset();
				}

			// now post-process
			for (int i=0; i<_elements.length; ++i) {
				_elements[i].postReset();
				}
			}

		_actionName.setText(_action.getLabel());
		if (_camPics != null) {
			_camPics.setValue(new Integer(_action.getMaximumPictureCount()));
			}
		if (_incGraph != null) {
			_incGraph.setSelected(_action.isIncludeGraph());
			}
		if (_incSound != null) {
			_incSound.setSelected(_action.isIncludeSound());
			}
		if (_incMaps != null) {
			_incMaps.setSelected(_action.isIncludeMaps());
			}
		// All severity boxes are cleared before the action's own severities are ticked, so boxes
		// left over from earlier edits do not stay selected.
		_schedButton.setSchedule(_action.getSchedule());
		for (int i=0; i<_severities.length; ++i) {
			_severities[i].setSelected(false);
			}

		Severity[] sevs = _action.getSeverityList();
		for (int i=0; i<sevs.length; ++i) {
			// getSeverityCheckBox returns null if no box text matches the severity's label.
			getSeverityCheckBox(sevs[i]).setSelected(true);
			}
		}

	/**
	*	make the given action the current one and copy its values into each
	*	of the GUI components of the elements.
	*/

	public void setValueAfterSave(NbAlertAction action)
		{
		// Replaces the held action, then gives each element the saved parameter with its class
		// parameter id; a missing one arrives as null, which makes elements fall back to the class
		// default. reset then pushes these values into the widgets.
		NbAlertActionClass.Parameter classParm = null;
		NbAlertAction.Parameter actionParm = null;
		
		_action = action;
		for (int i=0; i<_elements.length; ++i) {
			classParm = _elements[i].getClassParameter();
			actionParm = action.getParameter(classParm.getId());
			_elements[i].setInitialValue(actionParm);
			}
		reset();
		}

	/**
	*	checks to see if this action is a newly created one (i.e., the id contains the *).
	*/

	public boolean isNew()
		{
		// A '*' anywhere in the id marks an action that has not been saved yet.
		return _action.getId().indexOf('*') != -1;
		}

	/**
	*	return the display string for this action, i.e. its label.
	*/

	public String toString()
		{
		return _action.getLabel();
		}

	/**
	*	compare the displayed label.
	*/

	public int compareTo(Object obj)
		{
		AlertAction alert = (AlertAction ) obj;
		// Orders by displayed label with the locale-aware NLSComparator; the cast throws
		// ClassCastException for any other type.
		return NLSComparator.getInstance().compare(toString(), alert.toString());
		}

	/***********************************************************************/

	/**
	*	create the severity panel
	*/

	private JComponent createSeverityPanel()
		{
		Box pane = Box.createHorizontalBox();

		for (int i=0; i<_severities.length; ++i) {
			pane.add(_severities[i]);
			pane.add(Box.createHorizontalStrut(3));
			}

		return pane;
		}

	/**
	*	return the component to edit this action
	*/

	public JComponent getComponent()
		{
		// The whole panel is built only on the first call; later calls return the same scroll
		// pane.
		if (_component == null) {
			FormPanel pane = new FormPanel();
	
			_actionName = new NBTextField(20);

			_schedButton = new TimeScheduleButton(
				NLS.getString("config.action.scheduling"),
				NLS.getString("config.action.schedule"));
			_schedButton.setHelpContext(getClass().getName());

			// Sized by getSeverityCount but filled from ALL_SEVERITIES, so both must give the same
			// count for every slot to get a box.
			_severities = new JCheckBox[Severity.getSeverityCount()];

			_schedButton.setSchedule(_action.getSchedule());

			Severity[] sevs = Severity.ALL_SEVERITIES;
			for (int i=0; i<sevs.length; ++i) {
				_severities[i] = new JCheckBox(sevs[i].toString());
				}

			pane.addRow(NLS.getString("config.action.name"), _actionName);

			if (_actionClass.canIncludeCameraImages() && AVApp.isFeatureEnabled("nbAlertFeaturePictureSequence_Feature")) {
				// Spinner starts at 0, accepts 0 to Integer.MAX_VALUE in steps of 1.
				_camPics = new NBSpinner(0, 0, Integer.MAX_VALUE, 1);
				_camPics.setColumns(8);
				pane.addRow(NLS.getString("config.action.camPics"), _camPics);
				}

			if (_actionClass.canIncludeGraph()) {
				_incGraph = new JCheckBox(NLS.getString("config.action.graph"));
				// The graph and maps boxes are always shown when the class supports them but are
				// disabled when their feature is off, whereas the sound box is left out entirely
				// when its feature is off.
				_incGraph.setEnabled(AVApp.isFeatureEnabled("nbAlertFeatureGraphs_Feature"));
				pane.addRow("", _incGraph);
				}

			if (_actionClass.canIncludeSound() && AVApp.isFeatureEnabled("nbAudioListeningwCamera_Feature")) {
				_incSound = new JCheckBox(NLS.getString("config.action.sound"));
				pane.addRow("", _incSound, true);
				}

			if (_actionClass.canIncludeMaps()) {
				_incMaps = new JCheckBox(NLS.getString("config.action.maps"));
				_incMaps.setEnabled(AVApp.isFeatureEnabled("nbAlertFeatureMaps_Feature"));
				pane.addRow("", _incMaps, true);
				}

			pane.addRow("", _schedButton);
			_schedButton.setEnabled(AVApp.isFeatureEnabled("nbAlertFeatureActionScheduling_Feature"));

			pane.addRow(Box.createVerticalStrut(0), true);

			pane.addSeparator(NLS.getString("config.action.severities"));
			pane.addRow(createSeverityPanel(), true);

			pane.addSeparator(NLS.getString("config.action.parms"));
			pane.addRow(createCenterPanel(), true);

			// Fills every widget from _action only after all of them, including the elements made
			// by createCenterPanel, exist.
			reset();

			_component = new JScrollPane(pane);
			_component.setBorder((Border) null);
			_component.getVerticalScrollBar().setUnitIncrement(15);
			}
		// Runs on every call, so the name is editable again each time the component is fetched.
		_actionName.setEditable(true);
		return _component;
		}

	/**
	*	create an NbAlertAction to represent the current component.
	*/

	public NbAlertAction createNbAlertAction()
		{
		// Starts from the class and the held action, then overwrites label, schedule, parameters,
		// include flags and severities from the widgets. An element whose getValue is null adds no
		// parameter.
		NbAlertAction action = new NbAlertAction(_actionClass, _action);

		action.setLabel(_actionName.getText());
		action.setSchedule(_schedButton.getSchedule());

		for (int i=0; i<_elements.length; ++i) {
			AlertElement element = _elements[i];
			DataType data = element.getValue();
			if (data != null) {
				action.addParameter(_actionClass.getParameterSize(),
					element.getParameterFieldId(), element.getClassParameter().getId(), data);
				}
			}

		if (_camPics != null) {
			Integer value = (Integer) _camPics.getValue();
			action.setMaximumPictureCount(value.intValue());
			}
		if (_incGraph != null) {
			action.setIncludeGraph(_incGraph.isSelected());
			}
		if (_incSound != null) {
			action.setIncludeSound(_incSound.isSelected());
			}
		if (_incMaps != null) {
			action.setIncludeMaps(_incMaps.isSelected());
			}

		// Two passes, count then fill, so the array is sized exactly; with the second and fourth
		// boxes ticked, num is 2 and sevs holds those two severities in box order.
		int num = 0;
		for (int i=0; i<_severities.length; ++i) {
			if (_severities[i].isSelected()) {
				++num;
				}
			}
		Severity[] sevs = new Severity[num];
		int sev = 0;
		for (int i=0; i<_severities.length; ++i) {
			if (_severities[i].isSelected()) {
				sevs[sev++] = getSeverity(_severities[i]);
				}
			}
		action.setSeverityList(sevs);

		return action;
		}


	/**
	 * create an action to send NBC alerts for us.
	 */
	public NbAlertAction createNBCnbAlertAction()
		{
		// Produces an action only when mass configuration created _nbcAction and setNbcServers
		// supplied hosts.
		if (_nbcAction == null)
			return null;
		if (nbcServers == null)
			return null;

		NbAlertAction action = new NbAlertAction(_actionClass, _nbcAction);

		// Fixed label, kept out of the default schedule and marked persistent further down.
		action.setLabel("NBCAlertPosting");
		action.putInDefaultSchedule(false);
		action.setSchedule(_schedButton.getSchedule());

		for (int i=0; i<_elements.length; ++i) {
			AlertElement element = _elements[i];
			DataType data = element.getValue();

			// skip url_* settings!
			if (data != null && !element.getClassParameter().getId().startsWith("url_")) {
				action.addParameter(_actionClass.getParameterSize(),
					element.getParameterFieldId(), element.getClassParameter().getId(), data);
				}
			}

		StringType empty = new StringType("");
		action.setRemoteServers(nbcServers);
		// Adds three empty string parameters per server index: for two servers, url_0, url_uid_0,
		// url_passwd_0, url_1, url_uid_1 and url_passwd_1.
		for (int cnt = 0; cnt < nbcServers.length; cnt++) {
			Host thisServer = nbcServers[cnt];

			StringType url = new StringType((thisServer.isSSL() ? "https" : "http") +
				"://" + thisServer.getHostName() + BotPostType.ALERT.getUrlFile());
			action.addParameter(0, null, "url_" + cnt, empty);
			action.addParameter(0, null, "url_uid_" + cnt, empty);
			action.addParameter(0, null, "url_passwd_" + cnt, empty);
			}

		if (_camPics != null) {
			Integer value = (Integer) _camPics.getValue();
			action.setMaximumPictureCount(value.intValue());
			}
		if (_incGraph != null) {
			// Graph inclusion is forced off here whatever the box shows, while sound and maps
			// follow their boxes.
			action.setIncludeGraph(false);
			}
		if (_incSound != null) {
			action.setIncludeSound(_incSound.isSelected());
			}
		if (_incMaps != null) {
			action.setIncludeMaps(_incMaps.isSelected());
			}

		// Same count-then-fill collection of ticked severities as in createNbAlertAction.
		int num = 0;
		for (int i=0; i<_severities.length; ++i) {
			if (_severities[i].isSelected()) {
				++num;
				}
			}
		Severity[] sevs = new Severity[num];
		int sev = 0;
		for (int i=0; i<_severities.length; ++i) {
			if (_severities[i].isSelected()) {
				sevs[sev++] = getSeverity(_severities[i]);
				}
			}
		action.setSeverityList(sevs);

		action.setPersistent(true);
		
		return action;
		}


	public NbAlertAction getNBCnbAlertAction()
		{
		return _nbcAction;
		}


	/***********************************************************************/

	private void add(AlertElement element)
		{
		FormPanel form = getFormPanel(element.getClassParameter());
		if (element != null) {
			element.addToPanel(form);
			}
		}

	/**
	 * Advanced parameters go to _advPanel, built with the shared border on first need; all others
	 * go to _basicPanel, which createCenterPanel must have built first.
	 */
	private FormPanel getFormPanel(NbAlertActionClass.Parameter parm)
		{
		if (parm.isAdvanced()) {
			if (_advPanel == null) {
				_advPanel = new FormPanel();
				_advPanel.setBorder(FORM_PANEL_BORDER);
				}
			return _advPanel;
			}
		return _basicPanel;
		}

	private JComponent createCenterPanel()
		{
		NbAlertActionClass.Parameter classParm = null;
		NbAlertAction.Parameter actionParm = null;

		// common alert parameters
		List alertlist = new ArrayList();
		// Removes duplicate alert variables by equals while keeping first-seen order, so [a, b, a]
		// becomes [a, b].
		for (int i=0; i<_alertParms.size(); ++i) {
			if (alertlist.contains(_alertParms.get(i)) == false) {
				alertlist.add(_alertParms.get(i));
				}
			}

		_basicPanel = new FormPanel();
		_basicPanel.setBorder(FORM_PANEL_BORDER);
		// One element per class parameter, with slot i matching getParameter(i).
		_elements = new AlertElement[_actionClass.getParameterSize()];

		// loop to initialize elements with variables
		JMenuItem[] popups = null;
		for (int i=0; i<_actionClass.getParameterSize(); ++i) {
			classParm = _actionClass.getParameter(i);
			actionParm = _action.getParameter(classParm.getId());
			// Passing this lets elements reach their AlertAction; a null actionParm makes the
			// element use the class default.
			_elements[i] = AlertElementFactory.create(classParm, alertlist, this);
			_elements[i].setInitialValue(actionParm);
			if (_elements[i] instanceof StringAlertElement) {
				popups = ((StringAlertElement)_elements[i]).getPopupMenus();
				// With the detailed location feature off, the first popup item whose text equals
				// the localized nbFormat.locMacros string is disabled; string list elements get
				// the same treatment below.
				if (AVApp.isFeatureEnabled("nbConfigDetailedLocation_Feature") == false &&
					popups != null) {
					for (int mnuidx = 0; mnuidx < popups.length; mnuidx++) {
						if (popups[mnuidx].getText().equals(NLS.getString("nbFormat.locMacros"))) {
							popups[mnuidx].setEnabled(false);
							break;
							}
						}
					}
				}
			if (_elements[i] instanceof StringListAlertElement) {
				popups = ((StringListAlertElement)_elements[i]).getPopupMenus();
				if (AVApp.isFeatureEnabled("nbConfigDetailedLocation_Feature") == false &&
					popups != null) {
					for (int mnuidx = 0; mnuidx < popups.length; mnuidx++) {
						if (popups[mnuidx].getText().equals(NLS.getString("nbFormat.locMacros"))) {
							popups[mnuidx].setEnabled(false);
							break;
							}
						}
					}
				}
			}

		// loop through elements again to add
		for (int i=0; i<_elements.length && _elements[i] != null; ++i) {
			// Panels are filled only after every element has its initial value, in class parameter
			// order; the loop stops at the first null slot.
			AlertElement element = _elements[i];
			element.addToPanel(getFormPanel(element.getClassParameter()));
			}

		JComponent panel = null;
		// Without advanced parameters the basic panel is returned alone; otherwise both panels go
		// into Basic and Advanced tabs.
		if (_advPanel == null) {
			panel = _basicPanel;
			}
		else {
			// mass config of an HTTP action also gets an NBC posting action
			if (doingMassConfig &&
				_actionClass.getId().endsWith("SendHTTP")) {
				_nbcAction = new NbAlertAction(_actionClass); 
				// The mass-config action's id comes from the held one with every "_default"
				// replaced by "nbc", so "x_default" becomes "xnbc".
				String id = _action.getId().replaceAll("_default", "nbc");
				_nbcAction.setId(id);
				_nbcAction.putInDefaultSchedule(false);
				}

		 	JTabbedPane tabs = new JTabbedPane();
			if (doingMassConfig) {
				tabs.addTab(NLS.getString("config.action.basic"), _basicPanel);
				tabs.addTab(NLS.getString("config.action.advanced"), _advPanel);
				}
			else {
				tabs.addTab(NLS.getString("config.action.basic"), _basicPanel);
				tabs.addTab(NLS.getString("config.action.advanced"), _advPanel);
				}
			panel = tabs;
			}
		return panel;
		}


	/**
	*	return the severity corresponding to the given check box.
	*/

	private Severity getSeverity(JCheckBox cb)
		{
		// Finds the severity whose toString equals the box text, or null if none matches.
		Severity[] all = Severity.ALL_SEVERITIES;
		for (int i=0; i<all.length; ++i) {
			if (all[i].toString().equals(cb.getText())) {
				return all[i];
				}
			}
		return null;
		}

	private JCheckBox getSeverityCheckBox(Severity sev)
		{
		for (int i=0; i<_severities.length; ++i) {
			if (sev.toString().equals(_severities[i].getText())) {
				return _severities[i];
				}
			}
		return null;
		}

	// servers for NBC alert posting in mass config
	public void setNbcServers(Host[] hosts)
		{
		// Must be called before createNBCnbAlertAction for that method to return an action.
		nbcServers = hosts;
		}

	public AlertElement[] getElements() {
		// Null until getComponent has built the parameter area.
		return _elements;
	}

	}
