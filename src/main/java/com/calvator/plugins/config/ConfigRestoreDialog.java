/*
 * Restores a saved device configuration, either on one device directly or as a panel inside the
 * mass-configuration dialog. In single-device mode, ok() checks the chosen file and uploads it
 * with the password to the host's restore path. A job listener then reads the response, and if the
 * response mentions rebooting, a reboot monitor runs; when the reboot is reported complete, the
 * parent ok() finishes the dialog. In mass-config mode, set by setIsMassConfig, the file fields
 * are hidden and ok() goes straight to the parent. The mass-config framework then asks this class
 * for requesters per host, and only the password is carried into them. Most remaining panel
 * callbacks return fixed answers or do nothing.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.BotzRestoreRequester;
import com.calvator.request.BotzRestoreWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.CancelJobDialogListener;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.ProgressMonitorJobListener;
import com.calvator.widgets.SwingJob;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfigRestoreDialog extends ConfigDialog implements MassConfigPanel
{
	/**
	 * Shared by the constructor and getDialogTitle, so both show the same text.
	 */
	private static final String title = NLS.tr("config.restore.title");
	/**
	 * One column, returned for every tab by getColumnNamesForTab.
	 */
	private static final String[] columnNames = {
		NLS.tr("massconfig.backup.lastBackupDate"),
	};


	/**
	 * Set only by start(); single-device ok() and the reboot monitor read it, so start() must run
	 * before ok().
	 */
	private Host _host;

	private FileBrowseButton _browseButton;
	private NBTextField _file;
	private JLabel _fileLabel;
	private NBPasswordField _password;

	/**
	 * Decides which branch ok() takes; it stays false unless setIsMassConfig is called.
	 */
	private boolean massConfigMode = false;


	public ConfigRestoreDialog(Frame owner)
	{
		super(owner, title, 14);

		_browseButton = new FileBrowseButton(true);
		_file = new NBTextField(20);
		_fileLabel = new JLabel(NLS.tr("config.restore.file"));
		_password = new NBPasswordField(16);

		FormPanel pane = new FormPanel();

		pane.addRow(createHelpLabel(NLS.tr("config.restore.help"), "restore"), true);
		pane.addRow("", Box.createVerticalStrut(10));
		pane.addRow(_fileLabel, _file, true);
		pane.addRow("", _browseButton);
		pane.addRow(NLS.tr("config.restore.password"), _password);

		setContentPane(pane);

		// The private handler _browseButton_fileBrowseButtonEvent has no direct caller in this
		// class and is bound through this registration.
		EventInitializer.addEventListeners(this);
	}

	public void start(AVBotz botz)
	{
		_host = botz.getHost();

		pack();
		centerInFrame();
		setVisible(true);
	}


	public void ok()
	{
		if (!massConfigMode)
		{
			// Each failed check shows an alert and returns, leaving the dialog open for
			// correction.
			if (_file.getText().length() == 0)
			{
				AlertDialog.error(this, NLS.tr("config.restore.error.noFile"));
				return;
			}

			// Existence is tested before readability so a missing file and an unreadable one get
			// different messages.
			java.io.File file = new java.io.File(_file.getText());
			if (!file.exists())
			{
				AlertDialog.error(this, NLS.tr("config.restore.error.exists"));
				return;
			}
			if (!file.canRead())
			{
				AlertDialog.error(this, NLS.tr("config.restore.error.fileRead"));
				return;
			}

			try
			{
				URL url = _host.createURL("/restore.cfg");

				FileUploadJob upload = new FileUploadJob(url);
				// UploadJobListener unwraps this SwingJob with getWrappedJob and casts the result,
				// so the upload must stay wrapped this way.
				SwingJob job = new SwingJob(upload, this);

				upload.add("restorecfg", new java.io.File(_file.getText()));
				// The password goes under the field name pwd; an empty field sends an empty
				// string.
				upload.add("pwd", new String(_password.getPassword()));

				ProgressDialog progress = new ProgressDialog(this);
				// Cancelling the progress dialog cancels the job, and the listener stays silent
				// for a cancelled upload.
				progress.addNBDialogListener(new CancelJobDialogListener(job));
				progress.setMessage(NLS.tr("config.restore.progress"));

				job.addJobListener(new ProgressMonitorJobListener(progress));
				job.addJobListener(new UploadJobListener());

				job.start();
			}
			catch (MalformedURLException e)
			{
				// Only URL creation can fail here; upload failures arrive later through
				// UploadJobListener.
				error(NLS.tr("config.restore.error.badURL"), e);
			}
		}
		else
			super.ok();
	}
	/**
	 * Listens to both the upload job and, after a reboot reply, the reboot monitor, so one object
	 * carries the whole single-device flow.
	 */
	private class UploadJobListener implements BotzRebootMonitor.Listener, JobListener
	{
		public void jobEvent(JobEvent ev)
		{
			FileUploadJob upload = (FileUploadJob) ((SwingJob) ev.getJob()).getWrappedJob();

			if (ev.isDone())
			{
				// A failed upload reports badRC with its throwable, unless it was cancelled, which
				// reports nothing.
				if (upload.isSuccess())
				{
					String str = upload.getHttpResultString();

					// Success is judged only by the reply text containing "rebooting"; any other
					// reply, even from a completed upload, is reported as a bad file.
					if (str.indexOf("rebooting") != -1)
					{
						BotzRebootMonitor monitor = new BotzRebootMonitor(ConfigRestoreDialog.this, _host);
						monitor.setListener(this);

						monitor.start();
					}
					else
						error(NLS.tr("config.restore.error.badFile"), null);
				}
				else if (!upload.isCancelled())
					error(NLS.tr("config.restore.error.badRC"), upload.getThrowable());
			}
		}

		/**
		 * The closed flag is ignored. ConfigRestoreDialog.super.ok() bypasses this class's ok(),
		 * which would otherwise start the upload again.
		 */
		public void botzRebootComplete(Host host, boolean closed)
		{
			ConfigRestoreDialog.super.ok();
		}
	}
	private void _browseButton_fileBrowseButtonEvent(FileBrowseButton.Event ev)
	{
		_file.setText(ev.getFile().getAbsolutePath());
	}

	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	/**
	 * Only the password is cleared; the file path stays in its field.
	 */
	public void clearData()
	{
		_password.setText("");
	}

	public String getDialogTitle()
	{
		return title;
	}

	/**
	 * The attribute and tab are ignored; each call builds a fresh requester for the given host.
	 */
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
			return new BotzRestoreRequester(host);
	}

	public Class getSetRequester(int tab)
	{
			return BotzRestoreWriteRequester.class;
	}

	/**
	 * The password is read when this is called, so the value in the field at that moment is what
	 * each host's write requester carries.
	 */
	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		BotzRestoreWriteRequester retval = new BotzRestoreWriteRequester(data.getHost());
		retval.setPassword(new String(_password.getPassword()));
		return retval;
	}

	public boolean supportsMassConfig()
	{
		return true;
	}

	public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
	{
	}

	public void setPanelEnabled(boolean enabled)
	{
		// Not used
	}

	/**
	 * Leaves the password as the only visible input and makes ok() defer to the parent.
	 */
	public void setIsMassConfig()
	{
		massConfigMode = true;
		_fileLabel.setVisible(false);
		_file.setVisible(false);
		_browseButton.setVisible(false);
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort)
	{
	}

	public boolean willBecomeInvisible()
	{
		return true;
	}

        public void setSampleHost( Host bot ) {
        }
        
        public void setNumTargets(int count) {
        }
        
        public int getNumPanels() {
            return 1;
        }
        
        /**
         * Every tab index maps to the same content pane.
         */
        public JPanel getPanelForTab(int tab) {
            return (JPanel) this.getContentPane();
        }
        
        public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent) {
            //this wizard has no category-specific settings, so setup
            //is reported complete right away
            
            parent.panelSetupComplete(parent.getSelectedDevices(this,  selectedDevices, true, false), true);
        }
        
        /**
         * Returns an empty list; the capacity argument adds no entries.
         */
        public ArrayList getTabTitles() {
            return new ArrayList(1);
        }
        
        public boolean canAdd() {
            return false;
        }
        public boolean canTest() {
            return false;
        }
        
        public boolean canDelete() {
            return false;
        }
        
        public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort) {
            return null;
        }
        
        public boolean deleteAction(int tab, Object target) {
            return false;
        }
        
        public void testAction(int tab, Object target) {
        }
        
        public String[] getColumnNamesForTab(int tab) {
            return columnNames;
        }
        
        public boolean isPanelOk() {
            return true;
        }
        
        public void setMassConfigDialog(MassConfigDialog dialog) {
        }
        
        /**
         * Follows supportsMassConfig, so it is true for every tab.
         */
        public boolean tabSupportsMassConfig(int tab) {
            return supportsMassConfig();
        }
        public boolean supportsServerBot() {
            return false;
        }
        public void setPostOnlyMode(boolean postOnly) {
        }
        
        public String getPanelKey() {
            return "nbc.config.restore";
        }
}
