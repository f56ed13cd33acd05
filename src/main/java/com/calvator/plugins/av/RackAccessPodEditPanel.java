/*
 * Root configuration panel that lists the enclosures of one folder, with Settings and Sensors
 * buttons under the list. Data comes from the SensorPodRequester built in getLoadRequester.
 * handleSetRequest then receives it, appends remote-link text to each enclosure that has a
 * matching link status, hands the enclosures to the list panel and reports the load done.
 * Selection events from the list call updateButtonState, and an OPEN event runs the Sensors
 * action. The link status array from the last load stays in a field.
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

/**
 * RackAccessPodEditPanel is the root config panel for the Rack Access pod.
 * 
 */
class RackAccessPodEditPanel
    extends VariableEditPanel
{
/**
 * Creates a new instance of <code>RackAccessPodEditPanel</code>.
 * 
 * @param host
 *            a value of type 'Host'
 * @param folder
 *            a value of type 'NbEncFolder'
 */
public
RackAccessPodEditPanel(Host host, NbEncFolder folder)
{
    // The folder supplies the panel's title, description and icon.
    super(null, host, folder.getTitle(), folder.getDescription(),
            folder.getIconName());

    _folder = folder;

    // The list panel must exist before updateButtonState runs at the end of the constructor,
    // because that method reads its selection.
    _encListPanel = new EnclosureListPanel(_folder);

    _settingsButton = new NBButton(NLS.getString("config.hawk.settings")); 
    _sensorsButton = new NBButton(NLS.getString("config.hawk.sensors"));

    JPanel btnPanel = ButtonBarFactory.buildLeftAlignedBar(_settingsButton,
            _sensorsButton);

    setLayout(new BorderLayout(0, 5));

    add(_encListPanel, BorderLayout.CENTER);
    add(btnPanel, BorderLayout.SOUTH);

    // Connects the _encListPanel_nbListEvent and button handlers below; without it the buttons and
    // list do nothing.
    EventInitializer.addEventListeners(this);
    // This panel edits nothing itself, so only the closing button is shown.
    setShowCancelButton(false);
    // Sets both buttons from the list's current selection; with nothing selected both start
    // disabled.
    updateButtonState();
}

/**
 * setSelectedEnclosure
 * 
 * @param encId
 *            a value of type 'String'
 */
public void
setSelectedEnclosure(String encId)
{
    _encListPanel.setSelectedEnclosure(encId);
}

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

/*
 * (non-Javadoc)
 * 
 * @see com.calvator.gui.VariableEditPanel#dispose()
 */
public void
dispose()
{
    // The null check lets a second dispose skip the list panel, since its field is already null by
    // then.
    if (_encListPanel != null) {
        _encListPanel.dispose();
        _encListPanel.removeAll();
    }

    _encListPanel = null;
    _folder = null;
    _settingsButton = null;
    _sensorsButton = null;
    _rmtStatus = null;

    removeAll();
    super.dispose();
}

/*
 * (non-Javadoc)
 * 
 * @see com.calvator.gui.VariableEditPanel#help()
 */
public void
help()
{
    // The help topic is the class name, a dot and the folder id. The folder is null after dispose,
    // so help must not be called then.
    HelpLauncher.showHelp(getClass().getName() + '.' + _folder.getId());
}

//
// Protected Member Functions
//

/*
 * Base class override.
 */
protected void
handleSetRequest(VariableSetRequester setReq)
{
    // The cast holds because getLoadRequester always builds a SensorPodRequester.
    SensorPodRequester req = (SensorPodRequester) setReq;

    // Kept in a field so later handlers can look up remote links after the load.
    _rmtStatus = (NbRmtLinkStatus[]) req.getVariableArray(NbRmtLinkStatus.class);

    NbEnclosure[] nbEncs = (NbEnclosure[]) req
            .getVariableArray(NbEnclosure.class);

    // Decoration only happens when both arrays are non-empty; otherwise the enclosures go to the
    // list unchanged, even a null array.
    if (nbEncs != null && nbEncs.length > 0 && _rmtStatus != null
            && _rmtStatus.length > 0)
    {
        // Decorate enclosure labels with remote link information
        // if there's an associated remote link:

        for (int i = 0; i < nbEncs.length; i++) {
            NbEnclosure nbEnc = nbEncs[i];
            String rmtId = nbEnc.getRmtLinkCfgId();

            if (rmtId == null)
                continue;

            // A status id is the enclosure's link config id plus "_STATUS"; for example, config id
            // "RL1" matches status id "RL1_STATUS".
            rmtId += "_STATUS";

            for (int j = 0; j < _rmtStatus.length; j++) {
                if (rmtId.equals(_rmtStatus[j].getId())) {

                    // The first matching status wins. Its remote label and hostname fill the
                    // localized text, which gets a leading space so it can follow the enclosure
                    // label.
                    nbEnc.setLinkInfo(" " + NLS.getString("config.enclosure.rmtlink.paren",
                        _rmtStatus[j].getRemoteBotLabel(),
                        _rmtStatus[j].getRemoteHostname()));
                    break;
                }
            }
        }
    }

    _encListPanel.setEnclosures(nbEncs, req.baseEnclosureContainsSensors());
    // Tells the base panel the load succeeded, after the list already holds the new enclosures.
    fireLoadEvent(true);
}

private void
updateButtonState()
{
    boolean found = false;
    NbEnclosure enc = _encListPanel.getSelectedEnclosure();

    if (enc != null) {

        boolean settings_enabled = false;

        // Settings is enabled for every non-integrated enclosure, but for an integrated one only
        // if it has the "nbErrorStatusAlarmOpts" key.
        if (enc.isIntegrated()) {
            if (enc.containsKey("nbErrorStatusAlarmOpts")) {
                settings_enabled = true;
            }
        } else {
            settings_enabled = true;
        }

        // Sensors needs only a selection.
        _sensorsButton.setEnabled(true);
        _settingsButton.setEnabled(settings_enabled);
    } else {
        _sensorsButton.setEnabled(false);
        _settingsButton.setEnabled(false);
    }
}

//
// Private Member Functions: Event Handlers
//

private void
_encListPanel_nbListEvent(NBList.Event e)
{
    int type = e.getType();

    if (type == NBList.Event.OPEN) {
        // Opening an entry does what the Sensors button does, with a null event.
        _sensorsButton_actionPerformed(null);
    } else if (type == NBList.Event.SELECT
            || type == NBList.Event.NOSELECT) {
        updateButtonState();
    }
}

private void
_settingsButton_actionPerformed(ActionEvent e)
{
    // Edits the selected enclosure's label. The runnable reloads this whole panel, and showDialog
    // decides when it runs.
    PodLabelEditPanel editPanel = new PodLabelEditPanel(getHost(),
            _encListPanel.getSelectedEnclosure(), _folder);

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
    // The sensor dialog is owned by the dialog that contains this panel and gets the same host and
    // folder.
    SensorListEditDialog dialog = new SensorListEditDialog(GuiUtils
            .findParentDialog(this), getHost(), _folder, enc);

    dialog.setVisible(true);
}

private void
_portsButton_actionPerformed(ActionEvent e)
{
    NbEnclosure enc = _encListPanel.getSelectedEnclosure();

    if (enc.isRemote()) {

        String rmtId = enc.getRmtLinkCfgId();
        String host = null;
        String url = null;

        if (rmtId != null) {
            for (int j = 0; j < _rmtStatus.length; j++) {
                if (_rmtStatus[j].isStatusForCfg(rmtId)) {
                    host = _rmtStatus[j].getRemoteHostname();
                    url = _rmtStatus[j].getURL();
                    if (host == null)
                        host = _rmtStatus[j].getURL(); // fails over to the
                                                        // URL
                    break;
                }
            }
        }

        if (url != null) {
            int rc = AlertDialog.ask(this, NLS.getString("av.rmtlink.msg", host), 
                                                     NLS.getString("av.rmtlink.port.info"));

            if (rc == AlertDialog.YES_OPTION) {
                
                Frame parentFrame = GuiUtils.findParentFrame(this);

                if (parentFrame instanceof AVAppFrame) {
                    AVAppFrame appFrame = (AVAppFrame) parentFrame;

                    appFrame.jumpToBotz(url);

                    fireCloseEvent(false);
                }
            }
        }

    } else {

        ExternalPortListEditPanel editPanel = new ExternalPortListEditPanel(
                getHost(), enc, false);

        editPanel.setEncFolder(_folder);

        VariableEditDialog dialog = new VariableEditDialog(GuiUtils
                .findParentDialog(this), editPanel);

        dialog.setVisible(true);
    }
}

/**
 * Folder the panel was built for; its id also picks the help topic.
 */
private NbEncFolder _folder;
private EnclosureListPanel _encListPanel;
private NBButton _settingsButton;
private NBButton _sensorsButton;
/**
 * Null until the first load; it then holds whatever the requester returned, which may be null.
 */
private NbRmtLinkStatus _rmtStatus[];
}; // RackAccessPodEditPanel
