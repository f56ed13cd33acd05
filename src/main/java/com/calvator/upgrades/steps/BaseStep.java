package com.calvator.upgrades.steps;

import com.calvator.nls.NLS;
import com.calvator.upgrades.InstallInfo;
import com.calvator.upgrades.UpgradeListener;

import org.apache.log4j.Logger;

/**
 * Defines an abstract class that provides
 * all the methods of an upgrade step
 */
public abstract class BaseStep {
    /**
     * The transport constants are plain shorts, so any short value can be stored in transport;
     * only these three are named.
     */
    public static final short FTP_TRANSPORT  = 0;
    public static final short HTTP_TRANSPORT = 1;
    public static final short NO_TRANSPORT   = 2;
    
    /** Write the code to be executed step */
    protected abstract boolean execute();
    
    /** if needed define cleanup logic for the step */
    public abstract void cleanup(boolean rcAll);
    
    /** the upgrade information that would be required to perform
     * the steps of the upgrade
     */
    protected InstallInfo info;
    
    /** the protocol to be used */
    protected short transport;
    
    /** Stores the name of the upgrade step */
    protected String stepName;
    
    
    /** Used to keep track of error messages */
    protected String errorString;

    public BaseStep(final InstallInfo ii) {
        this(ii, FTP_TRANSPORT);
    }
    
    public BaseStep(final InstallInfo ii, final short proto) {
        super();
        this.info = ii;
        this.transport = proto;
        // The step name is the class name with the package removed, but the leading dot is kept,
        // e.g. ".WaitStep".
        this.stepName = getClass().getName();
        final int index = this.stepName.lastIndexOf('.');
        if (index != -1) {
            this.stepName = this.stepName.substring(index);
        }
    }
    
    /**
     * pre-requisite check, does nothing currently.
     * @return true if check passed, false if check failed
     */
    public boolean runPreCheck() {
        return true;
    }
    
    /**
     * Executes the Upgrade Step.
     */
    public boolean executeStep() {
        // Any Throwable from execute, including errors, is logged with the accumulated error text
        // and turned into a false result, so one step never throws out of the sequence.
        try {
            return execute();
        } catch (final Throwable e) {
            this.info.getLogger().warn(NLS.getString("upgrades.stepFailed", this.stepName, this.errorString), e); //$NON-NLS-1$
            return false;
        }
    }
    
    /**
     * get the name of the step
     * @return name of the Step
     */ 
    public String getName() {
        return this.stepName;
    }

    /**
     * @return the info
     */
    public InstallInfo getInfo() {
    	return this.info;
    }

    /**
     * @return the transport
     */
    public short getTransport() {
    	return this.transport;
    }

    /**
     * @return the ip address with the port removed
     */
    public String getStrippedIpAddress() 
    {
        String ip = info.getAddress().getIpAddress().toString();
        
        int index = ip.indexOf(':');

        if(index > 0)
        {
            ip = ip.substring(0, index);
        }

        return ip;
    }
    
    /**
     * @return the active upgrade listener
     */
    public UpgradeListener getListener() {
        return this.info.getListener();
    }
    
    /**
     * @return active logger 
     */ 
    public Logger getLog() {
        return this.info.getLogger();
    }
    
    /**
     * Sets the overall error message. 
     * @param message to be set as error message
     */    
    protected void setErrorMessage(final String message) {
        // Messages accumulate rather than replace, separated by newlines, so the first call sets
        // the text and later calls append to it.
        if (this.errorString == null) {
            this.errorString = message;
        } else {
            this.errorString = this.errorString + '\n' + message;
        }
    }
}
