/*
 * Runs an appliance software upgrade, and optionally a GUI upgrade, from a dialog. An about
 * request reads the base enclosure's version and the soft-upgrade settings, and the browse and
 * network buttons are enabled only after that version parses. Either button opens a
 * BWNetworkUpgradeDialog, which returns up to two appliance files and an optional GUI installer
 * file. The appliance files are posted to the upgrade CGI by a FileUploadJob on the thread pool.
 * UploadListener follows the upload and the reboot that comes after it, then bwUpgradeComplete
 * reloads the version and may hand the GUI file to UnpackGuiFilesWorker, which launches the
 * installer.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBApp;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.job.JobUtils;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpUtils;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.parser.variable.Variable;
import com.calvator.request.AboutRequester;
import com.calvator.request.Requester;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;
import com.zookitec.event.EventInitializer;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * This dialog upgrades the appliance software and, optionally, the GUI.
 */
public class ConfigUpgradeDialog extends ConfigDialog implements RequesterWorker.Listener
{
    private static final String _uploadCGI = "/cgi-bin/nbCCReportCGI?action=send";
    /**
     * Set by start; reload and both upload paths build their requests from it, so start must run
     * before any request.
     */
    private Host _host;
	private JLabel _currentVersion;
	private FileBrowseButton _browseButton;
	private NBButton _getNetworkButton;
    /**
     * Parsed from the base enclosure's "appversion" string and passed to the upgrade sub-dialog;
     * the buttons are enabled only after a successful parse, so their handlers receive a parsed
     * value.
     */
    private NBVersion _bwVersion;
    /**
     * Progress dialog for the GUI unpack step; bwUpgradeComplete creates it and guiUnpackComplete
     * finishes it and clears it.
     */
    private ProgressDialog progress = null;
    /**
     * GUI installer chosen in the last confirmed sub-dialog; bwUpgradeComplete(true) takes it and
     * sets the field to null, so each selection is offered at most once.
     */
    private File _guiUpgradeFile = null;
    /**
     * Update root and architecture id come from the soft-upgrade variable in the about reply; they
     * stay null if no reply has carried that variable.
     */
    private String _updateRoot = null;
    private String _modelArch;

    /**
     * Constructor
     *
     * @param  owner        owner frame
     */
    public ConfigUpgradeDialog(Frame owner)
    {
        super(owner, NLS.tr("config.upgrade.title"),
              12);
		_currentVersion = new JLabel(NLS.tr("config.upgrade.unknown"));
		_browseButton = new FileBrowseButton(true);
		_browseButton.addExtension(new String[]{"release.av"},
		                           NLS.tr("config.upgrade.avmasterReleaseDesc"));
		_browseButton.setInstructions(NLS.tr("config.upgrade.masterReleaseInstructions"));
		_browseButton.setAcceptAllFileFilterAvailable(false);
		_browseButton.setAcceptEndsWith(true);
		_getNetworkButton = new NBButton(NLS.tr("config.upgrade.netBrowseButton"));
		_browseButton.setEnabled(false); // enable upon completion of about req
		_getNetworkButton.setEnabled(false); // enable upon completion of about req
        FormPanel pane = new FormPanel();
        pane.addRow(createHelpLabel(NLS.tr("config.upgrade.help"),
                                    "upgrade"), true);
		pane.addRow(GuiUtils.createBoldLabel(NLS.tr("config.upgrade.version")),
		            _currentVersion, false);
		pane.addRow("", Box.createVerticalStrut(10));
		pane.addRow(new JLabel(NLS.tr("config.upgrade.select"), JLabel.CENTER),
		            true);
		pane.addRow(_browseButton, _getNetworkButton, false);
		_bwVersion = null;
        setContentPane(pane);
        pack();
        Dimension size = getSize();
        // Widens the packed size by a quarter, so a 400 px wide pack becomes 500 px.
        size.width = (int)(size.width * 1.25);
        setSize(size);
        centerInFrame();
        // No code in this class calls the two private button handlers directly; each handler's
        // name pairs a field with an event, matching the listeners registered here.
        EventInitializer.addEventListeners(this);
    }

    /**
     * Start dialog
     *
     * @param  avBotz  given AV botz
     */
    public void start(AVBotz avBotz)
    {
        // The host has to be stored before reload, because the AboutRequester is built from it.
        _host = avBotz.getHost();
		setVisible(true);
		// The reply arrives asynchronously in requestFinished, and the buttons stay disabled until
		// then.
		reload();
    }

    /**
     * This is invoked when the "Ok" button is selected.
     */
    public void ok()
    {
		super.ok();
    }

    /**
     * This is invoked by the requester worker when the requester
     * has been completed.
     * @param req - about requester to get variables from.
     * @param ex - exception if any that occurred otherwise null.
     */
    public void requestFinished(Requester req, Throwable ex)
    {
		// On any request error both buttons are disabled, so no upgrade can start without a known
		// version; this also covers a failed reload after an upgrade.
		if(RequesterErrorHandler.error(req, ex)) {
			_browseButton.setEnabled(false); // enable upon completion of about req
            _getNetworkButton.setEnabled(false); // enable upon completion of about req
			return;
		}
		// Get the enclosure - set the current version
		VariableSet set = ((AboutRequester)req).getVariableSet();
		NbEnclosure baseEnc = null;
		// Takes the first enclosure flagged as base and ignores the rest; if none is found, the
		// label and the buttons keep their previous state.
		for (int i = 0; i < set.getVariableSize(); i++) {
			Variable variable = set.getVariable(i);
			if (variable instanceof NbEnclosure) {
				NbEnclosure enc = (NbEnclosure)variable;
				if (enc.isBaseEnclosure()) {
					baseEnc = enc;
					break;
				}
			}
		}

		NbSoftUpgradeCls softUpgrade = set.getVariable(NbSoftUpgradeCls.class);
		String botAVFamily = null;
		botAVFamily = "CalvaTorV3";
		((AVApp)NBApp.getInstance()).get("AV_FAMILY");
		// Without the soft-upgrade variable, the update root and architecture keep whatever values
		// an earlier reply set.
		if (softUpgrade != null) {
		    _updateRoot = softUpgrade.getUpdateRoot();
		    _modelArch = softUpgrade.getArchitectureId();
		    botAVFamily = softUpgrade.getAVFamily();
	    }

        if (baseEnc != null) {
            try {
                // An unparsable version string throws IllegalArgumentException, which resets the
                // label to unknown and keeps both buttons disabled.
                _bwVersion =
                    	NBVersion.buildNBVersion(baseEnc.getProductString("appversion"));
			    _currentVersion.setText(_bwVersion.getDisplayName());
 			    _browseButton.setEnabled(true);
 			    _getNetworkButton.setEnabled(true);
            } catch (IllegalArgumentException e) {
                _currentVersion.setText(NLS.tr("config.upgrade.unknown"));
                _browseButton.setEnabled(false);
                _getNetworkButton.setEnabled(false);
            }
        }
    }

    /**
	 * Called when the calvator installer is done
	 */
	private void bwUpgradeComplete (boolean success)
	{
	    // On failure nothing happens here, and the pending GUI file stays until the next confirmed
	    // sub-dialog replaces it.
	    if (success) {
	        // Reloads so the label shows the version the appliance reports after its upgrade.
	        reload();
	        File guiFile = _guiUpgradeFile;
	        if (guiFile != null) {
	     	   // Cleared before the question, so answering No also drops the file.
	     	   _guiUpgradeFile = null;
               int resp = AlertDialog.ask(this,
                                          NLS.getString(
                                              "config.upgrade.upgradeGuiNow"));
               // On No the GUI upgrade is skipped, while the reload above still refreshes the
               // appliance version.
               if (resp == AlertDialog.NO_OPTION) {
                  	return;
               }
               progress = new ProgressDialog(this);
               progress.setMessage(NLS.tr("config.upgrade.unpackingGuiInstaller"));
               progress.setIndeterminate(true);
               progress.start();
               // The worker runs the installer off the event thread, and its finished step calls
               // guiUnpackComplete.
               UnpackGuiFilesWorker worker = new UnpackGuiFilesWorker(this, guiFile);
               worker.start();
            }
		}
	}

    /**
     * Reload configuration
     */
    private void reload()
    {
        // Each reload creates a new requester and worker, and this dialog receives the result in
        // requestFinished.
        AboutRequester req = new AboutRequester(_host);
        new RequesterWorker(this, req, this).start();

    }

	/**
	 * Holder of method handler events
	 */
	private void _browseButton_fileBrowseButtonEvent(FileBrowseButton.Event ev)
	{
	    // This fetches the BW files from the master.release.av file.
	    BWNetworkUpgradeDialog localUpgrade = null;
	    // The finally block disposes the sub-dialog if an exception escapes before the normal
	    // dispose.
	    try {
	        File masterRelease = ev.getFile();
	        // Only the exact file name is accepted, so a file named backup.master.release.av is
	        // rejected here before any sub-dialog opens.
	        if (!masterRelease.getName().equals("master.release.av")) {
	            error(NLS.tr("config.upgrade.error.notMasterRelease"), null);
	            return;
	        }
	        // The existence and readability checks each show an error and return, so the
	        // sub-dialog is only given a readable file.
	        if (!masterRelease.exists()) {
	            error(NLS.tr("config.upgrade.error.masterReleaseGone", masterRelease.getPath()),
	                  null);
	            return;
	        }
	        if (!masterRelease.canRead()) {
	            error(NLS.tr("config.upgrade.error.cantReadMasterRelease",
	                                 masterRelease.getPath()), null);
	            return;
	        }
	        localUpgrade = new BWNetworkUpgradeDialog(this, _bwVersion,
	                                                  _host, _modelArch, masterRelease);
	        localUpgrade.setVisible(true);
	        // Nothing is uploaded unless the user confirmed the sub-dialog; otherwise it is only
	        // disposed.
	        if (localUpgrade.isOk()) {
	            File[] bwFiles = localUpgrade.getBwFiles();
			    // The GUI file is stored even when no appliance files were chosen, so the branch
			    // below can offer it at once.
			    _guiUpgradeFile = localUpgrade.getGuiFile();
	            if (bwFiles != null && bwFiles.length > 0) {
	                try {
	                    // The files go as form fields upgrade_0 and upgrade_1; only the first two
	                    // entries of the array are sent.
	                    URL url = _host.createURL("/cgi-bin/nbUpgradeCGI");
	                    FileUploadJob upload = new FileUploadJob(url);
	                    upload.add("upgrade_0", bwFiles[0]);
	                    if (bwFiles.length > 1) {
	                        upload.add("upgrade_1", bwFiles[1]);
	                    }
	                    // The listener is attached before the job starts, so its progress dialog
	                    // and busy state are in place before the first job event.
	                    upload.addJobListener(new UploadListener(upload));
	                    JobUtils.start(ThreadPool.getInstance(), upload);
	                } catch (MalformedURLException e) {
	                    error(NLS.tr("config.upgrade.error.badURL"), e);
	                }
	            }
	            else {
	            	// no bw files but gui install available.
	            	bwUpgradeComplete(true);
	            }
	        }
	        localUpgrade.dispose();
	        // Nulling the local after dispose keeps the finally block from disposing the dialog a
	        // second time.
	        localUpgrade = null;
	    }
	    finally {
	        if (localUpgrade != null) {
	            localUpgrade.dispose();
	        }
	    }
	}

	private void _getNetworkButton_actionPerformed(ActionEvent ev)
	{
	    BWNetworkUpgradeDialog networkUpgrade = null;
	    // Same flow as the local-file handler, but the sub-dialog works from the update root
	    // instead of a master release file, and there is no try/finally.
	    networkUpgrade = new BWNetworkUpgradeDialog(this, _bwVersion,
	                                                _host, _modelArch, _updateRoot);
        networkUpgrade.setVisible(true);
        if (networkUpgrade.isOk()) {
            File[] bwFiles = networkUpgrade.getBwFiles();
		    _guiUpgradeFile = networkUpgrade.getGuiFile();
            if (bwFiles != null && bwFiles.length > 0) {
                try {
                    URL url = _host.createURL("/cgi-bin/nbUpgradeCGI");
                    FileUploadJob upload = new FileUploadJob(url);
                    upload.add("upgrade_0", bwFiles[0]);
                    if (bwFiles.length > 1) {
                        upload.add("upgrade_1", bwFiles[1]);
                    }
                    upload.addJobListener(new UploadListener(upload));
                    JobUtils.start(ThreadPool.getInstance(), upload);
                } catch (MalformedURLException e) {
                    error(NLS.tr("config.upgrade.error.badURL"), e);
                }
            }
           else {
            	// no bw files but gui install available.
            	bwUpgradeComplete(true);
            }
        }
        networkUpgrade.dispose();
        networkUpgrade = null;
	}

	/**
	 * Called when the GUI installer has been launched.
	 * On success the application exits, otherwise an error is shown.
	 */
	protected void guiUnpackComplete (boolean success)
	{
	    // Setting 100 ends the unpack progress dialog, and the field is cleared so a later unpack
	    // starts a fresh one.
	    if (progress != null) {
	        progress.setProgress(100);
	        progress = null;
	    }
	    if (success) {
	    	// Success only means the installer process was started; the application exits without
	    	// waiting for it.
	    	NBApp.getInstance().exit(0);
	    }
	    else {
	        AlertDialog.error(this, NLS.tr("config.upgrade.guiUnpackFailed"));
	    }
	}

    /**
     * This class handles uploading the patch file.
     */
    private class UploadListener
        implements BotzRebootMonitor.Listener, JobListener,
        	NBDialog.Listener
    {
        /**
         * Upload job
         */
        private FileUploadJob  _upload;

        /**
         * Progress dialog
         */
        private ProgressDialog  _progressDialog;

        /**
         * Constructor
         *
         * @param  upload  file upload job
         */
        public UploadListener(FileUploadJob upload)
        {
            // The constructor shows the upload progress dialog, listens for its events and marks
            // the dialog busy; complete or a cancel clears the busy state.
            _upload = upload;
            _progressDialog = new ProgressDialog(ConfigUpgradeDialog.this);
            _progressDialog.addNBDialogListener(this);
            _progressDialog.setMessage(NLS.tr("config.upgrade.progress"));
            _progressDialog.start();
            setBusy(true);
        }

        /**
         * AV reboot complete - notified on indication of the reboot by the
         * closing of a HTTP connection.
         *
         * @param  host         given host
         * @param  closeDetect  true if the reboot was detected by the closing of
         *      		HTTP connections
         */
        public void botzRebootComplete(Host host, boolean closeDetect)
        {
            // A reboot detected through closed HTTP connections is reported as failure with the
            // version unknown, so no GUI upgrade is offered; otherwise the success path reloads
            // the version and may offer one.
            if (closeDetect) {
                _currentVersion.setText(NLS.tr("config.upgrade.unknown"));
                bwUpgradeComplete(false);
            }
            else {
                bwUpgradeComplete(true);
            }
        }

        /**
         * Dialog event.
         */
        public void nbDialogEvent(NBDialog.Event ev)
        {
            // Only a non-OK result, such as a user cancel, aborts: it cancels the upload, reports
            // failure and clears the busy state.
            if (!_progressDialog.isOk()) {
                _upload.cancel(true);
                bwUpgradeComplete(false);
                setBusy(false);
            }
        }

        /**
         * Java job event.
         */
        public void jobEvent(JobEvent ev)
        {
            // Progress events update the bar; a done event either closes the dialog when the job
            // was cancelled or goes on to complete.
            if (ev.isProgress()) {
                _progressDialog.setProgress(ev.getProgress());
            } else if (ev.isDone()) {
                if (ev.getJob().isCancelled()) {
                    _progressDialog.forceCancel();
                } else {
                    complete();
                }
            }
        }

        /**
         * This is invoked when the upgrade file upload is complete.
         */
        private void complete()
        {
            // These dialog updates are queued with invokeLater, so they may run after the
            // forceCancel calls below; the catch covers a dialog that is already gone.
            Runnable runner = new Runnable() {
                public void run() {
                    _progressDialog.setMessage(NLS.tr("config.upgrade.verify"));
                    _progressDialog.setIndeterminate(true);
                    try {
                        _progressDialog.setCancelEnabled(false);
                    } catch (Exception e) {
                        // Indicates we must have have gone into the
                        // nbDialogEvent handler routine
                        System.out.println("dialog exception - must already be disposed of");
                        _progressDialog.forceCancel();
                    }
                }
            };
            SwingUtilities.invokeLater(runner);

            // A successful upload counts only if the HTTP result text contains "rebooting"; any
            // other body, even on success, is reported as a bad patch.
            if (_upload.isSuccess()) {
                String data = _upload.getHttpResultString();
                _progressDialog.forceCancel();
                if (data.indexOf("rebooting") != -1) {
                    BotzRebootMonitor monitor =
                        new BotzRebootMonitor(ConfigUpgradeDialog.this, _host);
                    monitor.setListener(this);
                    // The monitor waits for the appliance to come back and then calls
                    // botzRebootComplete.
                    monitor.start();
                }
                else {
                    error(NLS.tr("config.upgrade.error.badPatch"), null);
                }
            }
            else {
                Throwable problem = _upload.getThrowable();
                _progressDialog.forceCancel();
                // A failure whose message contains "Stream closed" is shown as the full-storage
                // error; every other failure shows the URL return code string.
                if (problem != null && problem.getMessage() != null &&
                    problem.getMessage().contains("Stream closed")) {
                    error(NLS.tr("config.upgrade.error.full"), problem);
                }
                else {
                    error(NLS.tr("config.upgrade.error.badRC",
                                 HttpUtils.getURLReturnCodeString(
                                     _upload.getURLReturnCode())),
                          _upload.getThrowable());
                }
            }
            // Clears the busy state on every path through complete, matching setBusy(true) in the
            // constructor.
            setBusy(false);
        }
    }

    /**
     * Static nested worker that keeps an explicit owner reference; construct runs on the worker
     * thread and finished on the event thread.
     */
    static class UnpackGuiFilesWorker extends SwingWorker {
    	private File guiFile;
    	private ConfigUpgradeDialog owner;

    	UnpackGuiFilesWorker (ConfigUpgradeDialog parent,
    		                  File guiInstall) {
    	    this.guiFile = guiInstall;
    	    owner = parent;
    	}

        //Runs on the worker thread.
        protected Object construct() throws Exception {
            // Returns Boolean true on success and null otherwise, because finished treats any
            // non-null result as success.
            boolean success = runGuiInstaller(guiFile);
            if (success) {
            	return success;
            }
            return null;
        }
        //Runs on the event-dispatching thread.
        protected void finished() {
            Object results = null;
            try {
                // An exception from get is also treated as failure, since results stays null.
                results = get();
            } catch (Exception e)
            {
                results = null;
            }
            owner.guiUnpackComplete(results != null);
        }

	    /**
	     * Windows runs the installer file directly; the other recognised systems run an
	     * upgrade-<platform> helper with the file, a shell option and a log path. Only the process
	     * start is checked, not its exit status, and any exception returns false.
	     */
	    public boolean runGuiInstaller(File guiFile) {
	        try {
	        	String path = guiFile.getCanonicalPath();
	        	guiFile.getParentFile();
	            Process installer = null;
	            Runtime runTime = Runtime.getRuntime();
	            String interp = null;
	            // The name is uppercased so matching ignores case, and SUNOS-IX86 is tested before
	            // SUNOS because the shorter prefix also matches the longer one.
	            String osName = System.getProperty("os.name", "").toUpperCase();
	            if (osName.startsWith("WINDOWS")){
	                interp = "winnt";
	            } else if (osName.startsWith("LINUX")){
	                interp = "linux";
	            } else if (osName.startsWith("SUNOS-IX86")){
	                interp = "solaris-ix86";
	            } else if (osName.startsWith("SUNOS")){
	                interp = "solaris";
	            }
	            if (interp.equals("winnt")) {
	                System.out.println("Running Windows GUI installer " + path);
                    installer = runTime.exec(new String[] {path});
	            }
	            else
	            {
	                System.out.println("Running UNIX GUI installer " + path);
	                // The helper is resolved against the current working directory, so on Linux it
	                // is the file upgrade-linux there.
	                File f = new File("upgrade-" + interp);
	                String helper = f.getCanonicalPath();
	                // The installer log goes to logs/upgrade.log under the application home
	                // directory.
	                String logFile = NBConstants.getHomeDirectory() + "/logs/upgrade.log";
	                String shellOption = "-s";
                    String[] cmd = new String[] {helper, "-f", path, shellOption, "-l", logFile};
                    installer = runTime.exec(cmd);
	            }
	            System.out.println("GUI installer launched ok = " + (installer != null));
	            return (installer != null);
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        }
	    }
    }
}
