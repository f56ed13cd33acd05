/*
 * A modal dialog that lets the user pick a release from an upgrade source, either the directory
 * holding a master file or a web root, compares that release's firmware and client versions with
 * the installed ones, and downloads the chosen images. Construction builds the widgets in init and
 * then calls loadReleases, which shows a progress dialog and starts a background worker whose
 * result arrives in setReleaseList. Choosing a release starts a second worker whose result lands
 * in one of the setBWVersion overloads, which decide what may be downloaded. The _progress field
 * carries one progress dialog across these steps, and whichever step finishes it sets it to 100
 * and clears the field. ok() queues files on a Downloader, and downloadComplete sorts what comes
 * back into _bwFiles and _guiFile for the getters.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.NBApp;
import com.calvator.nls.NLS;
import com.calvator.upgrades.BWGenericVersion;
import com.calvator.upgrades.BWVersion;
import com.calvator.upgrades.RaptorVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.upgrades.gui.DownloadListener;
import com.calvator.upgrades.gui.Downloader;
import com.calvator.util.NBConstants;
import com.calvator.util.NBVersion;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBComboBoxModel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBListModel;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.SwingWorker;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class BWNetworkUpgradeDialog 
	extends NBDialog
	implements DownloadListener
{
	private NBButton _refreshButton;

	private JLabel _bwVersion;
	private JLabel _availVersion;
	private JCheckBox _downloadBW;
	
	private JLabel _guiVersion;
	private JLabel _availGuiVersion;
	private JCheckBox _downloadAV;
	private NBVersion _currentVersion;
	/**
	 * Latest firmware version of the selected release; it is compared with _currentVersion to
	 * decide whether the firmware checkbox is enabled.
	 */
	private NBVersion _availableVersion;
	/**
	 * Name of the firmware image to fetch. It is set only when the release is newer, and
	 * downloadComplete matches returned files against it by exact file name.
	 */
	private String _bwFileName;
	private File[] _bwFiles;
	private String _bootFileName;
	
	private NBVersion _guiVers;
	private NBVersion _availGuiVers;
	/**
	 * Relative client installer path, or null when there is nothing to fetch; ok() skips the
	 * client file while this is null.
	 */
	private String _guiFileName;
	private File _guiFile;
	
	private NBComboBox _releases;
	private NBComboBoxModel _releasesModel;
	
	private Vector _releaseList;
	/**
	 * Progress dialog shared between the load and select steps; null means no step currently owns
	 * one.
	 */
	private ProgressDialog _progress;
	
	private UpgradeSystem _upgrade;
	
	private String _upgradeURL;
	private String _modelArch;

	protected static final String SUBDIRECTORY = "botz"; //$NON-NLS-1$
	
	//
	// Download from CD
	//
	public BWNetworkUpgradeDialog(
		Dialog owner, NBVersion currentVersion, Host host, String modelArch, 
		File master)
	{
		super(owner, NLS.getString("config.upgrade.getImageFromCD"), //$NON-NLS-1$
				true, 14);
		
		init(owner, currentVersion, host);
		if (modelArch != null)
			_modelArch = modelArch;
		
		_upgradeURL = "file://" + master.getParent(); //$NON-NLS-1$
		loadReleases();
	}
	
	//
	// Download from the web
	//
	public BWNetworkUpgradeDialog(
		Dialog owner, NBVersion currentVersion, Host host, String modelArch, 
		String updateRoot)
	{
		super(owner, NLS.getString("config.upgrade.getImageFromWeb"), //$NON-NLS-1$
				true, 14);
		
		init(owner, currentVersion, host);
		if (modelArch != null)
			_modelArch = modelArch;

		// Without a root the default URL is used; otherwise the root gets a "botz" subdirectory
		// only when that path answers the probe.
		if (updateRoot == null)
			_upgradeURL = UpgradeSystem.getDefaultURL();
		else
		{
			// Use the default download subdirectory under the root
			// if it exists, otherwise use the root as is
		 	if (UpgradeSystem.testUrlPath(UpgradeSystem.appendUrl(updateRoot, SUBDIRECTORY)))
				_upgradeURL = UpgradeSystem.appendUrl(updateRoot, SUBDIRECTORY);
			else
				_upgradeURL = updateRoot;
		}
		loadReleases();
	}
	
	/**
	 * Receives the known releases from GetKnownReleasesWorker, which passes an empty Vector when
	 * the fetch failed.
	 */
	protected void setReleaseList(Vector releases)
	{
		_releaseList = releases;
		_releasesModel.clear();
		
		// With no releases there is nothing to choose, so Cancel is re-enabled for the error path
		// and the dialog closes.
		if (_releaseList == null || _releaseList.size() <= 0)
		{
			if (_progress != null)
				_progress.setProgress(100);
			setCancelEnabled(true);
			AlertDialog.error(this, NLS.getString("config.upgrade.noKnownReleases", _modelArch)); //$NON-NLS-1$
			close();
		}
		else
		{
			_releasesModel.addAll(_releaseList);
			// Selects the first release. If that selection runs _releases_actionPerformed right
			// away, the callback still sees this load's progress dialog and reuses it, so this
			// method remains the one that finishes it.
			_releasesModel.setSelectedItem(_releasesModel.get(0));
			_progress.setProgress(100);
		}
		_progress = null;
	}
	
	/**
	 * Handles the plain firmware result, reporting the firmware and client versions of a release.
	 */
	protected void setBWVersion(BWVersion botzware, boolean createdProgress)
	{
		if (botzware != null)
		{
			_availableVersion = NBVersion.buildNBVersion(botzware.getComboVersion());
			_availVersion.setText(_availableVersion.getDisplayName());

			// Set the download files for this, if the version is newer
			if (_availableVersion.compareTo(_currentVersion, true) > 0)
			{
				_downloadBW.setEnabled(true);
				// For this result type the firmware image name is fixed, and no boot image is
				// named.
				_bwFileName = "rom.bin"; //$NON-NLS-1$
				setOkEnabled(true);
			}

			// Set the gui version and download file
			_availGuiVers = NBVersion.buildNBVersion(botzware.getGuiVersion());
			_availGuiVersion.setText(_availGuiVers.toString());
			// No client installer name comes with this result type, so even an enabled client
			// checkbox makes ok() queue nothing for it.
			_guiFileName = null;

			if (_availGuiVers.compareTo(_guiVers) > 0)
			{
				_downloadAV.setEnabled(true);
				setOkEnabled(true);
			}
		}
		else
			_availVersion.setText(NLS.getString("config.upgrade.unknownVersion")); //$NON-NLS-1$

		setCancelEnabled(true);
		pack();

		
		// The progress dialog is finished here only when the select step created it; otherwise
		// setReleaseList owns it.
		if (createdProgress && _progress != null)
		{
			_progress.setProgress(100);
			_progress = null;
		}
	}

	/**
	 * Handles the result for the three models that GetAvailableReleaseWorker maps to "raptor". The
	 * firmware and boot image names come from the result, and the client installer is chosen from
	 * the platform name.
	 */
	protected void setBWVersion(RaptorVersion botzware, boolean createdProgress)
	{
		if (botzware != null)
		{
			_availableVersion = NBVersion.buildNBVersion(botzware.getRootImgVersion());
			_availVersion.setText(_availableVersion.getDisplayName());

			// Set the download files for this, if the version is newer
			if (_availableVersion.compareTo(_currentVersion, true) > 0)
			{
				_downloadBW.setEnabled(true);
				_bwFileName = botzware.getRootImgFile(); 
				_bootFileName = botzware.getBootImgFile();
				setOkEnabled(true);
			}

			// Set the gui version and download file
			_availGuiVers = NBVersion.buildNBVersion(
				botzware.getClientVersion());
			_availGuiVers.setBuildNumber(botzware.getClientBuild());
			_availGuiVersion.setText(_availGuiVers.getDisplayName());

			if (_availGuiVers.compareTo(_guiVers) > 0)
			{
				_downloadAV.setEnabled(true);

				// Figure out which client file to use, windows needs .exe
				String osName = System.getProperty("os.name", "").toUpperCase(); //$NON-NLS-1$//$NON-NLS-2$
				// The tests run in order, so "SUNOS-IX86" must come before "SUNOS": a name such as
				// "SunOS-ix86" upper-cases to "SUNOS-IX86", which also starts with "SUNOS" and
				// would otherwise get the sparc installer.
				if (osName.startsWith("WINDOWS")) //$NON-NLS-1$
				{
					_guiFileName = "client/windows/install.exe"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("LINUX")) //$NON-NLS-1$
				{
					_guiFileName = "client/linux/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("SUNOS-IX86")) //$NON-NLS-1$
				{
					_guiFileName = "client/solaris-ix86/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("SUNOS")) //$NON-NLS-1$
				{
					_guiFileName = "client/solaris-sparc/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else
				{
					// Unsupported OS
					_guiFileName = null;
					// On an unrecognised platform the client cannot be offered, so its checkbox is
					// turned off again and no installer name is kept.
					_downloadAV.setEnabled(false);
				}
			}
		}
		else
			_availVersion.setText(NLS.getString("config.upgrade.unknownVersion")); //$NON-NLS-1$

		setCancelEnabled(true);
		pack();

		
		if (createdProgress && _progress != null)
		{
			_progress.setProgress(100);
			_progress = null;
		}
	}

	/**
	 * Same decisions as the "raptor" overload for generic results, except that the client version
	 * comparison passes the extra true flag.
	 */
	protected void setBWVersion(BWGenericVersion botzware, boolean createdProgress)
	{
		if (botzware != null)
		{
			_availableVersion = NBVersion.buildNBVersion(botzware.getRootImgVersion());
			_availVersion.setText(_availableVersion.getDisplayName());

			// Set the download files for this, if the version is newer
			if (_availableVersion.compareTo(_currentVersion, true) > 0)
			{
				_downloadBW.setEnabled(true);
				_bwFileName = botzware.getRootImgFile(); 
				_bootFileName = botzware.getBootImgFile();
				setOkEnabled(true);
			}

			// Set the gui version and download file
			_availGuiVers = NBVersion.buildNBVersion(
								botzware.getClientVersion());
			_availGuiVers.setBuildNumber(botzware.getClientBuild());
			_availGuiVersion.setText(_availGuiVers.getDisplayName());

			if (_availGuiVers.compareTo(_guiVers, true) > 0)
			{
				_downloadAV.setEnabled(true);

				// Figure out which client file to use, windows needs .exe
				String osName = System.getProperty("os.name", "").toUpperCase(); //$NON-NLS-1$//$NON-NLS-2$
				if (osName.startsWith("WINDOWS")) //$NON-NLS-1$
				{
					_guiFileName = "client/windows/install.exe"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("LINUX")) //$NON-NLS-1$
				{
					_guiFileName = "client/linux/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("SUNOS-IX86")) //$NON-NLS-1$
				{
					_guiFileName = "client/solaris-ix86/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else if (osName.startsWith("SUNOS")) //$NON-NLS-1$
				{
					_guiFileName = "client/solaris-sparc/install.bin"; //$NON-NLS-1$
					setOkEnabled(true);
				}
				else
				{
					// Unsupported OS
					_guiFileName = null;
					_downloadAV.setEnabled(false);
				}
			}
		}
		else
			_availVersion.setText(NLS.getString("config.upgrade.unknownVersion")); //$NON-NLS-1$

		setCancelEnabled(true);
		pack();
		
		if (createdProgress && _progress != null)
		{
			_progress.setProgress(100);
			_progress = null;
		}
	}

	/**
	 * Disables OK and Cancel until a worker reports back, and clears both checkboxes so a refresh
	 * never keeps choices from an earlier release.
	 */
	private void loadReleases()
	{
		setOkEnabled(false);
		setCancelEnabled(false);

		// Clear out the choices on the way in
		_downloadBW.setSelected(false);
		_downloadBW.setEnabled(false);
		_downloadAV.setSelected(false);
		_downloadAV.setEnabled(false);

		// The title depends on whether a source URL is set, but the message set just after the
		// dialog starts replaces the text in both cases.
		if (_upgradeURL == null)
			_progress = new ProgressDialog(this, NLS.getString("config.upgrade.checkingNBWeb")); 
				//$NON-NLS-1$
		else
			_progress = new ProgressDialog(this, NLS.getString("config.upgrade.gettingAvailBW")); 
				//$NON-NLS-1$

		_progress.setIndeterminate(true);
		_progress.start();
		_progress.setMessage(NLS.getString("config.upgrade.gettingAvailBW")); //$NON-NLS-1$

		// Returns at once; the release list arrives later through setReleaseList.
		GetKnownReleasesWorker worker = new GetKnownReleasesWorker(this, _modelArch, _upgradeURL);
		worker.start();
	}
	
	/**
	 * Must run before loadReleases, which touches the checkboxes and buttons built here. It resets
	 * every download result, so the getters report null until a download completes.
	 */
	private void init(Dialog owner, NBVersion currentVersion, Host host)
	{
		_currentVersion = currentVersion;
		_availGuiVers = null;
		// The installed client version comes from the application instance and is the base for the
		// client comparison.
		_guiVers = NBApp.getInstance().getUiVersion();
		_progress = null;
		_releaseList = null;
		_bwFileName = null;
		_bwFiles = null;
		_bootFileName = null;
		_guiFileName = null;
		_guiFile = null;
		
		// Create the main panel
		JPanel contentPanel = new JPanel(new BorderLayout(0, 5));

		//
		// Select version panel
		//
		FormPanel versPanel = new FormPanel();

		_releasesModel = new NBComboBoxModel(new NBListModel());
		_releases = new NBComboBox(_releasesModel);
		// Combo of releases at the top of the form; its selection callback is what starts the
		// version lookup.
		versPanel.addRow(new JLabel(""), _releases, false); //$NON-NLS-1$
		
		// Create header titles
		JLabel dummy = new JLabel(""); //$NON-NLS-1$
		Font baseFont = dummy.getFont();
		Font boldFont = baseFont.deriveFont(Font.BOLD);
		
		JLabel currentVersionLabel = new JLabel(NLS.getString("config.upgrade.currentVersion")); //$NON-NLS-1$
		currentVersionLabel.setFont(boldFont);
		JLabel webVersionLabel = new JLabel(NLS.getString("config.upgrade.latestAvailableVersion")); //$NON-NLS-1$
		webVersionLabel.setFont(boldFont);
		JLabel downloadLabel = new JLabel(NLS.getString("config.upgrade.download")); //$NON-NLS-1$
		downloadLabel.setFont(boldFont);
		
		JLabel botzWareLabel = new JLabel(NLS.getString("config.upgrade.botzWareVersion") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		botzWareLabel.setFont(boldFont);
		// Both version labels first show the installed version and are switched to the unknown
		// text only after pack().
		_bwVersion = new JLabel(_currentVersion.getDisplayName());
		_availVersion = new JLabel(_currentVersion.getDisplayName());
		_downloadBW = new JCheckBox();		
		_downloadBW.setEnabled(false);

		versPanel.addRow(dummy, currentVersionLabel, webVersionLabel, downloadLabel);
		versPanel.addRow(botzWareLabel, _bwVersion, _availVersion, _downloadBW);		


		JLabel guiLabel = new JLabel(NLS.getString("config.upgrade.guiVersion") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		guiLabel.setFont(boldFont);
		_guiVersion = new JLabel(_guiVers.getDisplayName());
		_availGuiVersion = new JLabel(_guiVers.getDisplayName());
		_downloadAV = new JCheckBox();
		_downloadAV.setEnabled(false);
		
		versPanel.addRow(guiLabel, _guiVersion, _availGuiVersion, _downloadAV);
		contentPanel.add(versPanel, BorderLayout.CENTER);

		_refreshButton = new NBButton(NLS.getString("nbc.admin.reload")); //$NON-NLS-1$
		JPanel refreshPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		refreshPanel.add(_refreshButton);
		contentPanel.add(refreshPanel, BorderLayout.SOUTH);

		setContentPane(contentPanel);
		pack();
		// pack() has already run while these labels held the installed version strings, so the
		// layout is sized for those before the text changes.
		_availVersion.setText(NLS.getString("config.upgrade.unknownVersion")); //$NON-NLS-1$
		_availGuiVersion.setText(NLS.getString("config.upgrade.unknownVersion")); //$NON-NLS-1$
		centerInFrame();

		// Closing only hides the dialog, so a caller can still read getBwFiles and getGuiFile
		// afterwards.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		_upgrade = UpgradeSystem.getInstance();
		
		// Runs last, after every component field has been assigned.
		EventInitializer.addEventListeners(this);
	}

//
//  ****************************  Callbacks **********************************
//
	private void _refreshButton_actionPerformed(ActionEvent ev)
	{
		// Reloads the release list from the same source, which also resets the checkboxes and
		// buttons.
		loadReleases();
	}

	/**
	 * Starts the version lookup for the chosen release and locks OK and Cancel until setBWVersion
	 * runs.
	 */
	private void _releases_actionPerformed(ActionEvent ev)
	{
		boolean createdProgress = false;
		
		// Reset things
		_downloadBW.setEnabled(false);
		_downloadAV.setEnabled(false);
		_downloadBW.setSelected(false);
		_downloadAV.setSelected(false);
		Release selRel = (Release)_releases.getSelectedItem();
		
		setOkEnabled(false);
		setCancelEnabled(false);
		
		// Reuses a progress dialog still open from loading releases, and makes its own only when
		// none is open; createdProgress tells setBWVersion whether it owns the dialog.
		if (_progress == null)
		{
			_progress = new ProgressDialog(this, NLS.getString("config.upgrade.checkingNBWeb")); //$NON-NLS-1$
			_progress.setIndeterminate(true);
			_progress.start();
			createdProgress = true;
		}
		
		_progress.setMessage(NLS.getString("config.upgrade.gettingLatestBW")); //$NON-NLS-1$

		GetAvailableReleaseWorker worker = new GetAvailableReleaseWorker(this, _modelArch, 
																		 createdProgress, selRel, 
																		 _upgradeURL);
		worker.start();
	}

//
//  ****************************  Workers **********************************
//
	static class GetKnownReleasesWorker
		extends SwingWorker
	{
		private BWNetworkUpgradeDialog caller;
		private String modelNumber;
		private String sourceURL;
		
		/**
		 * Holds the dialog, model and source URL so that construct can fetch releases and finished
		 * can report back.
		 */
		GetKnownReleasesWorker(BWNetworkUpgradeDialog owner, String model, String url)
		{
			caller = owner;
			modelNumber = model;
			sourceURL = url;
		}
		
		protected Object construct() throws Exception
		{
			// A null source falls back to a fixed update host.
			if (sourceURL == null)
				sourceURL = "http://updates.vendor.example";
			
			System.out.println("Getting known releases with url=" + sourceURL + " and model=" + modelNumber);
			return UpgradeSystem.getKnownReleasesForThisModel(
				sourceURL, modelNumber, "master.release.av");
		}
		
		protected void finished()
		{
			Vector results;
			try
			{
				// Any failure from the fetch, or a result that is not a Vector, leads to an empty
				// list, which setReleaseList turns into an error and a close.
				results = (Vector) get();
			}
			catch (Exception e)
			{
				results = new Vector();
			}
			caller.setReleaseList(results);
		}
	}

	/**
	 * Fetches the latest firmware and client details for one release and passes them to the
	 * matching setBWVersion overload.
	 */
	static class GetAvailableReleaseWorker 
		extends SwingWorker
	{
		private BWNetworkUpgradeDialog caller;
		private boolean createdProgress;
		private Release release;
		private String sourceURL;		
		private String modelNumber;

		GetAvailableReleaseWorker(BWNetworkUpgradeDialog owner, String model, boolean madeProgress, Release defaultRelease, String url)
		{
			caller = owner;
			createdProgress = madeProgress;
			release = defaultRelease;
			sourceURL = url;

			// Three model names share the "raptor" lookup, and any other name is lower-cased, for
			// example "Mod200" becomes "mod200".
			if (model.equals("Mod500") || 
			    model.equals("Mod420") ||
				model.equals("Mod300"))
			{
				modelNumber = "raptor";
			}
			else
				modelNumber = model.toLowerCase();		
		}
		
		protected Object construct() throws Exception
		{
			UpgradeSystem upgrade = UpgradeSystem.getInstance();

			System.out.println("Getting latest generic with url=" + sourceURL + 
							   " and release=" + release.settingsString() + 
							   "using model " + modelNumber);
			
			return upgrade.getLatestGenericBotzware(
				sourceURL, 
				modelNumber, 
				true,
				release);
		}
		
		protected void finished()
		{
			BWVersion botzware;
			try
			{
				Object results = get();
				// The runtime type of the result picks the overload, which decides which image and
				// installer names apply.
				if (results instanceof BWVersion)
				{	
					botzware = (BWVersion) results;
					caller.setBWVersion(botzware, createdProgress);
				}
				else 
				if (results instanceof BWGenericVersion)
				{
					BWGenericVersion genericBotzware = 
						(BWGenericVersion) results;
					caller.setBWVersion(genericBotzware, createdProgress);
				}
				else 
				if (results instanceof RaptorVersion)
				{
					RaptorVersion raptor = (RaptorVersion) results;
					caller.setBWVersion(raptor, createdProgress);
				}
			}
			catch (Exception e)
			{
				// On failure the firmware overload gets null, so the dialog shows the unknown
				// version and re-enables Cancel.
				caller.setBWVersion((BWVersion)null, createdProgress);
			}
		}
	}


	/**
	 * Downloads whatever is checked. The dialog closes as OK only after downloadComplete, or
	 * cancels on an early exit or failure.
	 */
	public void ok()
	{
		setBusy(true);
		
		// Check to see what needs to be downloaded
		if (!_downloadAV.isSelected() && !_downloadBW.isSelected())
		{
			super.cancel();
			return;
		}
		
		// Download the needed files to a temporary directory
		File download = new File(NBConstants.getHomeDirectory(), "tmpdownload");
		
		// Make sure the download directory exists
		if (!download.exists())
			download.mkdirs();
		else
		{
			// A plain file that already sits at the download path is removed and replaced by a
			// directory.
			if (!download.isDirectory())
			{
				download.delete();
				download.mkdirs();
			}
		}
		
		Release thisRelease = (Release)_releasesModel.getSelectedItem();
		thisRelease.getSubDir();
		
		try
		{
			// createTempFile is used only to get a unique name inside the download directory; the
			// file is swapped for a directory of the same name before use.
			File bwFileDir = File.createTempFile("botzware", "bw", download);
			
			// We really only want a directory to write to.  We really need 
			// to delete this file and create a directory before doing anything
			// else
			if (bwFileDir.exists())
				bwFileDir.delete();

			bwFileDir.mkdirs();
			
			Downloader downloader = new Downloader(
				_upgradeURL, bwFileDir.getCanonicalPath(), this, _modelArch, thisRelease);
			if (_downloadBW.isSelected())
			{
				// The boot image is queued only when the overload that ran gave one.
				downloader.addFile(_bwFileName, "", false, "BotzWare upgrade image");
				if (_bootFileName != null)
					downloader.addFile(_bootFileName, "", false, "BotzWare POST image");
			}
			
			if (_downloadAV.isSelected() && _guiFileName != null)
				downloader.addFile(_guiFileName, "", false, "AV upgrade image");

			// From here the result arrives through downloadAborted or downloadComplete on this
			// dialog.
			downloader.startDownload(this);
		}
		catch (IOException e)
		{
			// If the work directory cannot be made, the dialog cancels without downloading.
			super.cancel();
		}
	}
	
//
//  ****************************  DownloadListener Interface *************************
//
	public void downloadAborted(String fileName, String error) 
	{
		// Logs the error and cancels, so the getters keep the null values from init.
		Logger.getLogger(getClass()).error(error);
		super.cancel();
	}

	/**
	 * Sorts the downloaded files by kind, keeps them for the caller, and then closes the dialog as
	 * OK.
	 */
	public void downloadComplete(File[] files) 
	{
        if (_progress != null)
        {
            _progress.setProgress(100);
            _progress = null;
        }
		
		ArrayList availBWFiles = new ArrayList();
		File bwFile, bootFile;
		
		// Sort the downloaded files by kind
		if (files != null && files.length > 0)
		{
			for (int cnt = 0;cnt < files.length;cnt++)
			{
				System.out.println("Got back file " + files[cnt].getPath());
				String name = files[cnt].getName();
				// Backslashes become slashes so the relative installer path matches on every
				// platform; for example "C:\tmp\client\windows\install.exe" becomes
				// "C:/tmp/client/windows/install.exe", which contains
				// "client/windows/install.exe".
				String path = files[cnt].getPath().replace('\\', '/');
				// Firmware and boot images match by exact file name and are deleted when the JVM
				// exits; the client installer matches by path and is not marked for deletion.
				if (name.equals(_bwFileName))
				{
					bwFile = files[cnt];
					
					availBWFiles.add(bwFile);
					
					// Tell it to delete on exit
					files[cnt].deleteOnExit();
				}
				else if (name.equals(_bootFileName))
				{
					bootFile = files[cnt];
					
					availBWFiles.add(bootFile);
					
					// Tell it to delete on exit
					files[cnt].deleteOnExit();
				}
				else if (path.indexOf(_guiFileName) != -1)
					_guiFile = files[cnt];
			}
		}
		
		// If we got the files, convert them to an array
		// for later use
		if (availBWFiles != null && availBWFiles.size() > 0)
		{
			_bwFiles = new File[availBWFiles.size()];
			_bwFiles = (File[])availBWFiles.toArray(_bwFiles);
		}
		
		// The OK close happens only after the results are stored, so a caller that reads the
		// getters after the dialog closes sees them.
		super.ok();
	}

	/**
	 * Firmware and boot images from the last completed download, in the order they came back, or
	 * null if none.
	 */
	public File[] getBwFiles() 
	{
		return _bwFiles;
	}

	/**
	 * Client installer from the last completed download, or null if none.
	 */
	public File getGuiFile() 
	{
		return _guiFile;
	}
}
