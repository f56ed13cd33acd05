/*
 * Builds a two-column form that lists the host's configured alert actions and its enabled sensor
 * threshold policies, each with an edit button. The base data comes from the AboutRequester passed
 * in, and further requesters are run against the same host to fetch alert action classes, alert
 * parameters and policy parameters. The fields _host and _req are shared by the builder methods
 * and the inner handlers. SummaryDataHandler fetches fresh data, swaps in the new requester and
 * calls generatePanel, which clears and rebuilds the whole form.
 */
package com.calvator.plugins.common;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.NumberType;
import com.calvator.parser.variable.NbAlertAction;
import com.calvator.parser.variable.NbAlertActionClass;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.NbUnits;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.AlertActionEditDialog;
import com.calvator.plugins.config.ThreshEditPanel;
import com.calvator.plugins.config.policy.Policy;
import com.calvator.request.AboutRequester;
import com.calvator.request.AlertActionListRequester;
import com.calvator.request.AlertParameterRequester;
import com.calvator.request.PolicyParameterRequester;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import printf.FormatStringBuffer;

/**
* Summary panel for configured action and sensor threshold info.
*/
public class AboutSummaryPanel extends JPanel
{
	/**
	 * Set once in the constructor and reused to build every requester and edit dialog, so all
	 * reloads go to the same host.
	 */
	private Host _host;
	/**
	 * Holds the data the form is built from; SummaryDataHandler replaces it only after a
	 * successful reload.
	 */
	private AboutRequester _req;

//------------------------------------------------------------------------------

	/** Constructs an about summary panel. Ignores encid for now.
	 *
	 * @param req is the AboutRequester that got our initial data.
	 * @param encId is null for everything, or a specific id if only one is wanted.
	 */
	public AboutSummaryPanel(AboutRequester req, String encId)
	{
		// The null layout is replaced by the FormLayout once generatePanel builds a
		// DefaultFormBuilder on this panel.
		super(null);
		_host = req.getHost();
		_req = req;
		generatePanel();
	}

	private void generatePanel()
	{
		// Clearing first lets a rebuild replace the old rows instead of appending a second copy
		// below them.
		removeAll();
		repaint();
		// Build the form panel.
		FormLayout layout = FormFactory.createColumnLayout(2, 1,
				new ColumnSpec("l:p"),
				FormFactory.PREF_COLSPEC,
				Sizes.DLUX9,
				Sizes.DLUX2,
				Sizes.DLUX1);
		DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
		// With a leading offset of 1, each new row starts one column in, after the narrow first
		// column.
		builder.setLeadingColumnOffset(1);

		// Each section has its own try, so an exception ends only that section, and any rows it
		// added before the throw stay on the form.
		try {
			createDataPanel(builder);
		}
		catch(Exception e) {}

		try {
			createSensorPanel(builder);
		}
		catch(Exception e) {}

	}

//------------------------------------------------------------------------------

	/** Adds the configured alert actions, each with its action class and an
	 * edit button.
	 * @param builder is the form builder to use.
	 */
	private void createDataPanel(
		DefaultFormBuilder builder)
	{
		//Get the NbAlertAction items.
		List<NbAlertAction> nbAlertList = _req.<NbAlertAction>getVariableList(NbAlertAction.class);
		// With no actions there is no separator either, so the section vanishes entirely.
		if ((nbAlertList == null) || nbAlertList.isEmpty()) { return; }
		Collections.sort(nbAlertList);
		builder.appendSeparator(NLS.getString("config.action"));
		// The action classes are fetched once per build and reused both to match every action and
		// to request the alert parameters.
		List alertActionClasses = getAlertActionClasses();
		List alertParms = getAlertParms(alertActionClasses);
		// Each row holds the action's label, then the class label and edit button when a class is
		// found, and then ends the line.
		for (int alert_index=0; alert_index<nbAlertList.size(); alert_index++) {
			NbAlertAction alertAction = nbAlertList.get(alert_index);
			JLabel label = new JLabel(alertAction.toString());
			builder.append(label);
			//Now go find our alert action class
			NbAlertActionClass alertActionClass = null;
			// Linear search by id where the first match wins; if none matches, the row shows only
			// the action label and has no edit button.
			for (int i=0; i<alertActionClasses.size(); i++) {
			    NbAlertActionClass curr_actclass = (NbAlertActionClass) alertActionClasses.get(i);
			    if (alertAction.getActionClassId().equals(curr_actclass.getId())) {
				alertActionClass = curr_actclass;
				break;
			    }
			}
			if (alertActionClass != null) {
			    builder.append(alertActionClass.getLabel());
			    NBButton editbutton = new NBButton(NLS.getString("config.action.edit.title"));
			    editbutton.addActionListener(new AlertActionHandler(alertAction, alertActionClass, alertParms));
			    builder.append(editbutton);
			}
			builder.nextLine();
		}
	}

//------------------------------------------------------------------------------

	/** Adds the enabled sensor threshold policies, grouped by enclosure, each
	 * with an edit button and its range.
	 * @param builder is the form builder to use.
	 */
	private void createSensorPanel(
		DefaultFormBuilder builder)
	{
		// Makes the thresholds separator appear once, and only when at least one policy row is
		// actually added.
		boolean header_appended = false;
		List<NbPolicyBlock> nbPolicyBlockList = _req.<NbPolicyBlock>getVariableList(NbPolicyBlock.class);
		if ((nbPolicyBlockList == null) || nbPolicyBlockList.isEmpty()) { return; }
		// Runs before any sensor is turned into text by toString further down.
		NbSensor.setDisplayLabel(_req.getVariableSet());
		List<NbEnclosure> nbEnclosureList = _req.<NbEnclosure>getVariableList(NbEnclosure.class);
		List<NbSensor> nbSensorList = _req.<NbSensor>getVariableList(NbSensor.class);
		List<NbPolicyClass> nbPolicyClassList = _req.<NbPolicyClass>getVariableList( NbPolicyClass.class);
		// Gives the order base enclosures, then local non-base ones, then linked ones; the
		// sections follow this order.
		nbEnclosureList = sortEnclosures(nbEnclosureList);
		Collections.sort(nbSensorList);
		Collections.sort(nbPolicyBlockList);
		//Get the Policy Class parameters
		List policyparms = getPolicyParms(nbPolicyClassList);
		//Match sensors to enclosures, then enabled policy blocks to their classes
		for (int enc_index=0; enc_index<nbEnclosureList.size(); enc_index++) {
			NbEnclosure enclosure = nbEnclosureList.get(enc_index);
			String enclosure_label = enclosure.getDisplayLabel();
			if (enclosure.getRmtEnclosureId() != null) {
				enclosure_label += " " + NLS.getString("nbEnclosure.linked");
			}
			enclosure_label += ": ";
			for (int i=0; i<nbSensorList.size(); i++) {
				NbSensor sensor = nbSensorList.get(i);
				// Starts again from the enclosure prefix for every sensor, giving labels such as
				// "Rack A linked: Temp 1" in the format built above.
				String sensor_label = enclosure_label;
				if (sensor.getEnclosureId().equals(enclosure.getId())) {
					sensor_label += sensor.toString();
					for (int j=0; j<nbPolicyBlockList.size(); j++) {
						NbPolicyBlock policyblock = nbPolicyBlockList.get(j);
						if (policyblock.isEnabled() && policyblock.getString("nbSensorID").equals(sensor.getId())) {
							for (int k=0; k<nbPolicyClassList.size(); k++) {
								NbPolicyClass policyclass = nbPolicyClassList.get(k);
								if (policyclass.getId().equals(policyblock.getString("nbPolicyBlockCls"))) {
									if (!header_appended) {
										builder.appendSeparator(NLS.getString("config.sensor.thresholds"));
										header_appended = true;
									}
									builder.append(new JLabel(sensor_label));
									builder.append(new JLabel(policyclass.getDisplayLabel()));
									NBButton editbutton = new NBButton(NLS.getString("config.thresh.edit.title"));
									editbutton.addActionListener(new SensorPolicyHandler(sensor,policyblock,policyclass,policyparms));
									builder.append(editbutton);
									NbPolicyBlock.Parameter max_parm = policyblock.getParameter("max");
									NbPolicyBlock.Parameter min_parm = policyblock.getParameter("min");
									// The range cell is added only when both bounds exist;
									// otherwise the row ends after the edit button.
									if (max_parm != null && min_parm != null) {
										String smax = max_parm.getSetting().toString();
										String smin = min_parm.getSetting().toString();
										NbUnits units = sensor.getUnits(NbUnits.getCache());
										// A setting that does not parse throws
										// NumberFormatException, which reaches generatePanel and
										// ends the sensor section.
										Double max = Double.parseDouble(smax);
										Double min = Double.parseDouble(smin);
										if (units != null) {
											// The stored bounds are converted only when the units
											// call for it; with no units they are shown
											// unconverted.
											if (units.needsConversion()) {
												max = units.convert(max.doubleValue());
												min = units.convert(min.doubleValue());
											}
										} else {
											System.out.println("sensor has no units " + sensor_label + " " + units);
										}
										//Round the range to the precision of the sensor's value increment
										NumberType inc = (NumberType) sensor.get("nbValInc");
										// Rounds to the sensor's increment, e.g. max 23.47 with
										// nbValInc 0.1 becomes 23.4.
										max = (Double)roundPrecision(max, inc.getNumberValue());
										min = (Double)roundPrecision(min, inc.getNumberValue());
										// The sensor's printf format sets how many digits the
										// displayed range shows.
										FormatStringBuffer fsb = new FormatStringBuffer(sensor.getPrintfFormat());
										NumberFormat numFormat = fsb.getNumberFormat();
										builder.append(new JLabel(NLS.getString("config.thresh.range", numFormat.format(min), numFormat.format(max))));
									}
									builder.nextLine();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the scale to the number of digits after the dot in precision's text ("0.25" gives 2,
	 * "5" gives 0). "1.0" is treated as 0 digits. It then floors toward negative infinity, so
	 * -2.35 with 0.1 gives -2.4. Only Double and Float are rebuilt as a rounded value; any other
	 * Number type comes back unchanged.
	 */
	private Number roundPrecision(Number num, Number precision) {
		int p = 0;
		String ps = precision.toString();
		int index = ps.indexOf(".");
		if (index != -1 && index < ps.length()-1) {
			String s = ps.substring(index+1);
			p = s.length();
			if (p == 1) {
				if (s.equals("0")) {
					p = 0;
				}
			}
		}
		BigDecimal bd = BigDecimal.valueOf(num.doubleValue());
		bd = bd.setScale(p, BigDecimal.ROUND_FLOOR);
		if (num instanceof Double) {
			num = new Double(bd.doubleValue());
		}
		else if (num instanceof Float) {
			num = new Float(bd.doubleValue());
		}
		return num;
	}

	private List sortEnclosures(List<NbEnclosure> nbEnclosureList) {
		// Sorts the caller's list in place, and the three passes below keep that order inside each
		// group.
		Collections.sort(nbEnclosureList);
		List<NbEnclosure> temp_list = new ArrayList<NbEnclosure>();
		for(int i = 0; i < nbEnclosureList.size(); i++)
		{
			NbEnclosure enc = nbEnclosureList.get(i);
			// An enclosure that is a base enclosure and also has a remote enclosure id matches
			// none of the three passes and is left out of the result.
			if (enc.isBaseEnclosure() && enc.getRmtEnclosureId() == null) {
				temp_list.add(enc);
			}
		}
		for(int i = 0; i < nbEnclosureList.size(); i++)
		{
			NbEnclosure enc = nbEnclosureList.get(i);
			if (!enc.isBaseEnclosure() && enc.getRmtEnclosureId() == null) {
				temp_list.add(enc);
			}
		}
		for(int i = 0; i < nbEnclosureList.size(); i++)
		{
			NbEnclosure enc = nbEnclosureList.get(i);
			if (!enc.isBaseEnclosure() && enc.getRmtEnclosureId() != null) {
				temp_list.add(enc);
			}
		}
		return temp_list;
	}

	/**
	 * Runs the request synchronously; if it fails the list is empty, so no action finds its class.
	 */
	private List getAlertActionClasses()
	{
		List classes = new ArrayList();
		AlertActionListRequester aalr = new AlertActionListRequester(_host);
		aalr.run();
		if(aalr.isSuccess())
		{
			classes.addAll( aalr.getVariableList(NbAlertActionClass.class) );
		}
		return classes;
	}

	/**
	 * Yields an empty list when the request fails, and that empty list is what the edit dialogs
	 * receive.
	 */
	private List getAlertParms(List<NbAlertActionClass> alertClassList)
	{
		List parms = new ArrayList();
		AlertParameterRequester apr = new AlertParameterRequester(_host, alertClassList);
		apr.run();
		if(apr.isSuccess())
		{
			parms = apr.getVariableSet().getVariables();
		}
		return parms;
	}

	/**
	 * Yields an empty list when the request fails; the list is shared by every SensorPolicyHandler
	 * made in the same build.
	 */
	private List getPolicyParms(List<NbPolicyClass> policyClassList)
	{
		List parms = new ArrayList();
		PolicyParameterRequester ppr = new PolicyParameterRequester(_host, policyClassList.iterator());
		ppr.run();
		if(ppr.isSuccess())
		{
			parms = ppr.getVariableSet().getVariables();
		}
		return parms;
	}

	/**
	 * Reloads all summary data from the host and rebuilds the form; if the request fails, the
	 * current form and _req are kept.
	 */
	private class SummaryDataHandler implements Runnable {
		public SummaryDataHandler() {
		}
		public void run() {
			AboutRequester req = new AboutRequester(_host);
			req.run();
			if(req.isSuccess()) {
				_req = req;
				generatePanel();
			}
		}
	}

	/**
	 * Keeps the action, its class and the alert parameters from the build that created the button.
	 */
	private class AlertActionHandler implements ActionListener {
		NbAlertAction _action;
		NbAlertActionClass _actionClass;
		List _alertParms;
		public AlertActionHandler(NbAlertAction action, NbAlertActionClass actionClass, List alertParms) {
		    _action = action;
		    _actionClass = actionClass;
		    _alertParms = alertParms;
		}

		public void actionPerformed(ActionEvent ev) {
			// The label is read before editing so that it can be compared with the edited action
			// once OK is pressed.
			final String actionName = _action.getLabel();
			AlertActionEditDialog dialog =
				new AlertActionEditDialog(
						GuiUtils.findParentDialog(AboutSummaryPanel.this),  _host, _actionClass, _alertParms, _action.getId(), false, null);
			NBDialog.Listener l = new NBDialog.Listener() {
                            public void nbDialogEvent(NBDialog.Event ev)
                            {
                                if (ev.getType() == NBDialog.Event.OK)
                                    {
					AlertActionEditDialog dialog = (AlertActionEditDialog) ev.getDialog();
					// Only a changed label triggers a reload; other edits leave the form as it is.
					if (!actionName.equals(dialog.getAlertAction().getLabel())) {
					        //The label changed, so reload the data and rebuild the panel.
					    	(new SummaryDataHandler()).run();
					}
                                    }
                            }
			};
			dialog.addNBDialogListener(l);
			dialog.setVisible(true);
		}
	}

	/**
	 * The Policy is built when the form is built, not when the button is clicked, so it reflects
	 * the data of that build.
	 */
	private class SensorPolicyHandler implements ActionListener {
		Policy _policy;
		public SensorPolicyHandler(NbSensor sensor, NbPolicyBlock policyBlock, NbPolicyClass policyClass, List policyParms) {
			_policy = new Policy(NbUnits.getCache(), sensor, policyClass, policyParms, policyBlock);
		}

		public void actionPerformed(ActionEvent ev) {
			ThreshEditPanel panel = new ThreshEditPanel(_host, null, _policy);
			// The dialog receives a SummaryDataHandler, through which it can reload the data and
			// rebuild this panel.
			panel.showDialog(AboutSummaryPanel.this, new SummaryDataHandler());
		}
	}
}
