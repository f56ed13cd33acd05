/*
 * Modal dialog for picking the map background image and how it is laid out. It shows a preview
 * BackgroundPanel, four style radio buttons, and buttons to load, save or restore the default
 * image. Loading runs an ImageWorker, which reports back through imageWorkerEvent. Style buttons
 * and Save are enabled only while the preview holds something other than the default image, and
 * handleButtons rechecks this after each image change. The chosen image, style and last file are
 * read back through the getters.
 */
package com.calvator.plugins.nbc.map;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.Sizes;
import com.calvator.nls.NLS;
import com.calvator.widgets.BackgroundPanel;
import com.calvator.widgets.ImageWorker;
import com.calvator.widgets.NBButton;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.PictureChooser;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

class MapBackgroundDialog extends NBDialog implements ImageWorker.Listener
{
	

	/**
	 * Holds the image and style the dialog edits; the getters read straight from it.
	 */
	private BackgroundPanel _bgPanel = new BackgroundPanel();
	
	private JRadioButton _centerButton;
	private JRadioButton _normalButton;
	private JRadioButton _stretchButton;
	private JRadioButton _tileButton;
	
	private NBButton _getFileButton;
	private NBButton _saveFileButton;
	private NBButton _defaultButton;

	/**
	 * Last file picked in the load or save chooser. It also sets the starting folder for the next
	 * chooser.
	 */
	private File _lastSelectedFile;
	
	
	
	/** Creates a new MapBackgroundDialog instance. */

	public MapBackgroundDialog( Frame owner )
	{
		super( owner, NLS.getString( "plugin.map.bg.title" ), true );

		// Background styles: 0 = centered, 1 = normal, 2 = stretched, 3 = tiled.
		_bgPanel.setBackgroundImage( MapPlugin.DEFAULT_BACKGROUND_IMAGE );
		// Starts on the default image, tiled; the tile button is selected below to match.
		_bgPanel.setBackgroundStyle( BackgroundPanel.TILE );
		_bgPanel.setPreferredSize( new Dimension( 300, 250 ));
		
		_centerButton = 
			new JRadioButton( NLS.getString( "plugin.map.bg.style.center" ));
		_normalButton = 
			new JRadioButton( NLS.getString( "plugin.map.bg.style.normal" ));
		_stretchButton = 
			new JRadioButton( NLS.getString( "plugin.map.bg.style.stretch" ));
		_tileButton = 
			new JRadioButton( NLS.getString( "plugin.map.bg.style.tile" ));

		_getFileButton = 
			new NBButton( NLS.getString( "plugin.map.bg.action.new" ));
		_saveFileButton = 
			new NBButton( NLS.getString( "plugin.map.bg.action.save" ));
		_defaultButton = 
			new NBButton( NLS.getString( "plugin.map.bg.action.default" ));
		
		ButtonGroup group = new ButtonGroup();
		group.add( _centerButton );
		group.add( _normalButton );
		group.add( _stretchButton );
		group.add( _tileButton );
		
		ButtonStackBuilder builder = new ButtonStackBuilder();
		builder.setBorder( createTitledBorder( "plugin.map.bg.controls_border" ));
		builder.addFixed( _centerButton );
		builder.addRelatedGap();
		builder.addFixed( _normalButton );
		builder.addRelatedGap();
		builder.addFixed( _stretchButton );
		builder.addRelatedGap();
		builder.addFixed( _tileButton );
		builder.addGlue();
		builder.addStrut( Sizes.DLUX11 );
		builder.addGridded( _getFileButton );
		builder.addRelatedGap();
		builder.addGridded( _saveFileButton );
		builder.addRelatedGap();
		builder.addGridded( _defaultButton );
		
		JPanel center = new JPanel( new BorderLayout());
		center.setBorder( createTitledBorder( "plugin.map.bg.image_border" ));
		center.add( _bgPanel, BorderLayout.CENTER );
		
		JPanel pane = (JPanel)getContentPane();
		pane.setBorder( Borders.DIALOG_BORDER );
		pane.setLayout( new BorderLayout( 10, 0 ));
		pane.add( center, BorderLayout.CENTER );
		pane.add( builder.getPanel(), BorderLayout.EAST );
		
		_tileButton.setSelected( true );
		// The image is the default here, so this disables the style buttons and Save.
		handleButtons();
		
		EventInitializer.addEventListeners( this );
		pack();
		centerInFrame();
	}
	
	
	
	/*** Heavy Lifting ***/
	
	private Border createTitledBorder( String key )
	{
		Border titled = 
			BorderFactory.createTitledBorder( NLS.getString( key ));
		
		return BorderFactory.createCompoundBorder( 
			titled, Borders.TABBED_DIALOG_BORDER );
	}
	

		
	/**
	 * A style matching none of the four constants still reaches the panel, but leaves the radio
	 * selection unchanged.
	 */
	public void setBackground( ImageIcon image, int style )
	{
		_bgPanel.setBackgroundImage( image );
		_bgPanel.setBackgroundStyle( style );
		
		switch ( style )
		{
		case BackgroundPanel.CENTER:
			_centerButton.setSelected( true );
			break;
		case BackgroundPanel.NORMAL:
			_normalButton.setSelected( true );
			break;
		case BackgroundPanel.STRETCH:
			_stretchButton.setSelected( true );
			break;
		case BackgroundPanel.TILE:
			_tileButton.setSelected( true );
			break;
		}
		
		handleButtons();
	}


	
	public ImageIcon getBackgroundImage()
	{
		return _bgPanel.getBackgroundImage();		
	}
	
	
	
	public int getBackgroundStyle()
	{
		return _bgPanel.getBackgroundStyle();
	}
	
	
	
	public File getBackgroundFile()
	{
		return _lastSelectedFile; 
	}
	
	
	
	
	/*** Support Methods ***/
	
	private void handleButtons()
	{
		// Reference comparison: a different ImageIcon object showing the same picture still counts
		// as non-default.
		boolean enable = _bgPanel.getBackgroundImage() 
			!= MapPlugin.DEFAULT_BACKGROUND_IMAGE;
		
		_centerButton.setEnabled( enable );
		_normalButton.setEnabled( enable );
		_stretchButton.setEnabled( enable );
		_tileButton.setEnabled( enable );
		
		_saveFileButton.setEnabled( enable );
	}
	
	
	
	/*** ImageWorker.Listener Implementation ***/
	
	public void imageWorkerEvent( ImageWorker.Event ev )
	{
		ImageWorker worker = ev.getWorker();
		
		Image image = worker.getImage();
		
		// A null image from the worker leaves the preview and the button states unchanged.
		if ( image != null ) 
		{
			_bgPanel.setBackgroundImage( image );
			handleButtons();
		}
	}
	
	
	
	/*** GUI Action Methods ***/

	private void _centerButton_actionPerformed( ActionEvent ev )
	{
		// The isSelected guard applies the style only when this button ends up selected.
		if ( _centerButton.isSelected())
			_bgPanel.setBackgroundStyle( BackgroundPanel.CENTER );
	}


	private void _normalButton_actionPerformed( ActionEvent ev )
	{
		if ( _normalButton.isSelected())
			_bgPanel.setBackgroundStyle( BackgroundPanel.NORMAL );
	}



	private void _stretchButton_actionPerformed( ActionEvent ev )
	{
		if ( _stretchButton.isSelected())
			_bgPanel.setBackgroundStyle( BackgroundPanel.STRETCH );
	}



	private void _tileButton_actionPerformed( ActionEvent ev )
	{
		if ( _tileButton.isSelected())
			_bgPanel.setBackgroundStyle( BackgroundPanel.TILE );
	}
	
	

	private void _getFileButton_actionPerformed( ActionEvent ev )
	{
		PictureChooser pc  = new PictureChooser();
	
		// The chooser opens in the folder of the last picked file, if there is one.
		if ( _lastSelectedFile != null )
			pc.setCurrentDirectory( _lastSelectedFile.getParentFile());
		
		int rc = pc.showOpenDialog( this );
		File file = pc.getSelectedFile();
		
		if ( rc == JFileChooser.APPROVE_OPTION )
		{
			if ( file != null ) 
				new ImageWorker( file, this ).start();
		}
		
		// Updated whether or not the dialog was approved, so a cancel can leave a file that was
		// never loaded here.
		_lastSelectedFile = file;
	}



	private void _saveFileButton_actionPerformed( ActionEvent ev )
	{
		PictureChooser pc  = new PictureChooser();
	
		// The current preview image is handed to the chooser before the save dialog opens.
		pc.setImagePreview( _bgPanel.getBackgroundImage());
		
		if ( _lastSelectedFile != null )
			pc.setCurrentDirectory( _lastSelectedFile.getParentFile());

		// Saving needs both an approved dialog result and a selected file.
		int rc = pc.showSaveDialog( this );		
		File file = pc.getSelectedFile();
		
		if ( rc == JFileChooser.APPROVE_OPTION && file != null )
		{
			pc.saveFile();
			handleButtons();
		}
		
		// Like loading, this records the chooser's file even when the save was cancelled.
		_lastSelectedFile = file;
	}



	private void _defaultButton_actionPerformed( ActionEvent ev )
	{
		// Restores the default image with style 3. setBackground selects the matching radio button
		// and disables the style buttons.
		setBackground( 
			MapPlugin.DEFAULT_BACKGROUND_IMAGE, 3 );
		
		// Cleared so getBackgroundFile returns null after a reset.
		_lastSelectedFile = null;
	}

}
