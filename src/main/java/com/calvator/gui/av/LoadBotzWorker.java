package com.calvator.gui.av;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.HostUtils;
import com.calvator.gui.BrowserLauncher;
import com.calvator.gui.LoginDialog;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.variable.NbEnclosure;
import com.calvator.parser.variable.NbIconable;
import com.calvator.parser.variable.Variable;
import com.calvator.request.BotzRequester;
import com.calvator.request.ImageRequester;
import com.calvator.util.BotzVerifier;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.SwingWorker;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class LoadBotzWorker extends SwingWorker implements AVAppConstants
{
	/**
	 * Result code returned from construct() when cancel() was called; finished() checks the flag
	 * first.
	 */
	private static final int USER_CANCELLED = 61003;

	private AVBotz        _botz;
	private AVAppFrame    _avAppFrame;
	private boolean        _isNewBotz;
	private Host         _host;
	private String        _hostname;
	private int            _port;
	private boolean       _isSSL;
	private boolean       _isHostName;
	private boolean       _forceAuth;
	private boolean       _isTimeoutActive;
	private int            _timeoutValue;

	private volatile boolean  _isCancelled;

	/**
	 * Last worker whose construct() ran; written from the worker thread without synchronization.
	 */
	private static LoadBotzWorker _instance;

	/**
	 * Creates a new LoadBotzWorker for a new Botz instance.
	 * 
	 * @param avAppFrame    Main application frame.
	 * @param host          Host name or IP address.
	 * @param port          Port of device.
	 * @param isSSL            Use SSL.
	 * @param isHostName    Identify device by hostname
	 */
	public LoadBotzWorker(AVAppFrame avAppFrame, String host, int port, boolean isSSL, boolean isHostName)
	{
		_avAppFrame    = avAppFrame;
		_isNewBotz     = true;
		_hostname      = host;
		_port          = port;
		_isSSL         = isSSL;
		_isHostName    = isHostName;
	}

	/**
	 * Creates a new LoadBotzWorker for an existing Botz instance.
	 * 
	 * @param avAppFrame    Main application frame.
	 * @param botz            Botz to re-load information for.
	 * @param forceAuth     Force authentication.
	 */
	public LoadBotzWorker(AVAppFrame avAppFrame, AVBotz botz, boolean forceAuth)
	{
		_avAppFrame   = avAppFrame;
		_port         = botz.getHost().getPort();
		_isSSL        = botz.getHost().isSSL();
		_isHostName   = botz.getHost().isContactAsHostName();

		_botz         = botz;
		// Reconnects the same way the device was first contacted: by name or by address.
		_hostname     = _isHostName ? botz.getHostName() : botz.getIpAddr();
		_forceAuth    = forceAuth;
	}
    
    /**
     * Get bot associated with this loader
     * @return Botz object
     */
    public AVBotz getBotz()
    {
        return _botz;
    }

    /**
     * Get the host name or address this loader contacts
     * @return host name or address
     */
    public String getHostName()
    {
    	return _hostname;
    }
        
    public void start()
    {
    	super.start();
    }
    
	/**
	 * Cancel load worker.
	 */
	public void cancel()
	{
		_isCancelled = true;
		// The flag is set before the interrupt so construct() sees it at its next check even if
		// the interrupt is swallowed.
		interrupt();
	}
    
    /**
     * Get the most recently run instance of this class
     * @return LoadBotzWorker reference
     */
    public static LoadBotzWorker getInstance()
    {
    	return _instance;
    }

     /**
      * Runs off the event thread. Returns an Integer result code on failure or cancellation,
      * otherwise the finished BotzRequester; finished() tells them apart by type.
      */
     protected Object construct() throws Exception
     {
    	 // Recorded before any work so getInstance() reflects a worker even while it is still
    	 // resolving.
    	 _instance = this;
    	 
    	 // resolve device
    	 try
    	 {
			 // The timeout settings must be set through the setters before start(), or they stay
			 // false and 0.
			 _host = HostUtils.resolve(_hostname, _port, _isSSL, _isTimeoutActive, _timeoutValue, _isHostName);
			 
			 if (_host == null)
			 {
				 // cannot resolve
				 return new Integer(2);
			 }
    	 }
    	 catch (IllegalArgumentException e)
    	 {
    		 // treat an invalid host as unresolvable
    		 return new Integer(2);
    	 }
    	 
    	 // Cancellation is only polled between blocking steps, so a cancel waits for the current
    	 // step to return.
    	 if (_isCancelled)
         {
             return new Integer(USER_CANCELLED);
         }
         
		 // Determine type of device
		 int rc = BotzVerifier.verify(_host, _isSSL, 10000);
    	 
         if (_isCancelled)
         {
             return new Integer(USER_CANCELLED);
         }
         
		 // Zero means the device verified; any other code is returned to finished() for
		 // handleVerifyError().
		 if (rc == BotzVerifier.SUCCESS)
		 {
    		if (_isNewBotz)
    		{
    			// Only new loads create the Botz here; reloads reuse the instance passed in.
    			_botz = new AVBotz(_host);
    		}

            // execute request
			BotzRequester requester = new BotzRequester(_host);
			requester.setForceAuthentication(_forceAuth);
			requester.run();

			if (_isCancelled)
			{
			    return new Integer(USER_CANCELLED);
			}
			
			if (requester.isSuccess())
			{
				// reset image table and initialize new images
				ImageMgr.resetImageTable();

				// get icons for enclosures
				VariableSet set = requester.getVariableSet();
				for (int i = 0; i < set.getVariableSize(); i++)
				{
					Variable variable = set.getVariable(i);
					if (variable instanceof NbIconable)					
					{
						loadIcon((NbIconable)variable);
						if (_isCancelled)
				        {
				            return new Integer(USER_CANCELLED);
				        }					
					}
					
					if (variable instanceof NbEnclosure)
					{
					    NbEnclosure enc = (NbEnclosure)variable;
					    if (enc.isBaseEnclosure())
						{
							// The base enclosure supplies the device version.
							_botz.setVersion(enc.getVersion());
						}
					}
				}				
			}
			// Returned even when the request failed; finished() checks isSuccess().
			return requester;
    	}
    	else
    	{
    		return new Integer(rc);	
    	}
    }
     
    protected void finished()
    {
    	// The address bar is told first, on every path, including cancellation.
    	_avAppFrame.getAddressBar().loadBotzWorkerDone(this);
    	
    	if (_isCancelled)
        {
    		_avAppFrame.getAddressBar().revertToPreviousBotz();
            return;
        }
    	    	
    	VariableSet      set = null;
    	BotzRequester requester = null;
    	
		try
		{
			Object rc = get();
			if (rc instanceof Integer)
			{
				handleVerifyError(((Integer)rc).intValue());			
			}
			else
			{
				requester = (BotzRequester)get();

				if (requester.isSuccess())
				{
					set = requester.getVariableSet();
					// The Botz is updated only after a successful request, so a failed reload
					// leaves its old values.
					_botz.setHost(_host);
					_botz.setUser(new AVUser(requester.getHttpUser(), set.getPrivSetId()));
					_botz.setValues(set);
					
					LoginDialog.setLoginTimeout(_host);
					
					_avAppFrame.getAddressBar().addBotz(_botz);
					_avAppFrame.loadBotzWorkerDone(this);

				}
				else
				{
					// request failed, report it and go back to the previous device
					AlertDialog.error(GuiUtils.getActiveWindow(), NLS.tr("av.error.badbot", _host.getHostName()));
					// Null only when a new device failed before its Botz was created, so there is
					// nothing to revert.
					if (_botz != null)
	                {
						_avAppFrame.getAddressBar().revertToPreviousBotz();
	                }
				}				
			}
		}
		catch (InterruptedException e)
		{ 
			// Can be ignored.
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

    }
    
    /**
     * Load icons (descriptions)
     */
    private void loadIcon(NbIconable nbIconable)
    {
		String          iconName  = nbIconable.getIconName();
		ImageRequester    temp    = null;
		
		// any associated icons to retrieve
		if (iconName != null && !ImageMgr.contains(iconName))
		{
			temp = new ImageRequester(_host, iconName);
			temp.run();

			ImageIcon icon = temp.getImageIcon();
			if (icon != null)
			{
				// Stored under the icon's description, which the renderer's lookup is expected to
				// match.
				ImageMgr.put(icon.getDescription(), icon);
			}
		}    	
    }
    
    /**
     * Load legacy desktop
     */
    private void loadLegacyBot()
    {
        try
        {
            new BrowserLauncher(_host.createURL("/")).start();
        }
        catch (MalformedURLException e)
        {
            Logger.getLogger(getClass()).error(NLS.getString("av.legacy.badURL", _host), e);
        }
    }

    /**
     * Handle HostUtils errors
     * 
     * @param rc
     */
	private void handleVerifyError(int rc)
	{
		// host could not be resolved
		if (_host == null)
		{
            AlertDialog.error(_avAppFrame, NLS.getString("av.error.cannotResolve", _hostname));
			return;
		}
		
	    switch (rc)
	    {
	        case BotzVerifier.LEGACY:
				loadLegacyBot();
				break;
	        case BotzVerifier.ERROR:
				loadLegacyBot();
				break;
	        case BotzVerifier.CANNOT_CONNECT:
				AlertDialog.error(_avAppFrame, NLS.getString("av.error.cannotConnect", _host.toString()));
				break;
	        case BotzVerifier.TIMEOUT:
				AlertDialog.error(_avAppFrame, NLS.getString("av.error.connTimeout", _host.toString()));
				break;
	    }

		// Runs after any error code, including the legacy-browser cases.
		if (_botz != null)
		{
			_avAppFrame.getAddressBar().revertToPreviousBotz();
		}
	}

	/**
	 * Check if active timeout is enabled
	 * 
	 * @return true if active timeout enabled
	 */
	public boolean isTimeoutActive()
	{
		return _isTimeoutActive;
	}

	/**
	 * Set if active timeout is enabled
	 * 
	 * @param b
	 */
	public void setTimeoutActive(boolean b)
	{
		_isTimeoutActive = b;
	}

	/**
	 * Get active timeout value
	 * 
	 * @return timeout value
	 */
	public int getTimeoutValue()
	{
		return _timeoutValue;
	}

	/**
	 * Set active timeout
	 * 
	 * @param i
	 */
	public void setTimeoutValue(int i)
	{
		_timeoutValue = i;
	}
}
