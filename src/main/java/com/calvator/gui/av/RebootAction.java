package com.calvator.gui.av;

import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.EnclosureRequester;
import com.calvator.request.RebootRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

/**
 * An action that reboots the selected appliance and monitors its restart.
 */
class RebootAction extends NBAction {

	
	/**
	 * Not read or written anywhere in this class; the startup time travels in RebootUserObject
	 * instead.
	 */
	private long _startuptime;
	
    /**
     * Construct a new instance.
     */
    public RebootAction() {
        super(NLS.tr("av.menu.tools.reboot"));
    }


    /**
     * Reboots in two requests: first it reads the enclosure startup time, then it reboots, so the
     * monitor can tell when the appliance has come back.
     */
    public void actionPerformed(ActionEvent ev)
    {

        AVAppFrame frame = (AVAppFrame)getFrame(ev);
        AVBotz bot = frame.getSelectedBotz();

        // Make sure the user wants to do this.
        int rc = AlertDialog.ask(frame, NLS.tr("av.reboot.msg", bot), 
                                 NLS.tr("av.reboot.info"));
        // 1 is the confirm answer from AlertDialog.ask; any other answer cancels.
        if (rc == AlertDialog.YES_OPTION)
        {
            // we need to get a startup time so when we check we can
        	// monitor it properly
        	EnclosureRequester req = new 
        		EnclosureRequester(bot.getHost(),"nbBaseEnclosure");
        	RequestJob job = new RequestJob(req, getComponent(ev), this);  
        	job.setUserObject(new RebootUserObject(bot));
        	job.start();
        }
    }

    /**
     * Handle the enclosure reply, then issue the reboot request.
     */
    private void handleRequest(RequestJob job, final EnclosureRequester req)
    {
    	RebootUserObject userObj = (RebootUserObject)job.getUserObject();
    	
    	// if the startup time is available set it
    	if ( req.isSuccess() )
    	{
    		userObj.startTime = req.getEnclosure().getStartupTime();
    	}
    	
    	// This time is issue the reboot request
    	RebootRequester reboot = new RebootRequester(req.getHost());
        job = new RequestJob(reboot, job.getComponent(), this);
        job.setUserObject(userObj);
        job.start();
    }
    
    /**
     * Handle the reply of the Reboot Requester. 
     */
    private void handleRequest(RequestJob job, final RebootRequester req)
    {
        AVAppFrame frame = (AVAppFrame)GuiUtils.findParentFrame(job.getComponent());
        RebootUserObject userObj = (RebootUserObject)job.getUserObject();
        AVBotz bot = userObj.bot;
        
		BotzRebootMonitor monitor = new BotzRebootMonitor(frame, bot.getHost());
		// -1 means the startup time is unknown, so the monitor runs without a baseline.
		if ( userObj.startTime != -1 )
		{
			monitor.setCheckStartUpTime(userObj.startTime);
		}
		
		// we need to activate the thread that will monitor the reboot
		monitor.start();
    }    
    
    /**
     * Carries the target appliance and its pre-reboot startup time across the chained request
     * jobs.
     */
    private static class RebootUserObject
    {
    	public long startTime = -1;
    	public AVBotz bot;
    	
    	RebootUserObject(AVBotz bot)
    	{
    		this.bot = bot;
    	}
    }
}
