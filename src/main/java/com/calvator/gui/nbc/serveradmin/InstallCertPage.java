/*
 * Panel for loading a certificate or a key from a file into a read-only, monospaced text area. The
 * constructor flag chooses the help and button labels, and whether loaded text is checked by
 * parsing it as an SSLCertificate. EventInitializer connects the browse button to the handler,
 * which checks the file's size and existence, reads it and shows its text.
 */
package com.calvator.gui.nbc.serveradmin;

import com.calvator.nls.NLS;
import com.calvator.ssl.SSLCertificate;
import com.calvator.util.FileUtils;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FileBrowseButton;
import com.calvator.widgets.NBTextArea;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

public class InstallCertPage extends JPanel 
{

	public InstallCertPage( boolean cert )
	{
		super( new GridBagLayout() );
		_cert = cert;

		_load = new FileBrowseButton(true, 
			cert ? NLS.getString("config.ssl.load") : NLS.getString("nbc.ssl.key.import")
			);
		_textArea = new NBTextArea( "", 15, 60 );
		_textArea.setEditable(false);
		_textArea.setFont( new Font( "Monospaced", Font.PLAIN, 12 ) );

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER puts each component on its own row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		add( new JLabel( cert ? NLS.getString("nbc.ssl.cert.help") : NLS.getString("nbc.ssl.key.help") ), gbc );

		gbc.fill = GridBagConstraints.BOTH;
		// Only the text area takes extra vertical space; the button row below resets weighty to 0.
		gbc.weighty = 1.0;
		add( new JScrollPane( _textArea ), gbc );

		// The button keeps its preferred size, left-aligned by the NORTHWEST anchor, 5 pixels
		// below the text area.
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 5, 0, 0, 0 );
		gbc.weighty = 0.0;
		add( _load, gbc );

		com.zookitec.event.EventInitializer.addEventListeners( this );
	}

	public void setEditable( boolean editable )
	{
		_textArea.setEditable(editable);;
	}

	public String getText()
	{
		return _textArea.getText();
	}

	public void setText( String text )
	{
		_textArea.setText( text );
		// Moves the caret to the start so the view shows the top of the text.
		_textArea.setCaretPosition(0);
	}

	public File getCurrentDirectory()
	{
		return _load.getCurrentDirectory();
	}

	public void setCurrentDirectory( File dir )
	{
		_load.setCurrentDirectory( dir );
	}

	private void error( String msg, Throwable exception )
	{
		Logger.getLogger( getClass() ).error(msg,exception);
	}

	/**
	 * Bound to the browse button's events by EventInitializer through its name.
	 */
	private void _load_fileBrowseButtonEvent( FileBrowseButton.Event ev )
	{
		File file = ev.getFile();
		// A missing file reports length 0 and so passes this check, reaching the exists test
		// below.
		if ( file.length() > 4096 )
		{ 
			AlertDialog.error( this, NLS.getString("nbc.ssl.cert.invalid") );
			return;
		}
		if ( ! file.exists() )
		{
			AlertDialog.error( this, NLS.getString("nbc.ssl.cert.badFile",file.getAbsolutePath()) );
			return;
		}
		try
		{
			String crtStr = FileUtils.readContents( file );
			if ( _cert )
			{
				// validate...
				new SSLCertificate( crtStr );
			}
			_textArea.setText( crtStr );
			_textArea.setCaretPosition(0);
		}
		catch( java.io.IOException e )
		{
			// An IOException here is only logged. The user sees no dialog, and the text area keeps
			// its previous content.
			error( NLS.getString("nbc.ssl.cert.badFile", file), e );
		}
	}

	NBTextArea _textArea;
	private FileBrowseButton _load;
	/**
	 * True for certificate mode and false for key mode; set once in the constructor.
	 */
	private boolean _cert;
}
