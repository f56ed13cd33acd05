/*
 * Swing wizard with five pages shown in order: intro, scan, load, save and finished. showPage
 * starts the work for each page as it is entered. It scans on the scan page and loads the selected
 * device on the load page. On the save page it lets the device accept its edits and then saves,
 * and it records whether the device is a bot or ISXC model. Finish and cancel both run ExitWorker,
 * which tells the current page it is exiting. ExitWorker then passes the launch choice, device
 * kind, saved IP address and device to Main.exit.
 */
package com.calvator.icu;

import com.calvator.nls.NLS;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBWizardFrame;
import com.calvator.widgets.SwingWorker;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The Wizard for ICU.
 */
class ICUWizard extends NBWizardFrame {
	private Main				_main;
	private ArrayList			_ports;
	
	private ScanPage			_scanPage;
	private LoadNetworkPage		_loadNetPage;
	private SaveNetworkPage		_saveNetPage;
	private FinishedPage		_finishedPage;

	/**
	 * Stays true until a device is selected, so FinishedPage and exit assume the bot case by
	 * default.
	 */
	private boolean				_isBot = true;
	private boolean				_isISXC = false;
	
	public ICUWizard(Main main) {
		super(NLS.getString("icu"));
		_main = main;
		_ports = new ArrayList();
		
		_scanPage = new ScanPage(this);
		_loadNetPage = new LoadNetworkPage(this);
		_saveNetPage = new SaveNetworkPage();
		_finishedPage = new FinishedPage();
		
		setIconImage(ImageMgr.getImage("/com/calvator/icu/logo16x16.gif").getImage());

		addPage(new IntroPage(NLS.getString("icu.intro.text"), main.getVersion()));
		addPage(_scanPage);
		addPage(_loadNetPage);
		addPage(_saveNetPage);
		addPage(_finishedPage);

		// The save page offers neither cancel nor finish, and Next on the scan page starts
		// disabled.
		setCancelEnabled(_saveNetPage, false);
		setFinishEnabled(_saveNetPage, false);
		setFinishEnabled(_finishedPage, true);
		setNextEnabled(_scanPage, false);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent ev) {
				doLayout();
				repaint();
			}
		});
	}

	/**
	 * Caps the width at 800 and raises the height to at least 640; for example, 900 x 500 becomes
	 * 800 x 640.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (size.width > 800)
			size.width = 800;

		if (size.height < 640)
			size.height = 640;
		
		return size;
	}

	public void loadPreferences() {
		pack();
		centerInScreen();
	}

	/**
	 * Cancel takes the same exit path with wasCancelled true, so no app launch is requested.
	 */
	public void cancel() {
		finish(true);
	}

	public void finish(boolean wasCancelled) {
		ExitWorker exitWorker;
		
		exitWorker = new ExitWorker(this);
		if(_finishedPage.isLaunchAVChecked() && wasCancelled == false) {
			exitWorker.setLaunchApp(true);
		}
		exitWorker.start();
	}
	
	public void finish() {
		finish(false);
	}
	
	/**
	 * Going back from the load page closes the device, ending the console session load left open.
	 */
	public void back() {
		if (getSelectedPage() == _loadNetPage) {
			_scanPage.getSelectedDevice().close();
		}
		
		super.back();
	}

	protected void showPage(JComponent page) {
		boolean errors = false;
		
		// Read before switching, so the outgoing page gets willBecomeInvisible.
		Page current = (Page)getSelectedPage();
		if (page == _scanPage) {
			_scanPage.scan();

		} else if (page == _loadNetPage) {
			Device device = _scanPage.getSelectedDevice();
			_loadNetPage.start(device);
			setIsBot(device instanceof DeviceBot13 || device instanceof DeviceBot20 
                || device instanceof DeviceBot30);
			setIsISXC(device instanceof DeviceIsxc30);
			
		} else if (page == _saveNetPage) {
			// Skips a second save when the save page is entered while the finished page is
			// showing.
			if (!_finishedPage.isShowing()) {
				Device device = _scanPage.getSelectedDevice();
				
				// If the device rejects its edits, errors stays true and the page does not change.
				if (device.doneEditing()) {
					_saveNetPage.start(device);
					setIsBot(device instanceof DeviceBot13 || device instanceof DeviceBot20 
                        || device instanceof DeviceBot30);
					setIsISXC(device instanceof DeviceIsxc30);
				} else
					errors = true;
			}
		}

		if (!errors) {
			current.willBecomeInvisible();
			Page newPage = (Page)page;
			newPage.willBecomeVisible();
			super.showPage(page);
		}
	}

	/*-----------------------------------------------------------------------*\
	    INNER-CLASS
	\*-----------------------------------------------------------------------*/
	private class ExitWorker extends SwingWorker {
		private boolean	_launchApp;
		
		public ExitWorker(ICUWizard wizard) {
			super(wizard);
		}

		public void setLaunchApp(boolean b) {
			_launchApp = b;
		}
		
		/**
		 * Gives the current page its exiting call before the application exits.
		 */
		protected Object construct() throws Exception {
			Page	current;

			current = (Page)getSelectedPage();
			current.exiting();
			
			return null;
		}

		protected void finished() {
			try {
				get();
				// Exit runs after a normal result and also after an InvocationTargetException;
				// only an interrupt skips it.
				_main.exit(_launchApp, _isBot, _saveNetPage.getIpAddress(), _scanPage.getSelectedDevice());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				_main.exit(_launchApp, _isBot, _saveNetPage.getIpAddress(), _scanPage.getSelectedDevice());
			}
		}
	}

	/*-----------------------------------------------------------------------*\
	    PUBLIC METHODS
	\*-----------------------------------------------------------------------*/
	public void setIsBot(boolean b) {
	    _isBot = b;
	}
	
	public void setIsISXC(boolean b) {
	    _isISXC = b;
	}

	public boolean isBot() {
	    return _isBot;
	}
	
	public boolean isISXC() {
	    return _isISXC;
	}
}
