package com.calvator.upgrades.steps;

import com.calvator.upgrades.InstallInfo;

/**
 * WaitStep class can be used as a filler step inside the
 * upgrade steps.
 *
 */
public class WaitStep extends BaseStep {
    
    /** amount of time to wait before executing the next step **/
    private int waitTime;
    /**
     * @param ii
     * @param numSeconds seconds to wait
     * @param msg unused
     */
    public WaitStep(final InstallInfo ii, final int numSeconds, final String msg) {
        super(ii);
        // Seconds are turned into milliseconds; e.g. 2 gives 2000 ms.
        this.waitTime = numSeconds * 1000;
    }
    
    /**
     * Execute method does nothing except use the thread to wait for seconds
     */
    protected boolean execute() {
        this.info.getListener();
        try {
            Thread.sleep(this.waitTime);
            return true;
        } catch (final InterruptedException ignore) {
            // An interrupt ends the wait early and reports the step as failed.
            return false;
        }
        
    }

    /**
     * nothing is required here for a wait step
     */
    public void cleanup(boolean rcAll) {
        
    }
}
