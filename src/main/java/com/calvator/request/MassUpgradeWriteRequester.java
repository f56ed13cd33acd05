/*
 * Upgrades one host's software as part of a mass-configuration job. run() finds the device model,
 * then looks up its releases and the latest raptor version in the local update directory. It then
 * queues a file-upload job to the upgrade CGI with the release directory, the image files and the
 * credentials. isSuccess() reports whether that job was queued, not how the upgrade ended.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.model.devices.BotAuthentication;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbSoftUpgradeCls;
import com.calvator.upgrades.BadConnectionException;
import com.calvator.upgrades.RaptorVersion;
import com.calvator.upgrades.Release;
import com.calvator.upgrades.UpgradeSystem;
import com.calvator.util.Pair;
import com.calvator.xfer.settings.MassConfigDataContainer;

import java.util.Vector;

import org.apache.log4j.Logger;

public class MassUpgradeWriteRequester extends MassConfigWriteRequester {
    
    protected boolean isSuccess;
    protected boolean waitingForResults;
    protected String currentVersion;
    
    protected transient MassConfigDataContainer myData;
    
    protected BotAuthentication botAuth;
    
    public MassUpgradeWriteRequester(Host host) {
	super(host);
    }
    
    public MassConfigWriteRequester cloneRequester(Host host) {
        return new MassUpgradeWriteRequester(host);
    }
    
    public void run() {
        UpgradeSystem upgrade = UpgradeSystem.getInstance();
        Host host = getHost();
        RequestTransport transport = getBotServiceRequestTransport();
        AboutRequester req = new AboutRequester(host);
        req.run();
        String model = null;
        // The architecture id from the software-upgrade variable is preferred. The transport is
        // asked only when the about query fails or does not return that variable.
        if (req.isSuccess()) {
            NbSoftUpgradeCls su = req.getVariable(NbSoftUpgradeCls.class);
            if (su != null) {
                model = su.getArchitectureId();
            }
        }
        
        if (model == null) {
            model = transport.getBotModel(this);
        }
        
	if (model != null) {
	    Vector releases = null;
	    // A lookup failure is logged and marks failure, but run() still goes on, with no default
	    // release.
	    try {
		releases = UpgradeSystem.getKnownReleasesForThisModel("file:///data/swupdates", model);
	    } catch (BadConnectionException bce) {
		Logger.getLogger(getClass()).error(NLS.getString("massconfig.upgrade.failed", host.getHostString(), bce.getMessage()), bce);
		isSuccess = false;
	    }
            
            Release defaultRelease = null;
            try {
                if (releases != null && releases.size() > 0) {
                    // The first known release is passed as the default when choosing the latest
                    // raptor version; an empty or missing list passes null.
                    defaultRelease = (Release)releases.elementAt(0);
                }
                RaptorVersion raptor = upgrade.getLatestRaptor("file:///data/swupdates", false, defaultRelease);
                
                // When no raptor version is found, no job is queued and the flag keeps its earlier
                // value.
                if (raptor != null) {
                    Release rel = upgrade.getReleaseForVersion(raptor, "file:///data/swupdates", model);
                    
                    // Only the first part of each argument is filled: the release directory under
                    // /data/swupdates, the root and boot image files, then the user and the
                    // password. The authentication must therefore be set before run(); without it,
                    // the catch below logs the error and records failure.
                    Pair [] args = { 
                        new Pair("/data/swupdates/" + rel.getSubDir(), null),
                        new Pair(raptor.getRootImgFile(), null),
                        new Pair(raptor.getBootImgFile(), null),
                        new Pair(botAuth.getUser(), null),
                        new Pair(botAuth.getPassword(), null)
                    };
                    
                    _result = transport.addFileUploadBotJob(host.getBotId(), "/cgi-bin/nbUpgradeCGI", args, getRequestKey(), getClass().getName(), getRequestGroup());
                    isSuccess = true;
                    
                    setURLReturnCode(_result.getURLReturnCode());
                }
            } catch (Exception e) {
                
                Logger.getLogger(getClass()).error(NLS.getString("massconfig.upgrade.failed", host.getHostString(), e.getMessage()), e);
                isSuccess = false;
            }
	} else {
	    Logger.getLogger(getClass()).error(NLS.getString("massconfig.upgrade.failed", "Error querying device model."));
	    isSuccess = false;
	}
    }
   
    private void waitTilReady() {
        while(!waitingForResults) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {                
            }
        }
    }
    
    public boolean isSuccess() {
        return isSuccess;
    }
    
    public String getCurrentVersion() {
	return currentVersion;
    }
    
    public void setCurrentVersion(String version) {
	currentVersion = version;   
    }

    /**
     * Only a String is accepted, and it becomes the current version. Any other data is ignored,
     * and the inherited slot is never set.
     */
    public void setExtraneousData(Object data) {
	if (data instanceof String)
	    currentVersion = (String)data;
    }
    
    public void setBotAuthentication(BotAuthentication auth) {
        this.botAuth = auth;
    }
}
