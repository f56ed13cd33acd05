/*
 * Obtains an IP configuration update, either through a requester built on the update host or from
 * a local file, and then either posts it to the device host or keeps the bytes in memory. Page one
 * picks the source, and next() validates a file choice, moves to page two and starts a
 * RequesterWorker. requestFinished takes the requester's buffer, passes it to upload(), and writes
 * the outcome into the note label on page two. With doUpdate set, the bytes go to a CGI on the
 * host and the reply is checked; otherwise they are kept for getUpdatedDDF. isCancelled reports
 * whether the last attempt got that far.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.HelpLauncher;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.net.url.FileUploadJob;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.request.IPConfigUpdateRequester;
import com.calvator.request.Requester;
import com.calvator.util.NBUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.NBWizardDialog;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
** Wizard to update the IP configuration
**/
public class IPConfigUpdateWizard extends NBWizardDialog implements RequesterWorker.Listener
{
	/**
	 * Path on _host, used only when _doUpdate is true.
	 */
	private static final String _ipConfigUpdateCGI = "/cgi-bin/nbIPConfigUpdCGI";

	private JRadioButton _file;
	private JRadioButton _web;

	private NBTextField _fileText;
	private FileBrowseButton _browse;

	private JLabel _note;
	
	private Host _host;
	/**
	 * Chooses in upload() between posting to the host and storing the bytes.
	 */
	private boolean _doUpdate;
	private Host _updateHost;
	private int _version;
	/**
	 * Reset by each next() and set only after upload() returns without an exception.
	 */
	private boolean _isUpdated;
	/**
	 * Not cleared by next(), so it keeps the bytes from an earlier successful stored attempt.
	 */
	private byte[] _configUpdate;
	

	public IPConfigUpdateWizard(Dialog owner, Host host, Host updateHost, int version, boolean doUpdate)
	{
		super(owner, NLS.getString("config.ip.update.wizard.title"), true);

		_host = host;
		_updateHost = updateHost;
		_version = version;
		_doUpdate = doUpdate;
		_configUpdate = null;

		// Build source choice buttons
		_file = new JRadioButton(NLS.getString("config.extPorts.wizard.file"));
		_web = new JRadioButton(NLS.getString("config.extPorts.wizard.web"));

		// Build beans
		_fileText = new NBTextField(30);
		_browse = new FileBrowseButton(true);
		_note = new JLabel(NLS.getString("config.ip.update.wizard.download"));

		// Set up button group
		ButtonGroup bg = new ButtonGroup();
		bg.add(_file);
		bg.add(_web);

		// Set up file browser
		_browse.addExtension("conf", NLS.getString("config.ip.update.wizard.ext"));
		_browse.setInstructions(NLS.getString("config.ip.update.wizard.fileInstructions"));

		// Set up panel
		JPanel page1 = buildPage1();
		JPanel page2 = buildPage2();

		addPage(page1, NLS.getString("config.ip.update.wizard.1"));
		addPage(page2, NLS.getString("config.ip.update.wizard.2"));

		// On page two the wizard can be finished but not cancelled.
		setCancelEnabled(page2, false);
		setFinishEnabled(page2, true);

		EventInitializer.addEventListeners(this);
		
		// Selection is set after the listeners are registered, so the change to _web fires the
		// item handlers, which disable the file field and browse button.
		_file.setSelected(false);
		_web.setSelected(true);
		_web.setEnabled(true);
	}

	/**
	 * True unless the last attempt finished with the file sent or stored.
	 */
	public boolean isCancelled()
	{
		return !_isUpdated;
	}

	/**
	** Overrides super.help()
	**/
	public void help()
	{
		HelpLauncher.showHelp("com.calvator.plugins.crawlers.OIDUpdateWizard_scanners");
	}

	/**
	** Overrides next()
	**/
	public void next()
	{
		Requester req = null;

		// Cleared first, so an attempt that fails or is rejected makes isCancelled() true.
		_isUpdated = false;

		if (_web.isSelected())
		{
			req = new IPConfigUpdateRequester(_updateHost);
			_note.setText(NLS.getString("config.ip.update.wizard.download"));
		}
		else
		{
			// A rejected file returns before super.next(), keeping the wizard on page one.
			if (_fileText.getText().length() == 0)
			{
				AlertDialog.error(this, NLS.getString("config.ip.update.wizard.noFile"));
				return;
			}

			File update_file = new File(_fileText.getText());
			// One combined check, so a missing file and an unreadable one share a message showing
			// the absolute path.
			if (!update_file.exists() || !update_file.canRead())
			{
				AlertDialog.error(this, NLS.getString("config.ip.update.wizard.notExist", update_file.getAbsolutePath()));
				return;
			}

			req = new IPConfigUpdateRequester(_fileText.getText());
		}

		// The page advances before the worker starts, so the result shown in _note appears on page
		// two.
		super.next();

		// Start job
		new RequesterWorker(this, req, this).start();
	}

	/**
	** Build page1 of the panel
	**/
	private JPanel buildPage1()
	{
		// Specify the layout
		FormLayout layout = new FormLayout(
							"15dlu, p, 4dlu, p",
							"p, p");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setBorder(Borders.DIALOG_BORDER);

		builder.append(_web, builder.getColumnCount());
		builder.append(_file, builder.getColumnCount());

		builder.setLeadingColumnOffset(1);

		builder.append(_fileText);
		builder.append(_browse);

		return builder.getPanel();
	}

	private JPanel buildPage2()
	{
		ButtonStackBuilder builder = new ButtonStackBuilder();
		builder.setBorder(Borders.DIALOG_BORDER);

		builder.addFixed(_note);
		builder.addRelatedGap();

		return builder.getPanel();
	}

	private void checkFile(byte[] buf)
	throws  IOException
	{
		// PENDING:
		// Check if it can be parsed into DDF
		// Check version
	}

	/**
	 * Copies the buffer through byte-array streams; the copy holds the same bytes. It then either
	 * posts or stores it, depending on _doUpdate.
	 */
	private void upload(byte[] buf)
	throws Exception
	{
		checkFile(buf);

		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;

		try
		{
			in = new ByteArrayInputStream(buf);
			out = new ByteArrayOutputStream();

			NBUtils.copy(in, out);
		}
		finally
		{
			// Closing byte-array streams has no effect, so out.toByteArray() still works after
			// this.
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
		
		if (_doUpdate)
		{
			URL url = _host.createURL(_ipConfigUpdateCGI);
	
			FileUploadJob upload = new FileUploadJob(url);
			// The bytes are sent under the field name client-custom.
			upload.add("client-custom", out.toByteArray());
	
			upload.run();
	
			HttpResult result = upload.getHttpResult();
			// The thrown message is later used as a resource key by requestFinished, so a raw
			// reply text here becomes the lookup key.
			if (!result.isSuccess())
				throw new Exception(result.getResultString());
	
			String value  = result.getResultString();
	
			// Any reply containing ERROR counts as a failed upload, even when the HTTP result
			// succeeded.
			if (value.indexOf("ERROR") != -1)
				throw new Exception("config.ip.update.wizard.badUpload");
		}
		else
		{
			_configUpdate = out.toByteArray();
		}
	}

	public void requestFinished(Requester req, Throwable exception)
	{
		// When the error handler reports the failure as handled, nothing else happens and
		// _isUpdated stays false.
		if (RequesterErrorHandler.error(req, exception))
			return;

		if (req instanceof IPConfigUpdateRequester)
		{
			if (req.isSuccess())
			{
				try
				{
					upload(((IPConfigUpdateRequester) req).getBufferArray());
					_isUpdated = true;
					
					_note.setText(NLS.getString("config.ip.update.wizard.done"));
				}
				catch (Exception e)
				{
					// The exception message is looked up as a resource key, which matches the key
					// thrown for an ERROR reply.
					_note.setText(NLS.getString(e.getMessage()));
				}
			}
			else
				_note.setText(NLS.getString("config.ip.update.wizard.error"));
		}
		else
			super.finish();
	}

	private void _browse_fileBrowseButtonEvent(FileBrowseButton.Event ev)
	{
		_fileText.setText(ev.getFile().getAbsolutePath());
	}

	private void _web_itemStateChanged(ItemEvent ev)
	{
		// Both radio handlers use the same rule, so a change to either button enables the file
		// widgets exactly when _file is selected.
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}

	private void _file_itemStateChanged(ItemEvent ev)
	{
		_fileText.setEnabled(_file.isSelected());
		_browse.setEnabled(_file.isSelected());
	}
	
	/**
	 * Returns null when posting mode is used or before any stored attempt has succeeded.
	 */
	public byte[] getUpdatedDDF()
	{
		return _configUpdate;
	}
}
