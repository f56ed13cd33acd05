/*
 * Fetches a Modbus slave map as text from a host over HTTP, shows it read-only in a monospaced
 * text area, and lets the user save that text to a local file. Each time the dialog is shown,
 * setVisible calls init, which starts a SwingJob running DownloadModbusMap. That job empties the
 * text area's shared Document and then fills it with the response body. The save handler writes
 * whatever text the area holds at that moment.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.factories.Borders;
import com.calvator.event.EventChannelListener;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBTextArea;
import com.calvator.widgets.SwingJob;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ModbusSlaveMapViewerDialog extends NBDialog implements
		EventChannelListener {
	private Host _host;
	private NBTextArea _textArea;
	private Document _doc;
	private NBButton _saveFileButton;

	public ModbusSlaveMapViewerDialog(Dialog owner, Host host) {
		super(owner, NLS.tr("config.modbus.slavemap.viewer.title"), true,12);
		setPreferredSize(new Dimension(1200,800));
		_host = host;
		JPanel header_panel = new JPanel(new BorderLayout());
		header_panel.setBorder(null);
		
		JPanel button_panel = new JPanel();
		
		_saveFileButton = new NBButton(NLS.tr("config.modbus.slavemap.viewer.save"));
		button_panel.add(_saveFileButton);
		JLabel header_label = new JLabel(
				NLS.getString("config.modbus.slavemap.viewer.help"),
				ImageMgr
						.getImage("/com/calvator/plugins/config/images/modbusslave_map.png"),
				SwingConstants.LEFT);
		header_label.setIconTextGap(8);
		header_panel.add(header_label,BorderLayout.WEST);
		header_panel.add(button_panel,BorderLayout.EAST);		
		
		_textArea = new NBTextArea(40,60);
		_doc = _textArea.getDocument();
		_textArea.setEditable(false);
		_textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JScrollPane scroll = new JScrollPane(_textArea);
		scroll.setBorder(BorderFactory.createEtchedBorder());
		JPanel pane = (JPanel)getContentPane();
		pane.setLayout(new BorderLayout(0, 11));
		pane.setBorder(Borders.DIALOG_BORDER);
		pane.add(header_panel, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
		pack();
		centerInFrame();
		// Called last, so every field, including _saveFileButton, is already assigned when
		// listeners are attached.
		EventInitializer.addEventListeners(this);
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		if(visible)
		{
			// init runs before super.setVisible, so a fresh download starts on every show, not
			// only the first.
			init();
		}
		super.setVisible(visible);
	}
	
	private void init()
	{
		SwingJob job = new SwingJob(new DownloadModbusMap());
		// On a first show isVisible() is still false here, because super.setVisible has not run
		// yet, so the job gets this dialog as its component only when the dialog is already
		// showing.
		if(isVisible())
			job.setComponent(this);
		job.start();
	}

	// Wired to _saveFileButton by EventInitializer through its name.
	@SuppressWarnings("unused")
	private void _saveFileButton_actionPerformed(ActionEvent ev) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(new File("modbusslavemap.txt"));
		if (chooser.showSaveDialog(ModbusSlaveMapViewerDialog.this) == JFileChooser.APPROVE_OPTION) {
			
			File file = chooser.getSelectedFile();
			if (file.exists()) {
				int rc = AlertDialog
						.save(
								chooser,
								NLS
										.getString("alertDialog.save.fileExists"),
								NLS
										.getString("alertDialog.save.fileAnyway"));
				// Any result other than 1 leaves the existing file untouched and cancels the save.
				if (rc != 1) {
					return;
				}
			}

			try {
				// Writes UTF-8, the same encoding DownloadModbusMap uses to decode the downloaded
				// bytes.
				OutputStreamWriter writer = new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8");
				writer.write(_textArea.getText());
				writer.close();
			} catch (Exception e) {
				AlertDialog
						.error(
								ModbusSlaveMapViewerDialog.this,
								NLS.tr("config.modbus.slavemap.viewer.save.error"));
			}
		}
	}

	private class DownloadModbusMap implements Runnable
	{
		public void run() {
			InputStream input = null;
			HttpResult result = null;
			try {
				// The path is resolved against the host, so the same dialog works for whichever
				// device it was built with.
				URL url = _host.createURL("/modbusslavemap.txt");
				result = Http.execute(new HttpHints(url));
				// On a non-success result the document is not cleared, so any earlier text stays
				// visible.
				if(result.isSuccess())
				{
					input = result.getInputStream();
					int num = 0;
					byte[] buf = new byte[2048];
					// Clearing first keeps a repeated show from appending a second copy of the map
					// after the first.
					_doc.remove(0, _doc.getLength());
					while((num=input.read(buf)) != -1)
					{
						try {
							// Each chunk is appended at the current end, so the text appears in
							// the order it was read, up to 2048 bytes per read.
							_doc.insertString(_doc.getLength(), new String(buf, 0, num, "UTF-8"), null);
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support.
							throw new Error("Cannot find UTF-8 encoding", e);
						}
					}
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				try {
					// The input stream is closed before the result that supplied it, and each
					// close is skipped when that object was never obtained.
					if(input != null) input.close();
					if(result != null) result.close();
				} catch (IOException e) {
					// failures while closing are ignored
				}
			}
			
			return;
		}
	}
	
	@Override
	public void dispose()
	{
		// Dropping these references lets the host, text area and document be released once the
		// dialog is disposed.
		_host = null;
		_textArea = null;
		_doc = null;
		_saveFileButton = null;
		super.dispose();
	}
}
