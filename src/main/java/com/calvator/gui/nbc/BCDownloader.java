/*
 * Files queued with addFile are fetched in order in run, each saved under the local directory with
 * its own name after being appended to the server URL string. A failure on a file not marked
 * ignoreError reports downloadAborted and stops; a failure on an ignorable file deletes everything
 * fetched so far and moves on. Without an abort the listener finally receives downloadComplete
 * with the surviving files, or downloadAborted when there are none.
 */
package com.calvator.gui.nbc;

import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.upgrades.gui.DownloadListener;
import com.calvator.util.NBUtils;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Downloads a list of files from a server URL into a local directory on a
 * background thread and reports the result to a DownloadListener.
 */
public class BCDownloader implements Runnable {

	private Dialog _owner;
	private String _serverURLString;
	private String _localDir;
	private DownloadListener listener;
	/**
	 * TargetFile entries in the order added; localFileList holds the Files actually saved.
	 */
	private Vector fileList;
	private Vector localFileList;
	/**
	 * The entry being fetched, used to name the file in an abort report.
	 */
	private TargetFile running;
	private Logger logger;
	
	public BCDownloader(String serverURLString, String localDir , Dialog owner) {
		_owner = owner;
		_serverURLString = serverURLString;
		_localDir = localDir;
		fileList = new Vector();
		localFileList = new Vector();
		logger = Logger.getLogger(getClass());
	}

	/**
	 * Only the name and the ignoreError flag are recorded per file.
	 */
	public void addFile(String file,String subdir, boolean ignoreError, String description) {
		TargetFile tf = new TargetFile();
		tf.fileName = file;
		tf.ignoreError = ignoreError;
		fileList.addElement(tf);
	}

	private static class TargetFile {
		public String fileName;
		public boolean ignoreError;
	}

	public void startDownload(DownloadListener callback) {
		// Listener callbacks are made on the new thread, not on the caller's.
		listener = callback;
		(new Thread(this)).start();
	}

	public void run() {
		UpgradeSystem.getInstance();
		boolean errored = false;
		running = null;

		/* Download the files */
		int count = fileList.size();
		for (int i=0; i < count; ++i) {
			running = (TargetFile)fileList.elementAt(i);
			try {
				logger.debug("downloading " + running.fileName);
				File local = downloadFile(_serverURLString, running.fileName, running.fileName, _localDir, _owner);
				localFileList.addElement(local);
			} catch (Exception e) {
				if (!running.ignoreError) {
					if (listener != null) {
						String msg = e.getMessage();
						if (msg == null)
							msg = NLS.getString("upgrades.errorDownloadingFile", e.getClass().getName());
						listener.downloadAborted(running.fileName, msg);
					}
					errored = true;
					break;
				} else {
					// delete the files downloaded so far
					if(localFileList != null && localFileList.size() > 0){
						for(int cnt=0; cnt < localFileList.size();cnt++){
							File localFile = (File) localFileList.elementAt(cnt);
							localFile.delete();
						}
						localFileList.removeAllElements();
					}
				}
			}
		}

		if (! errored) {
			if (listener != null) {
				int count1 = localFileList.size();
				// With nothing left, for example an empty queue, an abort with a null file name is
				// reported.
				if (count1 > 0) {
					File[] retVal = new File[count1];
					for (int i=0; i < count1; ++i) {
						retVal[i] = (File)localFileList.elementAt(i);
					}
					listener.downloadComplete(retVal);
				} else {
					listener.downloadAborted(null, "No files to download");
				}
			}
		}
	}

	/**
	 * This method downloads a single file from the server and, if an owner
	 * dialog is given, shows the download progress.
	 * <p>
	 * 
	 * @param fileName Name of file to download
	 * @param localPath Directory to save in
	 * @param owner Parent component to display UI elements over
	 * @return the File object that was downloaded
	 * @exception Exception
	 */
	public File downloadFile(String webUrl, String fileName, String localFileName, String localPath, Dialog owner) throws Exception {
		ProgressDialog progress = null;

		try {
			// The local name defaults to the remote file name.
			if (localFileName == null || localFileName.length() == 0 )
				localFileName = fileName;
			
			if (localPath == null || localPath.length() == 0) {
				// Default directory is the calvator.upgrade.tmpdir property, else a .calvator/temp
				// folder in the user's home.
				localPath = System.getProperty("calvator.upgrade.tmpdir");
				if (localPath == null || localPath.length() <= 0) {
					localPath = System.getProperty("user.home") + File.separator + ".calvator" + File.separator + "temp";
				}
			}
			
			// Prepare the local file
			File retVal = new File(localPath, localFileName );
			File parent = retVal.getParentFile();
			if (! parent.exists())
				parent.mkdirs();
			// Any old copy is removed before the new one is written.
			retVal.delete();
			// The file name is appended as is, so webUrl must already end with a separator, as the
			// installer's .../VM/ string does.
			webUrl+=fileName;
		    // file: URLs are copied directly, with no HTTP request, timeout or progress dialog.
		    if( !webUrl.startsWith("file:")) {
				URL url = new URL(webUrl);
				HttpHints hints = new HttpHints(url);
				hints.setTimeout(30000);
				HttpResult results = Http.execute(hints);
				if (! results.isSuccess())
					throw new IOException("Cannot download " + webUrl);
				InputStream input = results.getInputStream();
				// get ready to display dialog
				if (owner != null){
					progress = new ProgressDialog(owner, NLS.getString("upgrades.softwareDownload"));
					progress.setMessage(NLS.getString("upgrades.downloadingFile", fileName));
					progress.setMillisToDecideToPopup(250);
					progress.setMillisToPopup(0);
					// The dialog's maximum is the reported content length, matched against the
					// running byte total.
					progress.setMaximum(results.getContentLength());
					progress.start();
				}
				// start downloading
				FileOutputStream output = new FileOutputStream(retVal);
				byte[] tempBuff = new byte[16384];
				int bytesRead;
				int runningTotal = 0;
				while ((bytesRead = input.read(tempBuff, 0, 16384)) > 0) {
					output.write(tempBuff, 0, bytesRead);
					runningTotal += bytesRead;
					if (progress != null) {
						progress.setProgress(runningTotal);
						if (progress.wasCancelled()) {
							// Cancelling surfaces as an IOException, which run handles like any
							// other download error.
							throw new IOException(NLS.getString("upgrades.userCancelledDownload"));
						}
					}
				}

				if (progress!=null){
					// ensure at end
					progress.setProgress(results.getContentLength());
					// Cleared so the finally block does not cancel a dialog that has finished.
					progress = null;
				}
				input.close();
				output.flush();
				output.close();
		    } else {
				NBUtils.copyAndClose(new URL(webUrl).openStream(), new FileOutputStream(retVal));
		    }

			System.out.println("USING DOWNLOADDIR OF " + localPath);
			
			return retVal;
		} finally {
			// On any exception during the transfer the dialog is cancelled so it is not left open.
			if (progress != null)
				progress.cancel();
		}
	}	
}
