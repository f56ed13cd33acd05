/*
 * Backs up a device's configuration to a file, with an optional password, either on its own or as
 * a mass-configuration panel. In direct use, start records the host and shows the dialog; ok
 * validates the inputs and requests /backup.cfg over HTTP. The inner HttpHandler then writes the
 * response to the chosen file and closes the dialog on success. After setIsMassConfig the file
 * controls are hidden, ok skips the filename check and defers to the base ok, and the
 * MassConfigPanel methods supply the backup requesters. EventInitializer wires the browse button
 * to its handler method by name.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.av.AVBotz;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpListener;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.plugins.nbc.massconfig.MassConfigDialog;
import com.calvator.request.BotzBackupRequester;
import com.calvator.request.BotzBackupWriteRequester;
import com.calvator.request.MassConfigSetRequester;
import com.calvator.request.MassConfigWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBPasswordField;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.ProgressDialog;
import com.calvator.xfer.settings.MassConfigDataContainer;
import com.zookitec.event.EventInitializer;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfigBackupDialog extends ConfigDialog implements MassConfigPanel
{
	/**
	 * The single column heading returned for every tab by getColumnNamesForTab.
	 */
	private static final String[] columnNames = {
		NLS.getString("massconfig.backup.lastBackupDate"),
	};

	private static final String title = NLS.getString("config.backup.title");
	private Host _host;

	private NBTextField  _file;
	private JLabel _fileLabel;
	private FileBrowseButton _browseButton;
	private NBPasswordField _password;
	private NBPasswordField _confirm;
	/**
	 * Set only by setIsMassConfig; it decides whether ok downloads the file itself or hands over
	 * to the base dialog's ok.
	 */
	private boolean massConfigMode = false;
	
	public ConfigBackupDialog(Frame owner)
	{
		super(owner, title, 14);

		_file          = new NBTextField(20);
		_fileLabel     = new JLabel(NLS.getString("config.backup.file"));
		_password      = new NBPasswordField(16);
		_confirm       = new NBPasswordField(16);
		_browseButton  = new FileBrowseButton(false);

		FormPanel pane = new FormPanel();
		pane.addRow(createHelpLabel(NLS.getString("config.backup.help"), "backup"), true);
		pane.addRow("", Box.createVerticalStrut(10));
		pane.addRow(_fileLabel, _file, true);
		pane.addRow("", _browseButton);
		pane.addRow(NLS.getString("config.backup.password"), _password);
		pane.addRow(NLS.getString("config.backup.confirm"), _confirm);

		setContentPane(pane);

		// Register our event handler methods.
		EventInitializer.addEventListeners(this);
	}

	@Override
    public void start(AVBotz botz)
	{
		// The host is stored before showing because ok builds the backup URL from it.
		_host      = botz.getHost();
		
		// pack runs before centerInFrame so the dialog is centred at its final size; the showing
		// itself is deferred by ConfigDialog.setVisible.
		pack();
		centerInFrame();
		setVisible(true);
	}

	@Override
    public void ok()
	{
		// make sure the user supplied a filename
		if(!massConfigMode && _file.getText().length() == 0)
		{
			AlertDialog.error(this, NLS.getString("config.backup.error.noFile"));
		}
		else if(!Arrays.equals(_password.getPassword(), _confirm.getPassword()))
		{
			AlertDialog.error(this, NLS.getString("config.backup.error.noMatch"));
		}
		else
		{
			File file = new File(_file.getText().trim());
			if(file.exists())
			{
				int rc = AlertDialog.save(this,
						NLS.getString("alertDialog.save.fileExists"),
						NLS.getString("alertDialog.save.fileAnyway"));
				if(rc == AlertDialog.CANCEL_OPTION)
					return;
			}
			
			if(!massConfigMode)
			{
				try
				{
					URL url = _host.createURL("/backup.cfg");
					HttpHints hints = new HttpHints(url);
					char passwd[] = _password.getPassword();
					hints.setListener(new HttpHandler());
					hints.setMode((short) 1);
					// An empty password adds no pwd parameter, so the request carries none.
					if(passwd.length > 0)
					{
						hints.addParameter("pwd", new String(passwd));
					}
					// The dialog stays open here; HttpHandler closes it once the response has been
					// written.
					Http.execute(hints);
				}
				catch(MalformedURLException e)
				{
					error(NLS.getString("config.backup.error.badURL"), e);
				}
			}
			else
			{
				// In mass-config mode no download happens here.
				super.ok();
			}
		}
	}

	// Invoked through EventInitializer, which finds it by name.
	private void _browseButton_fileBrowseButtonEvent(FileBrowseButton.Event ev)
	{
		_file.setText(ev.getFile().getAbsolutePath());
	}


	/**
	 * This HTTP handler writes the downloaded file to the disk, and pops up
	 * a message that tells the user where the file was downloaded.
	 */
	private class HttpHandler implements HttpListener, NBDialog.Listener
	{
		private ProgressDialog _progress;
		/**
		 * The thread that ran httpComplete, kept so a cancel from the progress dialog can
		 * interrupt the copy.
		 */
		private Thread _thread;

		public HttpHandler()
		{
			_progress = new ProgressDialog(ConfigBackupDialog.this);
			_progress.addNBDialogListener(this);
			_progress.setMessage(NLS.getString("config.backup.progress"));
			// The busy state set here is cleared in httpComplete's finally block or on cancel.
			setBusy(true);
		}

		@Override
        public void httpComplete(HttpResult result)
		{
			_thread = Thread.currentThread();

			byte[] buf;
			int num = 0;
			File backup_file;
			InputStream in = null;
			BufferedOutputStream out = null;

			try
			{
				// Only a successful result reaches the confirmation message and the closing of the
				// dialog; a failed result or an IO error leaves it open for another try, and the
				// base ok is called instead of ok so validation and the download do not run again.
				if(result.isSuccess())
				{
					// The response is copied in 8192-byte chunks until read returns -1,
					// overwriting the file named in the text field.
					buf = new byte[8192];
					backup_file = new File(_file.getText());
	
					in  = result.getInputStream();
					out = new BufferedOutputStream(new FileOutputStream(backup_file));
	
					while((num = in.read(buf)) != -1)
					{
						out.write(buf, 0, num);
					}
					out.flush();
	
					JOptionPane.showMessageDialog(ConfigBackupDialog.this,
							NLS.getString("config.backup.complete", backup_file.getAbsolutePath()));
	
					// If everything is okay, call NBDialog.ok() to hide the dialog.
					ConfigBackupDialog.super.ok();
				}
				else
				{
					AlertDialog.error(ConfigBackupDialog.this, NLS.getString("config.backup.error.badURLResult"));
				}
			}
			catch(FileNotFoundException e)
			{
				error(NLS.getString("config.backup.error.badFile", _file.getText()), e);
			}
			catch(IOException e)
			{
				error(NLS.getString("config.backup.error.ioError", _file.getText()), e);
			}
			finally
			{
				try
				{
					if(out != null)
						out.close();
				}
				catch(IOException e)
				{
				}
				// Runs on every path, so the busy state set in the constructor is cleared whether
				// the copy succeeds or fails.
				setBusy(false);
			}
		}
	
		@Override
        public void nbDialogEvent(NBDialog.Event ev)
        {
        	// Any progress-dialog event other than OK is treated as a cancel.
        	if(!_progress.isOk())
			{
				// If the event arrives before httpComplete has started, _thread is still null and
				// there is nothing to interrupt.
				if(_thread != null)
					_thread.interrupt();
				setBusy(false);
			}
        }
	}
	
	public boolean canBeSetToServer(int tab)
	{
		return false;
	}

	public void clearData()
	{
		_password.setText("");
		_confirm.setText("");
	}

	public String getDialogTitle()
	{
		return title;
	}

	@SuppressWarnings("rawtypes")
	public MassConfigSetRequester getGetRequester(Host host, Object attr, int tab)
	{
		return new BotzBackupRequester(host);
	}

	@SuppressWarnings("rawtypes")
	public Class getSetRequester(int tab)
	{
		return BotzBackupWriteRequester.class;
	}

	public MassConfigWriteRequester getWriteRequester(int tab, MassConfigDataContainer data)
	{
		BotzBackupWriteRequester requester = new BotzBackupWriteRequester(data.getHost());
		// The password is read when the write requester is built, so it must be entered by then.
		requester.setPassword(new String(_password.getPassword()));
		return requester;
	}

	public void requestFinished(Requester requester, Throwable exception, boolean setVisible)
	{
	}

	/**
	 * Hiding the file controls matches ok, which skips the filename check in this mode.
	 */
	public void setIsMassConfig()
	{
		massConfigMode = true;
		_file.setVisible(false);
		_fileLabel.setVisible(false);
		_browseButton.setVisible(false);
	}

	public void setPanelEnabled(boolean enabled)
	{
	}

	public void setToServer(Host[] server, int httpPort, int httpsPort)
	{
	}

	public boolean supportsMassConfig()
	{
		return true;
	}

	public boolean willBecomeInvisible()
	{
		return true;
	}

	public void setSampleHost(Host bot)
	{
		// noop
	}

	public void setNumTargets(int count)
	{
		// noop
	}

	public int getNumPanels()
	{
		return 1;
	}

	public JPanel getPanelForTab(int tab)
	{
		return (JPanel) getContentPane();
	}

	public void setupPanels(Collection<Device> selectedDevices, MassConfigDialog parent)
	{
		// Setup is reported complete at once with the parent's selection of devices, since this
		// panel loads nothing first.
		parent.panelSetupComplete(parent.getSelectedDevices(this, selectedDevices, true, false), true);
	}

	public ArrayList getTabTitles() 
	{
		// An empty list, so no tab titles, though getNumPanels reports one panel.
		return new ArrayList(1);
	}

	public boolean canAdd()
	{
		return false;
	}

	public boolean canTest()
	{
		return false;
	}

	public boolean canDelete()
	{
		return false;
	}

	public MassConfigDataContainer[] addAction(int tab, Host[] servers, int httpPort, int httpsPort)
	{	
		return null;
	}

	public boolean deleteAction(int tab, Object target)
	{
		return false;
	}

	public void testAction(int tab, Object target)
	{
		/* no action */
	}

	public String[] getColumnNamesForTab(int tab)
	{
		return columnNames;
	}

	/**
	 * Stricter than ok: an empty password is refused here before the confirmation is compared.
	 */
	@Override
	public boolean isPanelOk()
	{
		boolean result = true;
		
		char[] pass = _password.getPassword();
		
		if(pass == null || pass.length == 0)
		{
			AlertDialog.error(this, NLS.getString("config.backup.error.mustSupplyPass"));
			result = false;
		}
		else if(!Arrays.equals(_password.getPassword(), _confirm.getPassword()))
		{
			AlertDialog.error(this, NLS.getString("config.backup.error.noMatch"));
			result = false;
		}
		
		return result;
	}

	public void setMassConfigDialog(MassConfigDialog dialog)
	{
		// noop
	}

	public boolean tabSupportsMassConfig(int tab)
	{
		return supportsMassConfig();
	}

	public boolean supportsServerBot()
	{
		return false;
	}

	public void setPostOnlyMode(boolean postOnly)
	{
		// no-op
	}

	public String getPanelKey() 
	{
		return "nbc.config.backup";
	}

	@Override
	public synchronized void dispose() 
	{
		super.dispose();
	}
}
