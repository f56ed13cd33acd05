/*
 * Prompts for a user name and password for an HTTP host, and supplies the application's HTTP
 * credentials provider. The provider fills the dialog from stored credentials, shows it modally on
 * the event thread and saves what the user accepts. In the viewer application it then starts a
 * one-shot idle timer if the selected host has a timeout. Static state shared by all instances
 * links these steps: when the timer fires, expireLogin drops the host's stored credentials and
 * sets a flag that makes the next dialog open with an empty password, and extendLogin restarts the
 * countdown.
 */
package com.calvator.gui;

import com.apc.isxc.util.Host;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.AVAppFrame;
import com.calvator.gui.av.AVBotz;
import com.calvator.gui.av.LoadBotzWorker;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpCredentialsProvider;
import com.calvator.nls.NLS;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.FrameManager;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.PasswordAuthentication;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class LoginDialog extends NBDialog {
	private static Logger log = Logger.getLogger(LoginDialog.class);
	/**
	 * True while one caller owns the prompt; other callers off the event thread wait on the
	 * provider object until the owner resets it.
	 */
	private static AtomicBoolean exist = new AtomicBoolean(false);
	/**
	 * One-shot idle timer, replaced by each setLoginTimeout call; null until a host with an active
	 * timeout has logged in.
	 */
	private static Timer _timer;
	private static ActionListener _listener;
	/**
	 * Set by expireLogin; the next dialog built after the timer has stopped clears it and blanks
	 * the filled-in password.
	 */
	private static boolean _timedout = false;
	protected FormPanel fieldPanel;
	private NBTextField userField;
	private NBPasswordField passField;
	private JCheckBox storeCb;
	private String hostName, realm;
	private boolean showSavePassword = true;
	
	/**
	 * Only one login prompt is shown at a time, apart from one the event thread asks for itself;
	 * other threads asking for credentials block until it closes and then return the credentials
	 * that prompt produced.
	 */
	private static final HttpCredentialsProvider HTTP_CREDENTIALS_PROVIDER = new HttpCredentialsProvider() {
	    // Result of the most recently finished prompt, shared by every caller; waiting callers
	    // return it, and it is null if that prompt was cancelled.
	    private PasswordAuthentication passAuth = null;
		public PasswordAuthentication getCredentials(String realm, String host, int port, boolean isSSL) {
			String user = "", password = "";
			// Stored credentials for the host fill in the fields; with none stored, both fields
			// start empty.
			PasswordAuthentication pa = Http.loadAuthentication(host);
			if (pa != null) {
				user = pa.getUserName();
				password = new String(pa.getPassword());
			}
			// The first caller flips the flag and owns the prompt; callers arriving while it is
			// set take the waiting branch, except the event thread, which the prompt needs and so
			// shows a prompt of its own.
			boolean owner = exist.compareAndSet(false, true);
			if (owner || SwingUtilities.isEventDispatchThread()) {
    				final LoginDialog dialog = new LoginDialog(realm, host, isSSL, user, password);
    				Runnable runnable = new Runnable() {
    					public void run() {
    						dialog.setVisible(true);
    					}
    				};
    				if (SwingUtilities.isEventDispatchThread())
    					runnable.run();
    				else {
    					try { // wait for LoginDialog to finish prompt user to select Ok or cancel
    						// The dialog is modal, so invokeAndWait returns only after it closes;
    						// if it throws, the error is logged and the result is read from the
    						// dialog as it stands, which is null unless OK was pressed.
    						SwingUtilities.invokeAndWait(runnable);
    					} catch (Exception e) {
    						log.error(e);
    					}
    				}
    				// getAuthentication yields null on cancel and, in that case, also cancels any
    				// running botz load.
    				passAuth = dialog.getAuthentication();
    				if (passAuth != null) {
    					// Accepted credentials are stored for the host, together with whether the
    					// save-password box was ticked.
    					Http.saveAuthentication(dialog.getHost(),
                            passAuth.getUserName(), passAuth.getPassword(), dialog.isPasswordSaved());
    					// the console shares this prompt; only the viewer has an idle login timer
    					AVApp app = NBApp.getInstance() instanceof AVApp ? (AVApp)NBApp.getInstance() : null;
    					if(app != null) {
    						AVAppFrame frame = app.getAppFrame();
    						if(frame != null) {
    							AVBotz botz =  frame.getSelectedBotz();
    							if(botz != null) {
    								Host h = botz.getHost();
    								// Each new login to a host with an active timeout replaces any
    								// idle timer already running.
    								if(h.isTimeoutActive()) {
    									setLoginTimeout(h);
    								}
    							}
    						}
    					}
    				}
    				
    				synchronized (HTTP_CREDENTIALS_PROVIDER) {
    					//wake the threads waiting for this prompt to finish
    					HTTP_CREDENTIALS_PROVIDER.notifyAll();
    					
    					//allow the next request to show a prompt again
    					if (owner) {
    						exist.set(false);
    					}
    				}
			} else {
                //another thread is showing the prompt; wait for it to finish
			    synchronized(HTTP_CREDENTIALS_PROVIDER) {
                    try {
                        // If the owner finished before this thread got the lock, the flag is
                        // already clear and the thread returns the owner's result at once instead
                        // of waiting for a notify that has already happened.
                        if(exist.get()){
                            HTTP_CREDENTIALS_PROVIDER.wait();
                        }
                    } catch (InterruptedException e) {
                        log.error(e);
                    }
			    }
			}
			return passAuth;
		}};

  public static final HttpCredentialsProvider getHttpCredentialsProvider()
  {
    return HTTP_CREDENTIALS_PROVIDER;
  }
    
	public LoginDialog(String realm, String host, boolean isSSL, String user, String pass) {
		// Modal dialog placed over whichever frame has focus.
		super(FrameManager.getFocusedFrame(), NLS.tr("loginDialog.title"), true, 10);
		// Set before initFieldPanel runs, so the subclass prompt hides the save box.
		if(this instanceof TargetedLoginDialog) {
			showSavePassword = false;
		}
		// The save box starts ticked only when a non-empty user name was passed in, such as one
		// loaded from storage.
		boolean state = (user != null && user.length() > 0);
		hostName = host;
		this.realm = realm;
		// Both fields accept at most 32 characters and are 15 columns wide.
		userField = new NBTextField(new LengthLimitDocument(32), user, 15);
		// After an idle expiry (timer stopped and flag set), the filled-in password is dropped
		// once so the user must retype it; clearing the flag limits this to one dialog.
		if(_timer != null && !_timer.isRunning() && _timedout) {
			_timedout = false;
			pass = "";
		}
		passField = new NBPasswordField(new LengthLimitDocument(32), pass, 15);
		storeCb = new JCheckBox(NLS.tr("loginDialog.savePass"), state);
		
		Box left = Box.createVerticalBox();
		left.add(new JLabel(ImageMgr.getImage("/com/calvator/gui/images/lockscreen.png")));
		left.add(new JLabel(isSSL?NLS.tr("loginDialog.ssl"):""));
		fieldPanel = new FormPanel();
		fieldPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		initFieldPanel(hostName);

		getContentPane().add(left, BorderLayout.WEST);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		pack();
		centerInFrame();
		// OK is enabled only while both fields are non-empty; DocumentHandler repeats this check
		// on every edit.
		setOkEnabled(userField.getText().length() > 0 &&
			passField.getPassword().length > 0);

		setFocus(userField);
		DocumentHandler docHandler = new DocumentHandler();
		userField.getDocument().addDocumentListener(docHandler);
		passField.getDocument().addDocumentListener(docHandler);
		FocusHandler focusHandler = new FocusHandler();
		userField.addFocusListener(focusHandler);
		passField.addFocusListener(focusHandler);
	}

	/** Called by the constructor when the field panel is being built; this method
		adds the default fields to the field panel and can be overridden by
		subclasses that wish to alter the appearance of the fields. */
	protected void initFieldPanel(String host) {
		if (host != null) {
			fieldPanel.addRow(NLS.tr("loginDialog.site"), new JLabel(host), true);
		}
		// The proxy row shows the HTTP proxy if its host is set, otherwise the SOCKS proxy, and is
		// left out when both host strings are empty.
		if(Http.isProxied(host)) {
		    String proxy = Http.getProxyHost();
		    int port = Http.getProxyPort();
			if(proxy.length() < 1) {
				proxy = Http.getSocksHost();
				port = Http.getSocksPort();
			}
			if(proxy.length() > 0) {
				fieldPanel.addRow(NLS.tr("loginDialog.proxy"), new JLabel(proxy + ":" + port), true);
			}
		}
		if(realm != null && realm.length() > 0) {
			fieldPanel.addRow(NLS.tr("loginDialog.realm"), new JLabel(realm), true);
		}
		fieldPanel.addRow(Box.createVerticalStrut(10), true);
		fieldPanel.addRow(NLS.tr("loginDialog.user"), userField, true);
		fieldPanel.addRow(NLS.tr("loginDialog.password"), passField, true);
		if(showSavePassword) {
			fieldPanel.addRow(storeCb, true);
		} else {
			// With the box hidden it is forced off, so isPasswordSaved reports false.
			storeCb.setSelected(false);
		}
	}

  protected void setFocus(JComponent field)
  {
    if (field == null)
      field = userField;
    final JComponent target = field;
    // Focus is requested on every activation, so returning to the dialog puts the cursor back in
    // the chosen field.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowActivated(WindowEvent ev) {
        target.requestFocus();
      }
    });
  }
    
  public PasswordAuthentication getAuthentication()
  {
    if (isOk())
      return new PasswordAuthentication(userField.getText(), passField.getPassword());
    // A cancelled prompt cancels the running LoadBotzWorker, if there is one, before returning
    // null.
    LoadBotzWorker lbw = LoadBotzWorker.getInstance();
    if(lbw != null) {
    	lbw.cancel();
    }
    return null;
  }

  public String getHost() 
  {
    return hostName;
  }

  public String getRealm() 
  {
    if(realm == null) {
    	return "";
    }
    return realm;
  }
  
  /**
   * Runs from the idle timer; it affects only the selected botz's host, and only while that host's
   * timeout is active.
   */
  public static void expireLogin() {
	  AVApp app = (AVApp)NBApp.getInstance();
	  if(app != null) {
		  AVAppFrame frame = app.getAppFrame();
		  if(frame != null) {
			  AVBotz botz = frame.getSelectedBotz();
			  if(botz != null && botz.getHost().isTimeoutActive()) {
				  Http.removeAuthentication(botz.getHost().getHostString(), botz.getHost().getPort());
				  _timedout = true;
			  }
		  }
	  }
  }
  
  /**
   * Restarts the idle countdown at its full delay; does nothing before any timeout has been set.
   */
  public static void extendLogin() {
	  if (_timer != null) {
		  _timer.restart();
	  }
  }
  
  public static void setLoginTimeout(Host host) {
	  if(_timer != null) {
		  _timer.stop();
	  }
	  _listener = new ActionListener() {
		  public void actionPerformed(ActionEvent arg0) {
			  expireLogin();
			  if(_timer != null) {
				  _timer.stop();
			  }
		  }
	  };
	  // The new timer fires once after the host's timeout value in milliseconds. The listener
	  // stops it, so the constructor's expiry check sees it as not running.
	  _timer = new Timer(host.getTimeoutValue(), _listener);
	  _timer.setRepeats(false);
	  _timer.start();
  }
  
  public boolean isPasswordSaved(){
	  return storeCb.isSelected();
  }
  
  protected void setHost(String h) {
	  hostName = h;
  }
  
  private class DocumentHandler implements DocumentListener {
    public void insertUpdate(DocumentEvent ev) {
      setOkEnabledState();
    }

    public void removeUpdate(DocumentEvent ev) {
      setOkEnabledState();
    }
  
    public void changedUpdate(DocumentEvent ev) {
      setOkEnabledState();
    }
    
	/** Do sanity check on OK button enabled state after any
		changes made to the contents of any of the text fields. */
    private void setOkEnabledState() {
		setOkEnabled(userField.getText().length() > 0 &&
			 passField.getPassword().length > 0);
	}
  }
      
  /**
   * Selects the whole text on focus, so typing replaces the filled-in value.
   */
  private static class FocusHandler extends FocusAdapter { 
    public void focusGained(FocusEvent ev) {
      JTextComponent comp = (JTextComponent) ev.getSource();
      comp.selectAll();
    }
  }
  
}
