package com.calvator.plugins.config.policy;

import com.calvator.nls.NLS;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.parser.variable.NbPolicyBlock;
import com.calvator.parser.variable.NbPolicyClass;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.TimeScheduleButton;

import java.util.Map;

/**
 * Policy element whose value is a schedule string edited through a single schedule button.
 */
class TimeSchedPolicyElement extends PolicyElement {
	private String _initialValue;

	/** Construct a policy element whose value is selected by clicking
	 *  schedule button.
	 *
	 * @param sensor Sensor by which element will be grouped (or null
	 * if it does not support sensors).
	 * @param classParm Policy data element.
	 */
	public TimeSchedPolicyElement(NbSensor sensor,
		NbPolicyClass.Parameter classParm)
	{
		super(sensor, classParm); // Parent
		// The button is assigned by its field initializer, which runs after the parent constructor
		// returns, so it is already set here but not during super().
		_button.setHelpContext(getClass().getName());
	}

	/** Indicate whether the schedule button is set to a schedule.
	 *
	 * @return True if policy is currently set to a schedule.
	 */
	public boolean isEnabled() {
		return (NbPolicyBlock.isScheduled(_button.getSchedule()));
	}

	/** Add whatever is needed to enter this data to a panel
	 *
	 * @param pane Panel to add element to.
	 * @param numTargets Number of targets list needs to span.
	 * @param isOwl Whether this pane's dial display needs to make
	 * room for non-horizontally-scaling range.
	 */
	public void addToPanel(FormPanel pane, int numTargets, boolean isOwl) {
		pane.addRow("", _button, false);
	}

	/** Construct a setting with the currently-configured value. */
	public DataType getValue() {
		return (new StringType(_button.getSchedule()));
	}

	/** Reset UI control(s) to initial value. */
	public void reset() {
		_button.setSchedule(_initialValue);
	}

	/** Set initial value from existing block.
	 *
	 * @param units {@link NbUnitFlags} of all policy types in profile form.
	 * @param sensor Current sensor.
	 * @param blockParm Parameter from block being configured.
	 */
	public void setInitialValue(Map units, NbSensor sensor,
		NbPolicyBlock.Parameter blockParm)
	{
		if(blockParm != null)
			_initialValue = blockParm.getSetting().getStringValue();
		else {
			DataType def = getClassParameter().getDefault();
			// With no block parameter and no class default, the schedule starts as an empty string
			// rather than null.
			_initialValue = (def == null ? "" : def.getStringValue());
		}
		// Pushes the new initial value into the button, so later calls to reset() restore this
		// same value.
		reset();
	}

	/**
	 * Field initializers run after super() returns, so the parent constructor must not reach this
	 * button through an overridable method.
	 */
	private TimeScheduleButton _button = new TimeScheduleButton(
		NLS.getString("config.thresh.scheduling"),
		NLS.getString("config.thresh.schedule.title"));
}
