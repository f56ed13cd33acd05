package com.calvator.upgrades.steps;

import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpUtils;
import com.calvator.nls.NLS;
import com.calvator.upgrades.InstallInfo;
import com.calvator.upgrades.UpgradeListener;
import com.calvator.util.BotzVerifier;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Class used to upload files onto Botz through HTTP protocol.
 */
public class SendRaptorBinary extends BaseStep implements JobListener {
    
    /** Logger for this class */
    protected final Logger logger = Logger.getLogger(getClass());
    
    /** Listener which receives upgrade progress messages */
    private UpgradeListener listener;
    
    /** FileUploadJob which handles the HTTP file upload. */
    private FileUploadJob uploader;

    /** This is set when the file uploading is complete */
    private boolean isUploadComplete;
    
    /**
     * @param ii   InstallInfo object for the Botz being upgraded - this object holds info for the upgrade.
     */
    
    public SendRaptorBinary(final InstallInfo ii)
    {
        // The one-argument base constructor fixes the transport at FTP_TRANSPORT even though the
        // upload below is done over HTTP.
        super(ii);
        this.listener = ii.getListener();
    }
    

    /**
     * Performs main action in this upgrade step.
     * @return <code>true</code> if upgrade to current Botz was successful.
     */
    protected boolean execute()
    {
        boolean success = false;
        try {
            // The upgrade CGI is addressed through the device's own URL builder, so host and port
            // come from the InstallInfo address.
            final URL url = this.info.getAddress().createURL("/cgi-bin/nbUpgradeCGI"); //$NON-NLS-1$
            this.uploader = new FileUploadJob(url);
            this.uploader.addJobListener(this);
            

            final File bwFile = new File(this.info.getSourceDirectory(),
                                         this.info.getSourceFile());
            // Two files are uploaded in one request, each under the destination name taken from
            // InstallInfo and read from the shared source directory.
            this.uploader.add(this.info.getDestFile(), bwFile);

            final File bootFile  = new File(this.info.getSourceDirectory(),
                                            this.info.getSourceFile2());
            this.uploader.add(this.info.getDestFile2(), bootFile);

            this.uploader.setUser(this.info.getUser());
            this.uploader.setPassword(this.info.getPassword());

            
            /* Ask the uploader to send the files. */
            this.uploader.run();
            

            // We do not get HTTP_OK back.  Either it fails completely, or we
            // get that it succeeded and the device rebooted.
            // So we have to wait for this to happen.


            synchronized(this) {
                /* Wait until the uploader reports that the upload is done. */
                while(!this.isUploadComplete) {
                    try {
                        this.wait();
                    } catch (final InterruptedException ignore) {
                        // Ignore
                    }
                }
            }
            
            String resultMessage = this.uploader.getHttpResultString();

            // Success is recognised only by the word "rebooting" in the result text; any other
            // text, or none, is treated as a failed patch.
            if(resultMessage != null && 
               resultMessage.indexOf("rebooting") != -1)
            {
                int i;
                int rc;

                // After we detect rebooting, we wait for the botz to stop
                // Since pinging is tricky (firewalls), and just connecting to
                // a socket is tricky (how long to know if timeout?) we just use Http
                for ( i = 0 ; i < 10 ; i++ ) {

                    rc = BotzVerifier.verify(this.info.getAddress(), true, 4000);
                    if (this.logger.isDebugEnabled()) {
                        this.logger.debug("waiting for "+info.getAddress().getHostString()+" to begin reboot"); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    // Faking progress because unit is rebooting
                    this.listener.upgradeProgressSoFar(this.info, -200);
                    
                    // The loop leaves as soon as a probe does not succeed, taking that as the
                    // start of the reboot.
                    if(rc != BotzVerifier.SUCCESS) {
                        break;
                    }
                    
                    try {
                        Thread.sleep(2000);
                    } catch (final InterruptedException ie) {
                        // Ignore
                    }
                }
                
                // Now we wait for the botz to start and become reachable again
                
                i = 0;
                // This loop has no limit: it keeps probing every 5 s plus a 2 s pause until the
                // device answers successfully again.
                while (BotzVerifier.verify(this.info.getAddress(), true, 5000) != BotzVerifier.SUCCESS) {
                    // With the 2 s pause plus probe time, logging on every tenth attempt keeps
                    // debug output to about one line per minute or more.
                    if ((this.logger.isDebugEnabled()) && ((i % 10) == 0)) {
                        this.logger.debug("waiting for "+this.info.getAddress().getHostString()+" to complete reboot"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    
                    // Faking progress because unit is rebooting
                    this.listener.upgradeProgressSoFar(this.info, -200);
                    
                    try {
                        Thread.sleep(2000);
                    } catch (final InterruptedException ie) {
                        // Ignore
                    }
                    i++;
                }

                if (this.logger.isDebugEnabled()) {
                    this.logger.debug(this.info.getAddress().getHostString()+" reboot complete"); //$NON-NLS-1$
                }

                // Faking progress because unit has finished rebooting
                this.listener.upgradeProgressSoFar(this.info, -200);
                
                // Okay, the system rebooted and is back online
                success = this.uploader.isSuccess();
                
            } else {
                if (resultMessage == null) {
                    resultMessage = HttpUtils.getURLReturnCodeString(this.uploader.getURLReturnCode());
                }
                
                this.logger.error(NLS.tr("upgrades.badPatch", resultMessage)); //$NON-NLS-1$
                
                // otherwise, fall through to failure
                success = false;
            }
            
            // A failure is logged twice in the non-reboot branch: once as a bad patch and again
            // here with the HTTP return code.
            if(!success) {
                this.logger.error(NLS.tr("upgrades.sendFileFailed", HttpUtils.getURLReturnCodeString(this.uploader.getURLReturnCode()))); //$NON-NLS-1$
            }
            
        } catch (final MalformedURLException e) {
            this.logger.error(NLS.tr("upgrades.sendFileFailed", e.getMessage()), e); //$NON-NLS-1$
        }
        
        return success;
    }

    public void cleanup(boolean rcAll) {
        // nothing to cleanup in this stage
    }

    public void jobEvent(final JobEvent ev) {
        if (ev.isProgress()) {
            // The -200 values sent during the reboot and 99 on completion are passed through the
            // same progress call as real job progress.
            this.listener.upgradeProgressSoFar(this.info, ev.getProgress());
            
        } else if (ev.isDone()) {
            // The flag is set and notify called under the same lock the waiting thread holds, so
            // the completion cannot be missed between its check and its wait.
            this.listener.upgradeProgressSoFar(this.info, 99);
            
            synchronized(this) {
                this.isUploadComplete = true;
                
                // Notify the main thread that the file is uploaded and its ok to proceed.
                this.notify();
            }
        }
    }
}
