/*
 * Downloads this platform's client installer from the server and starts it. startDownload makes a
 * fresh unique directory under the home directory's tmpdownload folder and queues one file on a
 * BCDownloader, whose thread later calls either handleDownloadComplete or the abort handler; both
 * set downloadDone under downloadLock and wake waiters. waitForDownload blocks until that happens
 * and returns the result, after which launchGuiInstaller runs the saved file.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.calvator.upgrades.gui.DownloadListener;
import com.calvator.util.NBConstants;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class BCClientUpgradeInstaller{

	private String _fullInstallURLString;
	
    private Logger logger;
    
    private URL _fullInstallURL;
      
    /**
     * Guards downloadDone; the download thread sets it and notifyAll wakes any caller blocked in
     * waitForDownload.
     */
    private Object downloadLock = new Object();

    
    /**
     * Written by the download thread before downloadDone is set, and read by waitForDownload once
     * that flag is true.
     */
    private boolean downloadSuccess;

    private boolean downloadDone;
 
    private String _guiFileName;
    
    private File _bwFileDir;
    
    private File _guiFile;
	    
    public BCClientUpgradeInstaller(Host server) 
    {
    	 // Build the installer download URL for this platform
       String loadURLString = "/client/InstData/";
        String interp = getInterp();
        loadURLString += interp +"/VM/";
        
        try{
			_fullInstallURL = server.createURL(loadURLString);
        }catch(MalformedURLException e){
        	
        	e.printStackTrace();
        }
       _fullInstallURLString = _fullInstallURL.toString(); 
       logger = Logger.getLogger(getClass());
    }
   
    
    public boolean startDownload(){
    	// verify temp directory exists
        File download = new File(NBConstants.getHomeDirectory(), "tmpdownload");
        // Ensures tmpdownload is a directory; a plain file of that name is deleted and replaced by
        // a directory.
        if (!download.exists()) {
            download.mkdirs();
        } else if (!download.isDirectory()) {
            download.delete();
            download.mkdirs();
        }

        // create temp unique directory for download
        _bwFileDir = null;
        synchronized (downloadLock) {
            // Reset so that a repeated download waits for its own result rather than a previous
            // one.
            downloadDone = false;
        }
        try {
            // The temporary file only supplies a unique name such as client123nbc; it is deleted
            // and a directory of that name made in its place.
            _bwFileDir = File.createTempFile("client","nbc", download);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        if (_bwFileDir.exists())
            _bwFileDir.delete();
        _bwFileDir.mkdirs();
        
        String interp= getInterp();
        
        // Start the downloader
        Dialog owner = null;
        // With a null owner the downloader shows no progress dialog.
        BCDownloader downloader = null;
        try {
			downloader = new BCDownloader(_fullInstallURLString, _bwFileDir.getCanonicalPath(), owner);
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}
        _guiFileName = getInstallExeFileName(interp);
        // Only one file is queued, so on success files[0] is the installer.
        downloader.addFile(_guiFileName, "",false, "NBC upgrade image");
        downloader.startDownload(new DownloadListener() 
        {
            // this routine is called asynchronously
            public void downloadComplete(File[] files) 
            {
                handleDownloadComplete(files);
            }

            public void downloadAborted(String fileName, String error)
            {
            	// A failed download ends the wait with downloadSuccess false.
            	downloadSuccess = false;
            	synchronized (downloadLock) {
                    downloadDone = true;
                    downloadLock.notifyAll();
                }
            }

       });
       return true; 
    }
    
    protected void handleDownloadComplete(File[] files)
    {
    	downloadSuccess = true;
    	_guiFile = files[0];
    	
        synchronized (downloadLock)
        {
            downloadDone = true;
            downloadLock.notifyAll();
        }
    }
    
    public static String getInterp()
    {
        // Maps the upper-cased os.name prefix to "Windows", "Linux" or "Solaris", e.g. "Windows
        // 10" gives "Windows"; any other system, or no property at all, gives null.
        String os = System.getProperty("os.name");
        if( os == null )
            return null;
        os = os.toUpperCase();
        
       // map the os to our interpreter name
        String interp = null;
        if(os.startsWith("WINDOWS"))
            interp = "Windows";
        else if(os.startsWith("LINUX"))
            interp = "Linux";
        else if(os.startsWith("SUNOS"))
            interp = "Solaris";
        return interp;
    }

    private boolean launchGuiInstaller(File guiFile) {

        try {
            String path = guiFile.getCanonicalPath();
            guiFile.getParentFile();

            Process installer = null;
            Runtime runTime = Runtime.getRuntime();

            // start the installer process
            String interp = getInterp();
            interp = interp.toLowerCase();

            // On Windows the installer runs through cmd.exe /c with its path quoted so spaces
            // survive; elsewhere a helper named upgrade-<platform> in the working directory, e.g.
            // upgrade-linux, gets the installer path and a log file under the home directory's
            // logs folder.
            if (interp.equals("windows")) {
                System.out.println("Running Windows GUI installer " + path);
                String[] cmd = new String[3];
                cmd[0] = "cmd.exe";
                cmd[1] = "/c";
                cmd[2] = "\"" + path + "\"";
                installer = runTime.exec(cmd);
            } else {
                System.out.println("Running UNIX GUI installer " + path);

                String helper = System.getProperty("user.dir") + "/upgrade-"
                        + interp;
                String logFile = NBConstants.getHomeDirectory()+"/logs/upgrade.log";
                String shellOption = "-s";

                String[] cmd = { helper, "-f", path, shellOption, "-l", logFile};
                installer = runTime.exec(cmd);
            }

            System.out.println("GUI installer launched ok = "
                    + (installer != null));
            // True means only that a process was started; its exit status is not awaited.
            return (installer != null);
        } 
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    private String getInstallExeFileName(final String interp)
    {
        // Linux and Solaris share install.bin; any other name returns null.
        String name = interp.toLowerCase();
        if( name.equals("windows") )
            return "install.exe";
        if( name.equals("linux") )
            return "install.bin";
        if( name.equals("solaris") )
            return "install.bin";
        return null;
    }
    
    public  boolean waitForDownload() {
        synchronized (downloadLock) {
            try {
                // The loop re-checks the flag after each wakeup; an interrupt returns false
                // without waiting further.
                while (!downloadDone)
                    downloadLock.wait();
            } catch ( InterruptedException e ) {
                return false;
            }
        }
        return downloadSuccess;
    }
    
    public boolean launchGuiInstaller() {     
        // The installer runs only if the downloaded file is still on disk.
        if (_guiFile.exists())
            return launchGuiInstaller(_guiFile);
        return false;
    }
    
}
