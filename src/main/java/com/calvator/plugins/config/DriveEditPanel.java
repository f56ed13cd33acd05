/*
 * Shows a host's capture-storage drive settings and state in a form, and lets the user add, edit
 * or remove the drive. The same panel also serves as a mass-config panel. Loading goes through
 * getLoadRequester and handleSetRequest, which store the config and state and call updatePanel to
 * fill the labels. A drive status refresh can then run in one of two ways. In single-host mode the
 * inner Worker writes the status flag and polls. In mass-config mode a queued write is followed by
 * reads driven from feedbackReceived and fireStatusReader, which share _isUSBDrive,
 * _statusReadCount and _progress. In mass-config mode the button handlers keep a wizard or a
 * delete requester, which getWriteRequester later hands to the mass-config job.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCaptureStoreConfig;
import com.calvator.parser.variable.NbCaptureStoreState;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.DriveRequester;
import com.calvator.request.DriveWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.nbc.FeedbackListener;
import com.calvator.request.nbc.MassConfigRequester;
import com.calvator.request.nbc.NBCRequester;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.calvator.xfer.settings.MassConfigPayload;
import com.zookitec.event.EventInitializer;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import printf.FormatStringBuffer;

public class DriveEditPanel extends VariableEditPanel
        implements BotzRebootMonitor.Listener, RequesterWorker.Listener, MassConfigPanel, FeedbackListener {
    private static final long serialVersionUID = 1L;
    /**
     * Used both as the panel header passed to the superclass and as the value of getDialogTitle.
     */
    private static final String title = NLS.getString("config.drive");
    /**
     * Single column shared by every tab; getColumnNamesForTab ignores its index and returns this
     * array.
     */
    private static final String[] columnNames = new String[]{NLS.getString("config.drive.status")};
    private JLabel _drive;
    private JLabel _directory;
    private JLabel _type;
    private JLabel _size;
    private JLabel _quota;
    private StatusLabel _status;
    private NBButton _addButton;
    private NBButton _editButton;
    private NBButton _removeButton;

    /**
     * Config, state and licensable function from the last DriveRequester; they are passed to the
     * wizard dialogs, and each write builds a new NbCaptureStoreConfig from _config rather than
     * changing this field.
     */
    private NbCaptureStoreConfig _config;
    private NbCaptureStoreState _state;
    private NbLicensableFunc _extended;
    /**
     * Set only by setIsMassConfig; once true, the button handlers stop writing or reloading at
     * once and leave their work for getWriteRequester.
     */
    private boolean _isMassConfig = false;
    /**
     * Set from the wizard in getWriteRequester and cleared when a delete is handed out; both
     * handleSetRequest and feedbackReceived poll drive status only while it is true.
     */
    private boolean _isUSBDrive = false;
    /**
     * Number of mass-config status reads since the last write; reset before each write job and in
     * clearData, and polling stops once it reaches 10.
     */
    private int _statusReadCount;

    /**
     * Wizard whose result is pending in mass-config mode; while non-null, getWriteRequester
     * returns its requester in preference to _deleteRequester.
     */
    private DriveWizardDialog _avDialog = null;
    private DriveWriteRequester _deleteRequester = null;

    /** Progress dialog shown while waiting for a USB drive status update in mass config **/
    private ProgressDialog _progress = null;

    /**
     * Form built by the constructor; handleSetRequest adds it back only when the storage function
     * is licensed.
     */
    private JPanel _configPanel;

    /**
     * The Frame argument is not used; this delegates with a null host and version.
     */
    public DriveEditPanel(Frame owner) {
        this((Host) null, (NBVersion) null);
    }

    public DriveEditPanel(Host host) {
        this(host, (NBVersion) null);
    }

    public DriveEditPanel(Host host, NBVersion nbVers) {
        super(host, title, NLS.getString("config.drive.help"), "/com/calvator/plugins/config/images/drive.png");

        _drive = new JLabel();
        _directory = new JLabel();
        _type = new JLabel();
        _size = new JLabel();
        _quota = new JLabel();
        _status = new StatusLabel();

        _addButton = new NBButton(NLS.getString("config.drive.add"));
        _editButton = new NBButton(NLS.getString("config.drive.edit"));
        _removeButton = new NBButton(NLS.getString("config.drive.remove"));

        Box btns = Box.createHorizontalBox();
        btns.add(_addButton);
        btns.add(Box.createHorizontalStrut(5));
        btns.add(_editButton);
        btns.add(Box.createHorizontalStrut(5));
        btns.add(_removeButton);

        FormPanel pane = new FormPanel();
        // 1st group
        pane.addSeparator(NLS.getString("config.drive.info"));
        pane.addRow(NLS.getString("config.drive.drive"), _drive);
        pane.addRow(NLS.getString("config.drive.dir"), _directory);
        pane.addRow(NLS.getString("config.drive.type"), _type);
        pane.addRow(NLS.getString("config.drive.size"), _size);
        pane.addRow(NLS.getString("config.drive.limit"), _quota);

        // The caption is also a StatusLabel, so it gets the same doubled, top-aligned height as
        // the _status value beside it.
        StatusLabel label = new StatusLabel();
        label.setText(NLS.getString("config.drive.status"));
        pane.addRow(label, _status, false, false);

        // next group
        pane.addRow(15);
        pane.addRow(btns, false);

        _configPanel = pane;
        setShowCancelButton(false);

        EventInitializer.addEventListeners(this);
    }


    public VariableSetRequester getLoadRequester() {
        return new DriveRequester(getHost());
    }

    /**
     * The cast requires a DriveRequester; this is reached from load and from the three-argument
     * requestFinished used by mass config.
     */
    protected void handleSetRequest(VariableSetRequester setReq) {
        DriveRequester req = (DriveRequester) setReq;

        _config = req.getConfig();
        _state = req.getState();
        _extended = req.getExtendedStorage();

        // Clears the previous content first, so repeated loads don't stack the form or the license
        // panel.
        removeAll();
        if (_config.isLicensed()) {
            if (_configPanel != null) add(_configPanel);
            // updatePanel returns true only when no drive is configured and no drive is available,
            // and a status refresh is requested only in that case.
            if (updatePanel()) {
                if (!_isMassConfig) {
                    (new Worker()).start();
                } else {
                    // A null or empty NetFS is taken to mean the drive is not a network share, so
                    // only the USB case is refreshed here.
                    if (_isUSBDrive && (_config.getNetFS() == null || _config.getNetFS().equals(""))) {
                        // Do status update for mass configured USB drives
                        NbCaptureStoreConfig config = new NbCaptureStoreConfig(_config);
                        // Marks the new config so the device produces a fresh status; the reads in
                        // feedbackReceived wait until the flag is no longer set.
                        config.doStatusUpdate(); // set the status update flag
                        Host host = getHost();
                        if (host != null) {
                            DriveWriteRequester update = new DriveWriteRequester(host, config);
                            MassConfigDataContainer data =
                                    new MassConfigDataContainer(host, update, null, getPanelKey(), 0, -1);

                            ArrayList alldata = new ArrayList(1);
                            alldata.add(data);
                            MassConfigPayload payload = new MassConfigPayload(alldata);

                            // The job reports through feedbackReceived on this panel; its
                            // completion also reaches requestFinished, which does nothing for
                            // MassConfigRequester.
                            MassConfigRequester job = new MassConfigRequester(null, payload, "doMassConfig", this);
                            RequesterWorker helper = new RequesterWorker(job, this);

                            GuiUtils.setBusy(this, true);
                            // Any progress dialog left over from an earlier poll is closed before
                            // a new poll begins.
                            if (_progress != null) {
                                _progress.setProgress(100);
                                _progress.stopMe();
                            }
                            // Restarts the read count so the 10-read limit in feedbackReceived
                            // applies to this poll only.
                            _statusReadCount = 0;
                            helper.start();
                        }
                    }
                }
            }
        } else {
            // Without a license, the form is replaced by the license panel and no state is shown.
            add(GuiUtils.createLicensePanel());
        }

        // Fired on every path, including the unlicensed one and the one where no refresh is
        // started.
        fireLoadEvent(true);
    }

    /**
     * Fills the labels and button states from _config and _state, and colours the status line. It
     * returns true only when the drive string is empty and the available drive count is 0.
     */
    private boolean updatePanel() {
        _state.getAvailableNetFS();
        String drive = _config.getDrive();

        int driveCount = _state.getAvailableDriveCount();

        // An empty drive string means no drive is configured; removal relies on this by writing
        // "".
        boolean driveConfigured = (drive.length() > 0);
        boolean isLocal = false;

        _drive.setText("");
        _directory.setText("");
        _type.setText("");
        _quota.setText(NLS.getString("config.drive.na"));
        // Drive and type stay blank unless the state reports a configured drive; a configured
        // network drive also fills the directory.
        if (_state.isConfiguredDrive()) // a drive is configured
        {
            if (_state.isConfiguredNetFS()) // network drive?
            {
                _drive.setText(drive);
                _directory.setText(_config.getDirectory());
                String mountedFS = _state.getConfiguredNetFS();

                // File system types other than cifs and nfs leave the type label empty.
                if (mountedFS.equalsIgnoreCase("cifs"))
                    _type.setText(NLS.getString("config.drive.smb"));
                else if (mountedFS.equalsIgnoreCase("nfs"))
                    _type.setText(NLS.getString("config.drive.nfs"));
            } else                                     // no - local USB drive
            {
                isLocal = true;
                _drive.setText(NLS.getString("config.drive.usb"));
                _type.setText(NLS.getString("config.drive.usb"));
            }
        }

        // Covers both the non-network case and a network drive with a blank directory.
        if ((_directory.getText() == null) || (_directory.getText().trim().length() == 0)) {
            _directory.setText(NLS.getString("config.drive.na"));
        }

        // Add is offered only when no drive is configured, while edit and remove are offered only
        // when one is.
        _addButton.setEnabled(!_state.isConfiguredDrive());
        _editButton.setEnabled(_state.isConfiguredDrive());
        _removeButton.setEnabled(_state.isConfiguredDrive());

        boolean statusNormal = true;
        // A configured local drive that can't be found is shown as unplugged in bold red. When
        // nothing is configured but drives exist, the line prompts for configuration. Otherwise
        // the device's own message is shown, and it turns red when the state is not OK, provided a
        // drive is configured or available.
        if (driveConfigured && _state.isDriveNotFound() && isLocal) {
            statusNormal = false;
            _status.setText(NLS.getString("config.drive.unplugged"));
        } else if (!driveConfigured && driveCount > 0) {
            _status.setText(NLS.getString("config.drive.notConfigured"));
        } else {
            if (driveConfigured || driveCount > 0) statusNormal = _state.isOk();
            _status.setText(_state.getStatusMessage());
        }

        if (statusNormal) {
            _status.setForeground(_drive.getForeground());
            _status.setFont(_drive.getFont());
        } else {
            _status.setForeground(Color.RED);
            _status.setFont(GuiUtils.FONT_BOLD);
        }

        // When the state is not OK, the size is unknown and the quota keeps the N/A set above.
        if (!_state.isOk()) {
            _size.setText(NLS.getString("generic.unknown"));
        } else {
            String space = null;

            try {
                if (isLocal) {
                    String[] sizes = _state.getAvailableDriveSizes();

                    // The first available drive size is taken as bytes and divided by 1048576, so
                    // it is shown in MB. For example, 2147483648 gives 2048. It is parsed as a
                    // long, so sizes above Integer.MAX_VALUE are shown as well.
                    int size = (int) (Long.parseLong(sizes[0]) / 1048576);
                    space = Integer.toString(size);
                } else {
                    long driveSize = _state.getSize();
                    // A reported network size of 0 is shown as unknown rather than 0 MB.
                    if (driveSize == 0) {
                        space = NLS.getString("generic.unknown");
                    } else {
                        driveSize = driveSize / 1048576;
                        space = Long.toString(driveSize);
                    }
                }
            } catch (NumberFormatException e) {
                space = NLS.getString("generic.unknown");
            }

            _size.setText(space);

            long currentUsed = _state.getCurrentUsed();
            long currentQuota = _state.getCurrentQuota();

            // The quota text is replaced only when both values are non-zero. Used is taken in K,
            // and used/1024 in M. With 512 used, val is 0.5, so the K message is shown with 512.
            // With 3072 used, "3.0" is shown in M. In both cases the quota is divided by 1024.
            if ((currentUsed != 0) && (currentQuota != 0)) {
                double val = currentUsed / 1024.0;
                String quota = null;
                if (val < 1) {
                    // size in K
                    quota = NLS.getString("config.drive.used.K", new Long(currentUsed), new Long(currentQuota / 1024));
                } else {
                    FormatStringBuffer fsb = new FormatStringBuffer("%.1f");
                    NumberFormat format = fsb.getNumberFormat();

                    quota =
                            NLS.getString("config.drive.used.M", format.format(val), new Long(currentQuota / 1024));
                }

                _quota.setText(quota);
            }
        }

        return (!driveConfigured && driveCount == 0);
    }

    /**
     * Reloads after the reboot wait ends, whether or not it was cancelled.
     */
    public void botzRebootComplete(Host host, boolean wasCanceled) {
        load();
    }

    /**
     * Single-host writes from the remove button end here. When the error handler does not report
     * an error, the panel waits for the device to reboot and then reloads.
     */
    public void requestFinished(Requester req, Throwable exception) {
        if (req instanceof MassConfigRequester) {
            // nothing to do for mass config jobs
        } else if (!RequesterErrorHandler.error(req, exception)) {
            // wait for the device to reboot, then reload
            BotzRebootMonitor monitor = new BotzRebootMonitor(GuiUtils.findParentDialog(this), getHost());
            monitor.setListener(this);
            monitor.start();
        }
    }

    /**
     * The wizard is modal while shown. A cancelled dialog changes nothing; otherwise single-host
     * mode reloads at once, and mass config disables add/remove and keeps the dialog.
     */
    private void _addButton_actionPerformed(ActionEvent ev) {
        // Add a drive
        DriveWizardDialog dialog =
                new DriveWizardDialog(GuiUtils.findParentDialog(this), getHost(), _config, _state, _extended, false, _isMassConfig);
        dialog.setVisible(true);
        if (!dialog.isCancelled()) {
            if (!_isMassConfig) {
                load();
            } else {
                _removeButton.setEnabled(false);
                _addButton.setEnabled(false);
                _avDialog = dialog;
            }
        }
    }

    /**
     * Same flow as add, but the wizard is opened in edit mode.
     */
    private void _editButton_actionPerformed(ActionEvent ev) {
        DriveWizardDialog dialog =
                new DriveWizardDialog(GuiUtils.findParentDialog(this), getHost(), _config, _state, _extended, true, _isMassConfig);
        dialog.setVisible(true);
        if (!dialog.isCancelled()) {
            if (!_isMassConfig) {
                load();
            } else {
                _removeButton.setEnabled(false);
                _addButton.setEnabled(false);
                _avDialog = dialog;
            }
        }
    }

    private void _removeButton_actionPerformed(ActionEvent ev) {
        int rc = AlertDialog.remove(this, NLS.getString("config.drive.remove.msg"), NLS.getString("config.drive.remove.info"));

        if (rc == AlertDialog.YES_OPTION) // removal confirmed
        {
            // Removal is a write of the current config with an empty drive and the status-update
            // flag set.
            NbCaptureStoreConfig config = new NbCaptureStoreConfig(_config);
            config.setDrive("");
            config.doStatusUpdate(); // request a status update
            DriveWriteRequester req = new DriveWriteRequester(getHost(), config);
            // Single-host mode writes now and gets its result in requestFinished; mass config
            // keeps the requester until getWriteRequester is called.
            if (!_isMassConfig) {
                (new RequesterWorker(this, req, this)).start();
            } else {
                _addButton.setEnabled(false);
                _removeButton.setEnabled(false);
                _deleteRequester = req; // delete requester, handed out by getWriteRequester
            }
        }
    }

    /**
     * Runs the single-host status refresh off the caller, then puts the new state into the panel
     * when done.
     */
    private class Worker extends SwingWorker {
        public Worker() {
            super(DriveEditPanel.this);
        }

        /**
         * Writes the status flag, then reads up to 10 times 500 ms apart, about five seconds at
         * most. It returns the state from the first read whose config no longer has the flag set.
         * A failed request or a timeout returns null.
         */
        protected Object construct() throws Exception {
            // apply config to get status update
            NbCaptureStoreConfig config = new NbCaptureStoreConfig(_config);
            config.doStatusUpdate();
            DriveWriteRequester update = new DriveWriteRequester(getHost(), config);
            update.run();
            if (!update.isSuccess()) return null;

            // wait for status update to complete
            for (int i = 0; i < 10; i++) {
                DriveRequester read = new DriveRequester(getHost());
                read.run();
                if (!read.isSuccess()) return null;

                config = read.getVariable(NbCaptureStoreConfig.class);
                if (!config.isStatusUpdate()) {
                    return read.getVariable(NbCaptureStoreState.class);
                }

                Thread.sleep(500); // wait; then try again
            }

            return null;
        }

        /**
         * A null result, from a failure or a timeout, leaves _state and the labels unchanged.
         */
        protected void finished() {
            try {
                NbCaptureStoreState state = (NbCaptureStoreState) get();

                if (state != null) {
                    _state = state;
                    updatePanel();
                }
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (InterruptedException e) {
            }
        }

        private boolean isStatusUpdate(DriveRequester req) {
            NbCaptureStoreConfig config = req.getVariable(NbCaptureStoreConfig.class);
            return config.isStatusUpdate();
        }

    }

    /**
     * Adding, testing, deleting and server settings are all turned off for this panel in mass
     * config.
     */
    public MassConfigDataContainer[] addAction(int tab, Host[] server, int serverHttpPort, int serverHttpsPort) {
        return null;
    }

    public boolean canAdd() {
        return false;
    }

    public boolean canTest() {
        return false;
    }

    public boolean canBeSetToServer(int tab) {
        return false;
    }

    public boolean canDelete() {
        return false;
    }

    /**
     * Closes and drops any pending wizard and delete, so a later getWriteRequester returns null
     * until a new action is taken.
     */
    public void clearData() {
        // clear out the data
        if (_avDialog != null) {
            _avDialog.dispose();
            _avDialog = null; // results to be discarded: cancel
        }
        _deleteRequester = null;

        // status read counter
        _statusReadCount = 0;
    }

    public boolean deleteAction(int tab, Object host) {
        return false;
    }

    public void testAction(int tab, Object host) {
    }

    public String[] getColumnNamesForTab(int tab) {
        return columnNames;
    }

    public String getDialogTitle() {
        return title;
    }

    /**
     * Each target host is read with its own DriveRequester.
     */
    public MassConfigSetRequester getGetRequester(Host host, Object tabContent, int tab) {
        return new DriveRequester(host);
    }

    public int getNumPanels() {
        return 1;
    }

    /**
     * The panel has one tab, and the panel itself is its content.
     */
    public JPanel getPanelForTab(int index) {
        return this;
    }

    public Class getSetRequester(int tab) {
        return DriveWriteRequester.class;
    }

    public ArrayList getTabTitles() {
        return null;
    }

    /**
     * A pending wizard takes precedence over a pending delete. The chosen requester is marked as
     * causing a reboot and as a queued job. _isUSBDrive is updated here, so a later
     * handleSetRequest knows whether to poll.
     */
    public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data) {
        if (_avDialog != null) {
            DriveWriteRequester job = null;
            if (_avDialog instanceof DriveWizardDialog) {
                job = _avDialog.getWriterRequester(data.getHost());
                _isUSBDrive = _avDialog.isUSBDrive();
            }
            if (job != null) {
                job.setWillReboot();
                job.setQueueConfigJob(true);
            }
            return job;
        }

        // After a delete, _isUSBDrive is false, so a reload skips the USB status poll.
        if (_deleteRequester != null) {
            _deleteRequester.setWillReboot();
            _deleteRequester.setQueueConfigJob(true);

            // no USB status update follows a delete
            _isUSBDrive = false;

            return _deleteRequester;
        }

        return null;
    }

    public boolean isPanelOk() {
        return true;
    }

    public void pack() {
    }

    /**
     * Mass-config load results arrive here and take the same path as a normal load.
     */
    public void requestFinished(Requester requester, Throwable t, boolean testFlag) {
        if (requester instanceof DriveRequester) {
            handleSetRequest((DriveRequester) requester);
        }
    }

    public void setIsMassConfig() {
        _isMassConfig = true;
    }

    public void setNumTargets(int numTargets) {
    }

    public void setPanelEnabled(boolean enabled) {
    }

    /**
     * Mass config loads the panel from this sample host.
     */
    public void setSampleHost(Host sample) {
        setHost(sample);
    }

    public void setToServer(Host[] serverBot, int calvaTorServerPort, int serverBotSecurePort) {
    }

    /**
     * The handler filters the chosen devices for this panel and is then told the setup is
     * complete.
     */
    public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog handler) {
        List camHosts = handler.getSelectedDevices(this, selectedDevices, true, false);
        handler.panelSetupComplete(camHosts, true);
    }

    /**
     * tabSupportsMassConfig returns this same value for every tab.
     */
    public boolean supportsMassConfig() {
        return false;
    }

    /**
     * Queues a single "getMassConfigSettings" read of the current host, and its result returns to
     * feedbackReceived as a read container. A null host starts nothing.
     */
    private void fireStatusReader() {
        Host host = getHost();

        if (host != null) {
            DriveRequester read = new DriveRequester(host);
            MassConfigDataContainer data = new MassConfigDataContainer(host, read, null, getPanelKey(), 0, -1);

            ArrayList alldata = new ArrayList(1);
            alldata.add(data);
            MassConfigPayload payload = new MassConfigPayload(alldata);

            MassConfigRequester job = new MassConfigRequester(null, payload, "getMassConfigSettings", this);
            RequesterWorker helper = new RequesterWorker(job, this);
            helper.start();
        }
    }

    /**
     * A container with a write requester is the result of the status-flag write, and a successful
     * write starts the first read. A container without one is a read, which either finishes,
     * retries or gives up.
     */
    public void feedbackReceived(NBCRequester source, Object feedback) {
        if (feedback instanceof MassConfigDataContainer) {
            MassConfigDataContainer data = (MassConfigDataContainer) feedback;
            DriveWriteRequester writer = (DriveWriteRequester) data.getWriteRequester();
            if (writer != null) {
                // Drive write request
                // Start waiting for the status update to complete
                if (writer.isSuccess()) fireStatusReader();
                else GuiUtils.setBusy(this, false);
            } else {
                // status read request
                DriveRequester reader = (DriveRequester) data.getReadRequester();
                if (reader != null) {
                    // A failed read, or one received when the drive is not USB, just clears the
                    // busy state.
                    if (reader.isSuccess() && _isUSBDrive) {
                        NbCaptureStoreConfig config =
                                reader.getVariable(NbCaptureStoreConfig.class);
                        _statusReadCount++;

                        // The flag was cleared by the device, so the fresh state is stored and
                        // shown and any progress dialog is closed.
                        if (!config.isStatusUpdate()) {
                            // Read complete
                            _state = reader.getVariable(NbCaptureStoreState.class);

                            if (_progress != null) {
                                _progress.setProgress(10);
                                _progress.stopMe();
                            }
                            _progress = null;

                            GuiUtils.setBusy(this, false);
                            updatePanel();
                        } else {
                            // Status read not complete
                            // Try again
                            // On the first wait, create the dialog.
                            if (_statusReadCount < 10 && _isUSBDrive) {
                                if (_progress == null) {
                                    Dialog parent = GuiUtils.findParentDialog(this);
                                    // With no parent dialog, no progress is shown, but polling
                                    // continues all the same.
                                    if (parent != null) {
                                        _progress = new ProgressDialog(GuiUtils.findParentDialog(this),
                                                NLS.getString("config.drive.gettingStatusUpdate"));
                                        _progress.setCancelEnabled(false);
                                        _progress.setMaximum(10 - _statusReadCount);
                                        _progress.start();
                                    }
                                }

                                if (_progress != null) {
                                    _progress.setProgress(_statusReadCount);
                                }
                                fireStatusReader();
                            } else if (_statusReadCount >= 10 && _isUSBDrive) {
                                // Too many reads; give up
                                if (_progress != null) {
                                    _progress.setProgress(10);
                                    _progress.stopMe();
                                }
                                _progress = null;

                                // After ten flagged reads no further read is fired; the earlier
                                // state and labels stay, and only the busy state is cleared.
                                GuiUtils.setBusy(this, false);
                            }
                        }
                    } else {
                        GuiUtils.setBusy(this, false);
                    }
                }
            }
        }
    }

    public void setMassConfigDialog(MassConfigDialog massConfigDialog) {
    }

    public boolean tabSupportsMassConfig(int tab) {
        return supportsMassConfig();
    }

    public boolean supportsServerBot() {
        return false;
    }

    public void setPostOnlyMode(boolean onOff) {
    }

    /**
     * Key put into both the write and read containers so the mass-config jobs are tied to this
     * panel.
     */
    public String getPanelKey() {
        return "nbc.config.drive";
    }

    /**
     * Label whose preferred height is doubled and whose text is top-aligned, so a two-line status
     * message fits without changing the row layout.
     */
    private class StatusLabel extends JLabel {
        public StatusLabel() {
            super();
            setVerticalAlignment(JLabel.TOP);
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.height *= 2;
            return d;
        }
    }
}
