package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.AVPluginAction;
import com.calvator.gui.av.AVUser;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.sensor.NbSensor;
import com.calvator.plugins.config.SensorsEditPanel;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.GuiUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Invokes the dialog to update sensor settings for the current enclosure.
 */
public class ConfigureEnclosureSensorsAction extends AVPluginAction implements RequesterWorker.Listener {
	/** The component that triggered the action, held until
	 * <code>requestFinished()</code> is called.
	 */
	private Component _component;

	/**
	 * Construct a ConfigureEnclosureSensorsAction instance.
	 */
	public ConfigureEnclosureSensorsAction() {
		super(NLS.getString("config.sensor.edit.adjust.desc"));
	}

	/**
	 * Display the <code>SensorsEditDialog</code> instance for the currently
	 * selected enclosure.
	 * @param ev
	 */
	public void actionPerformed(ActionEvent ev) {

		// Save the component in a member variable so we can re-access
		// it to finish the action in the <code>requestFinished()</code>
		// callback.
		_component = (Component) ev.getSource();

		// Let's query numerical sensors and all applicable
		// enclosure types
		Requester req = new NumSensorRequester(this.getHost());
		new RequesterWorker(_component, req, this).start();
	}

	/**
	 * The requester has finished, so present the <code>SensorEditDialog</code> instance.
	 * @param setReq
	 * @param exception
	 */
	public void requestFinished(Requester setReq, Throwable exception) {
		NumSensorRequester req = (NumSensorRequester) setReq;
		// error returns true when it handled a failure, so the dialog opens only for a successful
		// request.
		if (!RequesterErrorHandler.error(req, exception)) {
			NbSensor[] sensors = (NbSensor[]) req.getVariableArray(NbSensor.class);
			NbEnclosure[] enclosures = (NbEnclosure[]) req.getVariableArray(NbEnclosure.class);
			SensorsEditPanel panel = new SensorsEditPanel(this.getHost(), enclosures, sensors);
			panel.setBorder(Borders.DIALOG_BORDER);
			SensorsEditDialog dialog = new SensorsEditDialog(
                GuiUtils.findParentFrame(_component), panel);
			dialog.setVisible(true);
		}
		// Clearing the component happens on both paths so the triggering widget is not retained.
		_component = null;
	}

	/**
	 * Only administrator users are allowed to perform sensor changes.
	 */
	public boolean isAvailable() {
		// Available only with a current appliance and a logged-in admin user; a missing bot or
		// user yields false.
		boolean isAvailable = false;
		AVBotz bot = this.getBotz();
		if (bot != null) {
			AVUser user = bot.getUser();
			if (user != null && user.isAdmin()) {
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	/**
	 * A class which is responsible for fetching the applicable enclosures and numeric sensors for
	 * a given appliance.
	 */
	public static class NumSensorRequester extends VariableSetRequester {
		/**
		 * Construct a <code>NumSensorRequester</code> instance.
		 * @param host
		 */
		public NumSensorRequester(Host host) {
			super(host);
			// Bad class errors are ignored because an appliance may not know every queried
			// enclosure or sensor class.
			this.setIgnoreBadClassError(true);
		}

		/**
		 * Requests metadata along with the Alink and Argus enclosures and
		 * their temperature and humidity sensors.
		 */
		protected String getXMLQuery() {
			StringBuilder buf = new StringBuilder("<variable-query>");
			// The incmeta filter asks for metadata along with the variables.
			buf.append("<result-filter><incmeta/></result-filter>");
			buf.append("<type-class-query class=\"nbAlinkEnc\"/>");
			buf.append("<type-class-query class=\"nbArgusEnc\"/>");
			buf.append("<type-class-query class=\"nbAlinkTempSensor\"/>");
			buf.append("<type-class-query class=\"nbAlinkHumidSensor\"/>");
			buf.append("<type-class-query class=\"nbArgusTempSensor\"/>");
			buf.append("<type-class-query class=\"nbArgusHumidSensor\"/>");
			buf.append("</variable-query>");

			return buf.toString();
		}
	}

	/**
	 * The <code>SensorsEditDialog</code> instance is a specialized <code>VariableEditDialog</code>
	 * class that ensures that the <code>write()</code> is only invoked if the <code>SensorsEditPanel</code>
	 * instance contains no validation errors.
	 */
	public static class SensorsEditDialog extends VariableEditDialog {
		/** The <code>VariableEditPanel</code> instance to track. */
		VariableEditPanel _panel = null;
		private static final long serialVersionUID = 1L;

		/**
		 * Construct a <code>SensorsEditDialog</code> instance parented to the
		 * specified <code>Frame</code> instance and panel contents.
		 * @param owner
		 * @param panel
		 */
		public SensorsEditDialog(Frame owner, VariableEditPanel panel) {
			super(owner, panel);
			_panel = panel;
		}

		/**
		 * Write the panel contents only if the panel contains valid data.
		 */
		public void ok() {
			// Invalid data closes the dialog without writing, so the user's edits are discarded.
			if (_panel.verify()) {
				_panel.setOk(true);
				_panel.write();
				this.close();
			}
			else {
				this.close();
			}
		}
	}
}
