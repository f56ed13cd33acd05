/*
 * Builds the ordered step list for an upgrade: the upload step that sends two files over HTTP and
 * waits for the reboot, then five short pauses; the other three step lists are null.
 */
package com.calvator.upgrades.templates;

import com.calvator.upgrades.InstallInfo;
import com.calvator.upgrades.steps.SendRaptorBinary;
import com.calvator.upgrades.steps.WaitStep;

import java.util.Vector;

/**
 * Class gives a template to upgrade a botz that is v5.0.0 and above (5.x.x).
 */
public class Template500 implements TemplateInterface {
    
    public Vector upgradeSteps(final InstallInfo info) {
        final Vector retval = new Vector();
        retval.add(new SendRaptorBinary(info));
        
        // Each WaitStep sleeps 2 × 1000 = 2000 ms, so the five add about 10 seconds after the
        // upload.
        retval.add(new WaitStep(info, 2, "")); //$NON-NLS-1$
        retval.add(new WaitStep(info, 2, "")); //$NON-NLS-1$
        retval.add(new WaitStep(info, 2, "")); //$NON-NLS-1$
        retval.add(new WaitStep(info, 2, "")); //$NON-NLS-1$
        retval.add(new WaitStep(info, 2, "")); //$NON-NLS-1$
 
        return retval;
    }
    
    /**
     * Null, not an empty Vector, so callers must check before iterating.
     */
    public Vector installApplicationSteps(final InstallInfo info) {
        return null;
    }
    
    public Vector unInstallApplicationSteps(final InstallInfo info) {
        return null;
    }
    
    public Vector installFileSteps(final InstallInfo info) {
        return null;
    }
}
