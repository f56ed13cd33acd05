/*
 * Runs a modal wizard that sets up capture storage for a host: a local drive, a CIFS share or an
 * NFS export, either claimed as it is or formatted. For a new setup the constructor adds every
 * page, and next() hides the ones that do not fit the chosen storage type. For an edit it adds
 * only the pages for the drive already configured and fills the fields from the config.
 * getWriterRequester turns the widget state into a new config wrapped in a DriveWriteRequester.
 * Outside mass configuration, finish() sends that request, then waits on a BotzRebootMonitor and
 * closes only when the reboot completes; in mass configuration the dialog closes at once.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCaptureStoreConfig;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.request.DriveWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.NBValidate;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Implements three listener interfaces so the dialog can be its own callback for the request
 * worker, the reboot monitor and requester feedback.
 */
public class DriveWizardDialog extends NBWizardDialog implements BotzRebootMonitor.Listener, RequesterWorker.Listener, FeedbackListener {

    private JRadioButton _selLocalDrive;
    private JRadioButton _selCifsMount;
    private JRadioButton _selNfsMount;

    private JRadioButton _localClaim;
    private JRadioButton _localFormat;

    private JRadioButton _nasClaim;
    private JRadioButton _nasFormat;

    private NBTextField _smbHost;
    private NBTextField _smbShare;
    private NBTextField _smbDirectory;
    private NBTextField _domain;
    private NBTextField _userId;
    private NBPasswordField _password;
    private NBPasswordField _passwordConfirm;
    private JCheckBox _cifsUseMax;
    private NBSpinner _cifsMaxSpace;
    private NBComboBox _cifsUnit;

    private NBTextField _nfsHost;
    private NBTextField _nfsMount;
    private NBTextField _nfsDirectory;
    private JCheckBox _nfsUseUid;
    private NBSpinner  _nfsUid;
    private JCheckBox _nfsUseMax;
    private NBSpinner _nfsMaxSpace;
    private NBComboBox _nfsUnit;

    private NBTextArea _confirm;

    private Host                  _host;
    private NbCaptureStoreConfig  _config;
    private NbCaptureStoreState   _state;
    private NbLicensableFunc      _extended;


    private JPanel _selectionPage;
    private JPanel _localClaimPage;
    private JPanel _nasClaimPage;
    private JPanel _cifsPage;
    private JPanel _nfsPage;

    /**
     * _isUSBDrive and _isCifs choose the branch getWriterRequester takes; the constructor sets
     * them in edit mode, and next() sets them on the selection page.
     */
    private boolean _isEdit;
    private boolean _isUSBDrive;
    private boolean _isCifs;
    private boolean _isMassConfig;

    /**
     * Holds the UID loaded from an existing NFS config, or -1 otherwise; next() compares it with
     * the edited UID so it can warn about a change.
     */
    private int _originalUid;;

    /**
     * Index i stands for 2 to the power i KB, so index 3 is "8K"; setAllocUnit and getAllocUnit
     * rely on this exact order.
     */
    private static String [] allocUnits =
        new String [] { "1K", "2K", "4K", "8K", "16K", "32K", "64K" };

    public DriveWizardDialog(Dialog owner, Host host, NbCaptureStoreConfig config, NbCaptureStoreState state, NbLicensableFunc extended, boolean isEdit, boolean massConfig) {
        super(owner, NLS.getString("config.drive.wizard.title"), true);
        _isEdit           = isEdit;
        _isMassConfig     = massConfig;
        _host             = host;
        _config           = config;
        _state            = state;
        _extended         = extended;
        _originalUid      = -1;

        _selLocalDrive  = new JRadioButton(NLS.getString("config.drive.usb.pick"));
        _selCifsMount   = new JRadioButton(NLS.getString("config.drive.smb"));
        _selNfsMount    = new JRadioButton(NLS.getString("config.drive.nfs"));

        ButtonGroup bg = new ButtonGroup();
        bg.add(_selLocalDrive);
        bg.add(_selCifsMount);
        bg.add(_selNfsMount);


        _localClaim     = new JRadioButton(NLS.getString("config.drive.local.claim"));
        _localFormat    = new JRadioButton(NLS.getString("config.drive.local.format"), true);

        _nasClaim       = new JRadioButton(NLS.getString("config.drive.nas.claim"));
        _nasFormat      = new JRadioButton(NLS.getString("config.drive.nas.format"), true);


        _smbHost = new NBTextField(20);
        _smbShare = new NBTextField(20);
        _smbDirectory = new NBTextField(20);
        _domain = new NBTextField(20);
        _userId = new NBTextField(10);
        _password = new NBPasswordField(10);
        _passwordConfirm = new NBPasswordField(10);
        _cifsUseMax = new JCheckBox("");
        // The upper bound is Integer.MAX_VALUE / 1024 = 2097151, so the value times 1024 in
        // getWriterRequester is at most 2147482624 and still fits in an int; the minimum is 64.
        _cifsMaxSpace = new NBSpinner(64, 64, Integer.MAX_VALUE / 1024, 1);

        _cifsUnit = new NBComboBox(allocUnits);

        _nfsHost = new NBTextField(20);
        _nfsMount = new NBTextField(20);
        _nfsDirectory = new NBTextField(20);
        _nfsUseUid   = new JCheckBox("");
        // The UID spinner starts at 99, the value written when no custom UID is chosen, and allows
        // 0 to 10000.
        _nfsUid     =  new NBSpinner(99, 0, 10000, 1);
        _nfsUseMax   = new JCheckBox("");
        _nfsMaxSpace = new NBSpinner(64, 64, Integer.MAX_VALUE / 1024, 1);
        _nfsUnit = new NBComboBox(allocUnits);

        _confirm     = NBTextArea.createLabel(6, 40);

        _selectionPage  = createSelectionPage();
        _localClaimPage = createLocalClaimPage();
        _cifsPage       = createCIFSPage();
    	_nfsPage        = createNFSPage();
        _nasClaimPage   = createNASClaimPage();

        // "Use all space" starts ticked, so the limit spinner and unit combo stay disabled until
        // the box is cleared.
        _cifsUseMax.setSelected(true);
        _cifsMaxSpace.setEnabled(false);
        _cifsUnit.setEnabled(false);

        _nfsUseMax.setSelected(true);
        _nfsMaxSpace.setEnabled(false);
        _nfsUnit.setEnabled(false);
        _nfsUid.setEnabled(false);

        // Index 1 is "2K", which is also the value getAllocUnit falls back to.
        _cifsUnit.setSelectedIndex(1);
        _nfsUnit.setSelectedIndex(1);

        // The local claim option is enabled only when the state does not report ok; otherwise only
        // format can be picked.
        _localClaim.setEnabled(!state.isOk());

        bg = new ButtonGroup();
        bg.add(_localClaim);
        bg.add(_localFormat);

        bg = new ButtonGroup();
        bg.add(_nasClaim);
        bg.add(_nasFormat);




        // Edit mode shows no selection page; the pages follow the type of drive already
        // configured, and claim is preselected so existing data is kept by default.
        if (_isEdit) {
            _nasClaim.setSelected(true);
            _state.getAvailableNetFS();
            _isUSBDrive = false;
            if (_state.isConfiguredDrive()) {
                if (_state.isConfiguredNetFS()) {
                    String mountedFS = _state.getConfiguredNetFS();
                    if (mountedFS.equalsIgnoreCase("cifs")) {
                        _isCifs = true;
                        addPage(_cifsPage, NLS.getString("config.drive.wizard.cifs"));
                        addPage(_nasClaimPage, NLS.getString("config.drive.wizard.nas.operation"));
                        addPage(_confirm,       NLS.getString("config.drive.wizard.confirm"));
                        // Example: a stored drive of \\srv\data has its leading double backslash
                        // removed, giving srv\data, which is split into host "srv" and share
                        // "data".
                        if (_config.getDrive() != null && _config.getDrive().length() > 0) {
                            // Drive is stored as \\host\share
                            String drive = _config.getDrive();
                            int index = drive.indexOf("\\\\");
                            if (index != -1) {
                                drive = drive.substring(index+2);
                                index = drive.indexOf("\\");
                                if ( index != -1) {
                                    _smbHost.setText(drive.substring(0, index));
                                    _smbShare.setText(drive.substring(index+1));
                                }
                            }
                            _smbDirectory.setText(_config.getDirectory());
                            _domain.setText(_config.getDomain());
                            _userId.setText(_config.getUserId());
                            // The password fields are only marked as holding a value and get no
                            // text; getWriterRequester sends a password only when the field
                            // reports a change.
                            _password.setHasValue(true);
                            _passwordConfirm.setHasValue(true);
                            // A stored max space of 0 keeps "use all space" ticked; any other
                            // value is shown divided by 1024, so 131072 shows as 128.
                            if (_config.getMaxSpace() != 0) {
                                _cifsMaxSpace.setIntValue(_config.getMaxSpace()/1024);
                                _cifsMaxSpace.setEnabled(true);
                                _cifsUseMax.setSelected(false);
                                _cifsUnit.setEnabled(true);
                            }
                            setAllocUnit(_cifsUnit, _config.getAllocationUnit());
                        }
                    }
                    else if (mountedFS.equalsIgnoreCase("nfs")) {
                        _isCifs = false;
                        addPage(_nfsPage, NLS.getString("config.drive.wizard.nfs"));
                        addPage(_nasClaimPage, NLS.getString("config.drive.wizard.nas.operation"));
                        addPage(_confirm,       NLS.getString("config.drive.wizard.confirm"));
                        if (_config.getDrive() != null && _config.getDrive().length() > 0) {
                            // Drive is stored as host:/mount
                            String drive = _config.getDrive();
                            // Example: nas:/export is split at ":/" into host "nas" and mount
                            // "export", so the leading slash is not shown.
                            int index = drive.indexOf(":/");
                            if (index != -1) {
                                _nfsHost.setText(drive.substring(0, index));
                                _nfsMount.setText(drive.substring(index+2));
                            }

                            if (_config.getMaxSpace() != 0) {
                                _nfsMaxSpace.setIntValue(_config.getMaxSpace()/1024);
                                _nfsMaxSpace.setEnabled(true);
                                _nfsUseMax.setSelected(false);
                                _nfsUnit.setEnabled(true);
                            }
                            _nfsDirectory.setText(_config.getDirectory());
                            setAllocUnit(_nfsUnit, _config.getAllocationUnit());
                            _nfsUid.setIntValue(_config.getUID());
                            // A UID of 99 counts as the default, so the checkbox is ticked and the
                            // spinner enabled only for other values.
                            _nfsUseUid.setSelected(_config.getUID() != 99);
                            _nfsUid.setEnabled(_config.getUID() != 99);
                            _originalUid = _config.getUID();
                        }
                    }
                }
                else {
                   // A configured drive that is not a network file system is handled as a local
                   // drive, with only the operation and confirm pages.
                   _isUSBDrive = true;
                   addPage(_localClaimPage, NLS.getString("config.drive.wizard.local.operation"));
                   addPage(_confirm,       NLS.getString("config.drive.wizard.confirm"));

                }
            }
        }
        else {
            // For a new setup each choice is enabled only if the state offers it: local when at
            // least one drive is available, and CIFS or NFS when named in the available network
            // file systems, case-insensitively.
            int driveCount = _state.getAvailableDriveCount();
            String [] netFS = _state.getAvailableNetFS();


            _nasFormat.setSelected(true);

            _selLocalDrive.setEnabled(driveCount > 0);
            _selCifsMount.setEnabled(false);
            _selNfsMount.setEnabled(false);

            if (netFS != null) {
                for (int i = 0; i < netFS.length; i++) {
                    if (netFS[i].equalsIgnoreCase("cifs"))
                    	_selCifsMount.setEnabled(true);

                    else if (netFS[i].equalsIgnoreCase("nfs"))
                    	_selNfsMount.setEnabled(true);
                }
            }

            // Preselects the first enabled choice, in the order local, CIFS, NFS; if none is
            // enabled, nothing is selected.
            if (_selLocalDrive.isEnabled()) {
                _selLocalDrive.setSelected(true);
            }
            else if (_selCifsMount.isEnabled()) {
                _selCifsMount.setSelected(true);
            }
            else if (_selNfsMount.isEnabled()) {
                _selNfsMount.setSelected(true);
            }

            // All pages are added in wizard order; next() switches the unneeded ones off with
            // setAppropriate after the selection page.
            addPage(_selectionPage, NLS.getString("config.drive.wizard.selection"));
            addPage(_localClaimPage, NLS.getString("config.drive.wizard.local.operation"));
            addPage(_cifsPage,          NLS.getString("config.drive.wizard.cifs"));
            addPage(_nfsPage,           NLS.getString("config.drive.wizard.nfs"));
            addPage(_nasClaimPage,      NLS.getString("config.drive.wizard.nas.operation"));
            addPage(_confirm,           NLS.getString("config.drive.wizard.confirm"));
        }

        // Finish becomes possible only on the confirm page.
        this.setFinishEnabled(_confirm, true);
        // Registers event listeners for this dialog; the private *_actionPerformed handlers below
        // have no other caller in this class.
        EventInitializer.addEventListeners(this);
    }

    // Maps an allocation unit size in KB to its combo box index
    private static void setAllocUnit(NBComboBox comboBox, int allocUnit) {
        // Any other value, such as 3 or 128, leaves the current selection unchanged, for example
        // the index 1 set in the constructor.
        switch (allocUnit) {
        case 1:
            comboBox.setSelectedIndex(0);
            break;
        case 2:
            comboBox.setSelectedIndex(1);
            break;
        case 4:
            comboBox.setSelectedIndex(2);
            break;
        case 8:
            comboBox.setSelectedIndex(3);
            break;
        case 16:
            comboBox.setSelectedIndex(4);
            break;
        case 32:
            comboBox.setSelectedIndex(5);
            break;
        case 64:
            comboBox.setSelectedIndex(6);
            break;
        default:
            break;
        }
    }

    /**
     * Reverse of setAllocUnit; an index outside 0..6, including -1 for no selection, returns 2.
     */
    private static int getAllocUnit(NBComboBox comboBox) {
        int val = 2;

        switch (comboBox.getSelectedIndex()) {
        case 0:
            val = 1;
            break;
        case 1:
            val = 2;
            break;
        case 2:
            val = 4;
            break;
        case 3:
            val = 8;
            break;
        case 4:
            val = 16;
            break;
        case 5:
            val = 32;
            break;
        case 6:
            val = 64;
            break;
        default:
            break;
        }
        return val;
    }

    /**
     * A ticked box means use all space, so the limit and unit controls are enabled only while it
     * is cleared.
     */
    private void _cifsUseMax_actionPerformed(ActionEvent ev) {
        _cifsMaxSpace.setEnabled(!_cifsUseMax.isSelected());
        _cifsUnit.setEnabled(!_cifsUseMax.isSelected());
    }

    private void _nfsUseMax_actionPerformed(ActionEvent ev) {
        _nfsMaxSpace.setEnabled(!_nfsUseMax.isSelected());
        _nfsUnit.setEnabled(!_nfsUseMax.isSelected());
    }

    /**
     * The UID spinner is editable only while a custom UID is chosen.
     */
    private void _nfsUseUid_actionPerformed(ActionEvent ev) {
        _nfsUid.setEnabled(_nfsUseUid.isSelected());
    }

    /**
     * Builds the write request from the current widget state. Only the new config object gets the
     * setters, so _config itself is not passed to any of them. For a network target, the
     * claim-or-format choice comes from the NAS page; for a local drive it comes from the local
     * page.
     */
    public DriveWriteRequester getWriterRequester(Host bot) {

        NbCaptureStoreConfig config = new NbCaptureStoreConfig(_config);

        if (_isUSBDrive) {
            if (_localClaim.isSelected()) {
                config.doClaim();
            }
            else {
                config.doInit();
            }
            // Uses the first available drive; when the state lists none, the drive stays as copied
            // from the original config.
            if ((_state.getAvailableDrives() != null) &&
                (_state.getAvailableDrives().length > 0)) {
                config.setDrive(_state.getAvailableDrives()[0]);
            }
            config.setUseLocal();
        }
        else {
            if (_nasClaim.isSelected()) {
                config.doClaim();
            }
            else {
                config.doInit();
            }
            if (_isCifs) {

                // Rebuilds the stored form, so host "srv" and share "data" give \\srv\data,
                // matching the parse in the constructor.
                config.setDrive("\\\\" + _smbHost.getText().trim() +"\\" +
                                     _smbShare.getText().trim());

                config.setDirectory(_smbDirectory.getText().trim());

                config.setDomain(_domain.getText().trim());

                config.setUserId(_userId.getText().trim());

                if (_password.hasValueChanged()) {
                    config.setPassword(_password.getPassword());
                }
                config.setNetFS("cifs");

                // The spinner value is scaled back by 1024, so 128 becomes 131072; 0 is written
                // when all space may be used.
                if (! _cifsUseMax.isSelected()) {
                    config.setMaxSpace(_cifsMaxSpace.getIntValue() * 1024);
                }
                else {
                    config.setMaxSpace(0);
                }
                config.setAllocationUnit(getAllocUnit(_cifsUnit));
            }

            else {
                String host = _nfsHost.getText().trim();
                String mount = _nfsMount.getText().trim();
                // Adds a slash only when the mount lacks one, so mount "export" and mount
                // "/export" both give nas:/export.
                config.setDrive(host + ((mount.startsWith("/")) ? ":" : ":/") + mount);
                config.setNetFS("nfs");
                config.setDirectory(_nfsDirectory.getText().trim());
                if (! _nfsUseMax.isSelected()) {
                    config.setMaxSpace(_nfsMaxSpace.getIntValue() * 1024);
                }
                else {
                    config.setMaxSpace(0);
                }
                config.setAllocationUnit(getAllocUnit(_nfsUnit));
                // Writes 99 when no custom UID is chosen, the same value the constructor treats as
                // the default.
                config.setUID(_nfsUseUid.isSelected() ? _nfsUid.getIntValue() : 99);
            }
        }

        return new DriveWriteRequester(bot, config);
    }

    public boolean isUSBDrive() { return _isUSBDrive; }

    /**
     * Outside mass configuration the dialog stays open while the request runs; requestFinished and
     * then botzRebootComplete close it. In mass configuration it closes at once without sending
     * anything.
     */
    public void finish() {

        if (! _isMassConfig) {
            new RequesterWorker(this,  getWriterRequester(_host), this).start();
        }
        else {
            super.finish();
        }
    }

    /**
     * Checks the page being left and sets up the pages that follow before moving on. Each failed
     * check shows an error, focuses the bad field and returns before super.next(), so the wizard
     * stays on the same page.
     */
    public void next() {

        JComponent selPage = getSelectedPage();

        // The selection page fixes the storage type: it switches the local and NAS operation
        // pages, and preselects claim for an edit or format for a new setup.
        if (selPage == _selectionPage) {
            _isUSBDrive = _selLocalDrive.isSelected();
            _isCifs     = _selCifsMount.isSelected();
            if (_isUSBDrive) {
                setAppropriate(_localClaimPage, true);
                setAppropriate(_nasClaimPage, false);
            }
            else {
                setAppropriate(_localClaimPage, false);
                setAppropriate(_nasClaimPage, true);
                if (_isEdit) {
                    _nasClaim.doClick();
                }
                else {
                    _nasFormat.doClick();
                }
            }

            // Outside edit mode only the CIFS or NFS settings page that matches the choice stays
            // in the wizard; a local drive needs neither.
            if (! _isEdit) {
                if (_isUSBDrive) {
                    setAppropriate(_cifsPage, false);
                    setAppropriate(_nfsPage, false);
                }
                else {
                    setAppropriate(_cifsPage, _isCifs);
                    setAppropriate(_nfsPage, ! _isCifs);
                }
            }
        }
        else if (selPage == _cifsPage) {
            if (_smbHost.getText().trim().length() == 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.hostname"));
                _smbHost.requestFocus();
                return;
            }

            // Any nonzero result from checkHostname counts as an invalid host name.
            if (NBValidate.checkHostname(_smbHost.getText()) != 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.bad.hostname"));
                _smbHost.requestFocus();
                return;
            }

            String share = _smbShare.getText().trim();
            if (share.length() == 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.sharename"));
                _smbShare.requestFocus();
                return;
            }


            // The share must be a single name, so forward and back slashes are both rejected.
            if (share.indexOf("/") != -1 || share.indexOf("\\") != -1) {
                AlertDialog.error(this, NLS.getString("config.drive.error.bad.sharename"));
                _smbShare.requestFocus();
                return;
            }
            // Both password fields must match before the wizard can leave the CIFS page.
            if (! _password.isPasswordEqual(_passwordConfirm)) {
                AlertDialog.error(this, NLS.getString("config.drive.error.password"));
                _password.requestFocus();
                return;
            }
        }

       else if (selPage == _nfsPage) {
           if (_nfsHost.getText().trim().length() == 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.hostname"));
                _nfsHost.requestFocus();
                return;
            }

            if (NBValidate.checkHostname(_nfsHost.getText()) != 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.bad.hostname"));
                _nfsHost.requestFocus();
                return;
            }


            String mount = _nfsMount.getText().trim();
            if (mount.length() == 0) {
                AlertDialog.error(this, NLS.getString("config.drive.error.mountname"));
                _nfsMount.requestFocus();
                return;
            }

            // Backslashes are rejected in the NFS mount path.
            if (mount.indexOf("\\") != -1 || mount.indexOf("////") != -1) {
                AlertDialog.error(this, NLS.getString("config.drive.error.bad.mountname"));
                _nfsMount.requestFocus();
                return;
            }

            // A changed UID only gives a warning while editing; it does not stop the wizard from
            // moving on.
            if (_isEdit) {
                int newUidValue = _nfsUseUid.isSelected() ? _nfsUid.getIntValue() : 99;
                if (_originalUid != newUidValue) {
                    AlertDialog.warn(this, NLS.getString("config.drive.nfs.uid.warn"));
                }
            }
        }
        // The confirm text is rewritten on every step, so the text shown is set by the page just
        // before confirm: claim or format text after the local operation page, and reboot text
        // after any other page.
        if (selPage == _localClaimPage) {
            if (_localClaim.isSelected()) {
                _confirm.setText(NLS.getString("config.drive.wizard.confirmClaim"));
            }
            else {
                _confirm.setText(NLS.getString("config.drive.wizard.confirmFormat"));
            }
        }
        else {
            _confirm.setText(NLS.getString("config.drive.wizard.reboot"));
        }

        super.next();
    }

    private JPanel createSelectionPage() {
        FormPanel pane = new FormPanel();

        if (_extended != null) {
            pane.addRow(_selLocalDrive, false);
        }
        pane.addRow(_selLocalDrive, false);
        pane.addRow(_selCifsMount, false);
        pane.addRow(_selNfsMount, false);

        return pane;
    }

    private JPanel createLocalClaimPage() {
        FormPanel pane = new FormPanel();
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.addRow(_localClaim, false);
        pane.addRow(_localFormat, false);

        return pane;
    }

    private JPanel createNASClaimPage() {
        FormPanel pane = new FormPanel();
        pane.setBorder(Borders.DIALOG_BORDER);

        pane.addRow(_nasClaim, false);
        pane.addRow(_nasFormat, false);

        return pane;
    }

    private JPanel createCIFSPage() {
        FormPanel pane = new FormPanel();
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.addRow(NLS.getString("config.drive.hostname"), _smbHost);
        pane.addRow(NLS.getString("config.drive.sharename"), _smbShare);
        pane.addRow(NLS.getString("config.drive.directory"), _smbDirectory);
        pane.addRow(NLS.getString("config.drive.domain"), _domain);
        pane.addRow(NLS.getString("config.drive.userId"), _userId);
        pane.addRow(NLS.getString("config.drive.password"), _password);
        pane.addRow(NLS.getString("config.drive.passwordConfirm"), _passwordConfirm);
        // The "use all space" checkbox takes its own row with a separate label instead of a
        // caption.
        pane.addRow(_cifsUseMax,new JLabel( NLS.getString("config.drive.space.useall")), true);
        pane.addRow(NLS.getString("config.drive.space.limit"), _cifsMaxSpace);
        pane.addRow(NLS.getString("config.drive.allocUnit"), _cifsUnit);

        return pane;
    }

    private JPanel createNFSPage() {
        FormPanel pane = new FormPanel();
        pane.setBorder(Borders.DIALOG_BORDER);
        pane.addRow(NLS.getString("config.drive.hostname"), _nfsHost);
        pane.addRow(NLS.getString("config.drive.nfs.mount"), _nfsMount);
        pane.addRow(NLS.getString("config.drive.directory"), _nfsDirectory);
        pane.addRow(_nfsUseUid, new JLabel(NLS.getString("config.drive.nfs.useuid")), true);
        pane.addRow(NLS.getString("config.drive.nfs.uid"), _nfsUid);
        pane.addRow(_nfsUseMax, new JLabel(NLS.getString("config.drive.space.useall")), true);
        pane.addRow(NLS.getString("config.drive.space.limit"), _nfsMaxSpace);
        pane.addRow(NLS.getString("config.drive.allocUnit"), _nfsUnit);

        return pane;
    }

    /**
     * Called by the reboot monitor started in requestFinished; it closes through super.finish() so
     * the request in finish() is not sent a second time.
     */
    public void botzRebootComplete(Host host, boolean closed) {
        super.finish();
    }

    /**
     * When RequesterErrorHandler.error returns false, the write counts as done and a reboot
     * monitor starts with this dialog as listener; otherwise the dialog stays open.
     */
    public void requestFinished(Requester req, Throwable exception) {
        if (!RequesterErrorHandler.error(req, exception)) {
            BotzRebootMonitor monitor =
                new BotzRebootMonitor(this, _host);
            monitor.setListener(this);
            monitor.start();
        }
    }

    public void feedbackReceived(NBCRequester source, Object event) {
        if (event instanceof MassConfigDataContainer) {
            MassConfigDataContainer data = (MassConfigDataContainer)event;
            DriveWriteRequester writer = (DriveWriteRequester)data.getWriteRequester();
            if ((writer != null) && writer.isSuccess()) {

            }
        }
    }
}
