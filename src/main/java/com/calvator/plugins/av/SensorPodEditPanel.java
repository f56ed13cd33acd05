/*
 * Configuration panel that lists one folder's enclosures, with Settings, Ports and Sensors buttons
 * below. getLoadRequester builds a SensorPodRequester. handleSetRequest keeps the loaded ports and
 * link statuses, adds remote-link text to enclosures and fills the list. Selection changes call
 * updateButtonState, which enables Ports only when the selected enclosure contains a loaded port.
 * The Ports action uses the kept link statuses: for a remote enclosure it can jump to the remote
 * unit, and for a local one it opens the external port editor.
 */
package com.calvator.plugins.av;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.VariableEditDialog;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbEncFolder;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbPort;
import com.calvator.parser.variable.NbRmtLinkStatus;
import com.calvator.plugins.config.ExternalPortListEditPanel;
import com.calvator.plugins.config.PodLabelEditPanel;
import com.calvator.request.VariableSetRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBList;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

//			       ========================
//			       class SensorPodEditPanel
//			       ========================
class SensorPodEditPanel
	extends VariableEditPanel
{
// Member data
private NbEncFolder		_folder;
private EnclosureListPanel	_encListPanel;
private NBButton		_settingsButton;
private NBButton		_sensorsButton;
private NBButton		_portsButton;
/**
 * Ports from the last load; updateButtonState checks the selected enclosure against them.
 */
private NbPort			_ports[];
/**
 * Link statuses from the last load, used to label enclosures and to find a remote enclosure's URL.
 */
private NbRmtLinkStatus		_rmtStatus[];

//			   ============
//			   Constructor
//			   ============
public
SensorPodEditPanel(Host host, NbEncFolder folder)
{
	super(null, host, folder.getTitle(), folder.getDescription(), folder.getIconName());

	_folder = folder;

	_encListPanel = new EnclosureListPanel(_folder);

	_settingsButton = new NBButton(NLS.getString("config.hawk.settings"));
	_sensorsButton = new NBButton(NLS.getString("config.hawk.sensors"));
	_portsButton = new NBButton(NLS.getString("config.hawk.ports"));

	// The buttons appear in this order: Settings, Ports, Sensors.
	JPanel btnPanel = ButtonBarFactory.buildLeftAlignedBar(_settingsButton, _portsButton, _sensorsButton);

	setLayout(new BorderLayout(0, 5));

	add(_encListPanel, BorderLayout.CENTER);
	add(btnPanel, BorderLayout.SOUTH);

	// Connects the list and button handlers below.
	EventInitializer.addEventListeners(this);
	setShowCancelButton(false);
	// Runs last because it reads the list panel and all three buttons.
	updateButtonState();
}

//			   =====================
//			   setSelectedEnclosure
//			   =====================
/**
* setSelectedEnclosure
*
* @param encId		a value of type 'String'
*/
public void
setSelectedEnclosure(String encId)
{
	_encListPanel.setSelectedEnclosure(encId);
}

//			   =================
//			   getLoadRequester
//			   =================
/*
* (non-Javadoc)
*
* @see com.calvator.gui.VariableEditPanel#getLoadRequester()
*/
public VariableSetRequester
getLoadRequester()
{
	return new SensorPodRequester(getHost());
}

//			   ========
//			   dispose
//			   ========
/*
* (non-Javadoc)
*
* @see com.calvator.gui.VariableEditPanel#dispose()
*/
public void
dispose()
{
	// The null check lets a second dispose skip the list panel.
	if (_encListPanel != null) {
		_encListPanel.dispose();
		_encListPanel.removeAll();
	}

	_encListPanel = null;
	_folder = null;
	_settingsButton = null;
	_sensorsButton = null;
	_portsButton = null;
	_ports = null;
	_rmtStatus = null;

	removeAll();
	super.dispose();
}

//			   ====
//			   help
//			   ====
/*
* (non-Javadoc)
*
* @see com.calvator.gui.VariableEditPanel#help()
*/
public void
help()
{
	// The help topic is the class name, a dot and the folder id; the folder is null after dispose.
	HelpLauncher.showHelp(getClass().getName() + '.' + _folder.getId());
}

/////////////////////////////////////////////////////////////////////////////////////////
//
//				Protected Member Functions
//
/////////////////////////////////////////////////////////////////////////////////////////

//			   ================
//			   handleSetRequest
//			   ================
/*
* Base class override.
*/
protected void
handleSetRequest(VariableSetRequester setReq)
{
	// The cast holds because getLoadRequester always builds a SensorPodRequester.
	SensorPodRequester req = (SensorPodRequester)setReq;

	// Read the variable data from the incoming request.
	_ports = (NbPort[])req.getVariableArray(NbPort.class);
	_rmtStatus = (NbRmtLinkStatus[])req.getVariableArray(NbRmtLinkStatus.class);

	NbEnclosure nbEncs[] = (NbEnclosure[])req.getVariableArray(NbEnclosure.class);

	// The labels change only when both arrays are non-empty; otherwise the enclosures go to the
	// list as loaded.
	if (  nbEncs != null
	   && nbEncs.length > 0
	   && _rmtStatus != null
	   && _rmtStatus.length > 0
	   )
	   {
		// Decorate enclosure labels with remote link information
		// if there's an associated remote link:

		for (int i = 0; i < nbEncs.length; i++) {
			NbEnclosure nbEnc = nbEncs[i];
			String rmtId = nbEnc.getRmtLinkCfgId();

			if (rmtId == null)
				continue;

			// The matching status id is the config id plus "_STATUS"; for example, "RL1" matches
			// "RL1_STATUS".
			rmtId += "_STATUS";

			for (int j = 0; j < _rmtStatus.length; j++) {
				if (rmtId.equals(_rmtStatus[j].getId())) {

					// The first match supplies the remote label and hostname, with a leading space
					// so the text can follow the enclosure label.
					nbEnc.setLinkInfo(" " + NLS.getString("config.enclosure.rmtlink.paren",
								_rmtStatus[j].getRemoteBotLabel(),
								_rmtStatus[j].getRemoteHostname()));
					break;
				}
			}
		}
	}

	_encListPanel.setEnclosures(nbEncs, req.baseEnclosureContainsSensors());
	// Reports the load done after the list is filled.
	fireLoadEvent(true);
}

////////////////////////////////////////////////////////////////////////////////
//
//				Private Member Functions
//
////////////////////////////////////////////////////////////////////////////////
private void
updateButtonState()
{
	boolean found = false;
	NbEnclosure enc = _encListPanel.getSelectedEnclosure();

	if (enc != null) {

		// _ports is null until a load has set it; then no port is found.
		for (int i = 0; _ports != null && i < _ports.length; i++) {
			// One contained port is enough to enable Ports.
			if (enc.contains(_ports[i])) {
				found = true;
				break;
			}
		}

		boolean settings_enabled = false;

		// An integrated enclosure enables Settings only if it has the "nbErrorStatusAlarmOpts"
		// key; any other enclosure always does.
		if (enc.isIntegrated()) {
			if (enc.containsKey("nbErrorStatusAlarmOpts")) {
				settings_enabled = true;
			}
		}
		else {
			settings_enabled = true;
		}

		_portsButton.setEnabled(found);
		_sensorsButton.setEnabled(true);
		_settingsButton.setEnabled(settings_enabled);
	}
	else {
		_portsButton.setEnabled(false);
		_sensorsButton.setEnabled(false);
		_settingsButton.setEnabled(false);
	}
}

/////////////////////////////////////////////////////////////////////////////////////////
//
//				Private Member Functions: Event Handlers
//
/////////////////////////////////////////////////////////////////////////////////////////

private void
_encListPanel_nbListEvent(NBList.Event e)
{
	int type = e.getType();

	if (type == NBList.Event.OPEN) {
		// Opening an entry acts like the Sensors button.
		_sensorsButton_actionPerformed(null);
	}
	else if (type == NBList.Event.SELECT || type == NBList.Event.NOSELECT) {
		updateButtonState();
	}
}

private void
_settingsButton_actionPerformed(ActionEvent e)
{
	// The runnable reloads this panel; showDialog decides when it runs.
	PodLabelEditPanel editPanel = new PodLabelEditPanel(getHost(), _encListPanel.getSelectedEnclosure(), _folder);

	Runnable runner = new Runnable() {
		public void run()
		{
			load();
		}
	};

	editPanel.showDialog(this, runner);
}

private void
_sensorsButton_actionPerformed(ActionEvent e)
{
	NbEnclosure enc = _encListPanel.getSelectedEnclosure();
	// The sensor dialog is owned by the dialog that contains this panel.
	SensorListEditDialog dialog = new SensorListEditDialog(GuiUtils.findParentDialog(this), getHost(), _folder, enc);

	dialog.setVisible(true);
}

private void
_portsButton_actionPerformed(ActionEvent e)
{
	NbEnclosure enc = _encListPanel.getSelectedEnclosure();

	// A remote enclosure's ports are not edited here; the user is offered a jump to the remote
	// unit instead.
	if (enc.isRemote()) {

		String rmtId = enc.getRmtLinkCfgId();
		String host = null;
		String url = null;

		// With no link config id, or no status matching it, the URL stays null and nothing
		// happens.
		if (rmtId != null) {
			for (int j = 0; j < _rmtStatus.length; j++) {
				// The first status that belongs to this config is used.
				if (_rmtStatus[j].isStatusForCfg(rmtId)) {
					host = _rmtStatus[j].getRemoteHostname();
					url  = _rmtStatus[j].getURL();
					if (host == null) host = _rmtStatus[j].getURL(); // fails over to the URL
					break;
				}
			}
		}

		// The prompt names the remote host, or the URL when no hostname is known.
		if (url != null) {
			int rc = AlertDialog.ask(this, NLS.getString("av.rmtlink.msg", host), NLS.getString("av.rmtlink.port.info"));

			if (rc == AlertDialog.YES_OPTION) {
				Frame parentFrame = GuiUtils.findParentFrame(this);

				// The jump happens only inside an AVAppFrame; the panel then closes with false.
				// With any other frame, a yes answer does nothing.
				if (parentFrame instanceof AVAppFrame) {
					AVAppFrame appFrame = (AVAppFrame)parentFrame;

					appFrame.jumpToBotz(url);

					fireCloseEvent(false);
				}
			}
		}
	}
	else {
		// A local enclosure gets the external port editor in a dialog owned by this panel's parent
		// dialog.
		ExternalPortListEditPanel editPanel = new ExternalPortListEditPanel(getHost(), enc, false);

		editPanel.setEncFolder(_folder);

		VariableEditDialog dialog = new VariableEditDialog(GuiUtils.findParentDialog(this), editPanel);
		dialog.setVisible(true);
	}
}
}; // SensorPodEditPanel
