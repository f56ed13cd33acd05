package com.calvator.upgrades.gui;

import com.calvator.nls.NLS;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.upgrades.WebLocater;

import java.awt.Dialog;
import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class will download one or more files in the background and 
 * notify a listener when the downloads have been completed or aborted.
 * 
 */
public class Downloader implements Runnable {
    
    /**
     * Listener that is waiting for download events.
     */
    private DownloadListener listener;
    
    
    /**
     * Base URL to download each file from.
     */
    private String url;
    
    
    /**
     * Local directory on this system to download to.
     */
    private String targetDir;
    
    
    /**
     * List of {@link TargetFile} objects.
     */
    private Vector fileList;
    
    /**
     * Owner dialog.
     */
    private Dialog parent;
    
    private String botModel;
    
    private TargetFile running;
    
    private Vector localFileList;
    
    private Logger logger;
    
    private Release _release;
    
    /**
     * A file queued for download.
     */
    private static class TargetFile {
        String fileName;
        String subDir;
        boolean ignoreError;
    }
    
    /**
     * When webUrl is null or empty the base URL comes from WebLocater for the given model instead.
     */
    public Downloader(String webUrl, String localDir, Dialog owner, String model, Release release) {
        parent = owner;
        
        logger = Logger.getLogger(getClass());
        
        this.botModel = model;
        
        _release = release;
        url = webUrl;
        
        if (url == null || url.length() == 0)
            url = WebLocater.getCalvaTorWebUrl(null, botModel);
        
        targetDir = localDir;
        fileList = new Vector();
        localFileList = new Vector();
    }
    
    /**
     * Add a file to my list of target files to download. Note that the files are
     * downloaded in the order in which they are added.
     * 
     * @param file String - Name of a file to download from the base URL.
     * @param ignoreError boolean -- True if an error while downloading this file
     * should be ignored, false if it should terminate downloading.
     */
    public void addFile(String file, String subDir, boolean ignoreError) {
        addFile(file, subDir, ignoreError, "");
    }
    
    
    /**
     * Add a file to my list of target files to download. Note that the files are
     * downloaded in the order in which they are added.
     * 
     * @param file String - Name of a file to download from the base URL.
     * @param ignoreError boolean -- True if an error while downloading this file
     * should be ignored, false if it should terminate downloading.
     * 
     * @param description String -- Description of the file; currently unused.
     */
    public void addFile(String file, String subDir, boolean ignoreError, String description) {
        TargetFile tf = new TargetFile();
        tf.fileName = file;
        tf.subDir = subDir;
        tf.ignoreError = ignoreError;
        fileList.addElement(tf);
    }
    
    
    /**
     * Start downloading in a background thread.
     * 
     * @param callback DownloadListener -- Listener to call when
     * downloads have completed or been aborted.
     */
    public void startDownload(DownloadListener callback) {
        listener = callback;
        
        // Each call starts a new thread over the same file list, so calling this twice downloads
        // everything twice into the same result list.
        new Thread(this).start();
    }
  
    /**
     * Returns the live list the download thread appends to, so its contents are only final once
     * the listener has been called.
     */
    public Vector getDownloadedFiles() {
        return localFileList;
    }
    
    /**
     * This method downloads all of the files in sequential order.
     */
    public void run() {
        UpgradeSystem upgrade = UpgradeSystem.getInstance();
        boolean errored = false;
        // Files are fetched one at a time in the order they were added, and each success is
        // appended to localFileList.
        running = null;
        
        int count = fileList.size();
        for (int i = 0; i < count; i++) {
            running = (TargetFile)fileList.elementAt(i);
            
            try {
                logger.debug("downloading " + running.fileName);
                File local = upgrade.downloadFile(url, running.fileName, running.subDir, running.fileName, targetDir, parent, _release);
                
                localFileList.addElement(local);
            } catch (Exception e) {
                e.printStackTrace();
                
                // If we can ignore the error, keep going. Otherwise, stop running
                // and notify the listener.
                if (running.ignoreError == false) {
                	if (listener != null) {
                		String msg = e.getMessage();
                		if (msg == null)
                			msg = NLS.getString("upgrades.errorDownloadingFile", e.getClass().getName());

						listener.downloadAborted(running.fileName, msg);
                	}
                	errored = true;
					break;
                } else {
                    // Remove any downloaded files because if one download fails, they all will fail.
                    if (localFileList != null && localFileList.size() > 0) {
                        for (int cnt=0; cnt < localFileList.size(); cnt++) {
                            File localFile = (File)localFileList.elementAt(cnt);
                            localFile.delete();
                        }
                        localFileList.removeAllElements();
                    }
                }
            }
        }
        
        // Reached only when no required file failed. Zero fetched files is reported as an abort
        // with a null file name rather than as an empty success.
        if (false == errored && listener != null) {
        	// Return an array of files we downloaded so far.
        	int count1 = localFileList.size();
        	if (count1 > 0) {
        		File[] retVal = new File[count1];
        		for (int i = 0; i < count1; i++) {
        			retVal[i] = (File)localFileList.elementAt(i);
        		}
            
        		listener.downloadComplete(retVal);
        	} else {
        		listener.downloadAborted(null, "No files to download");
        	}
        }
    }
    
    
 

}
