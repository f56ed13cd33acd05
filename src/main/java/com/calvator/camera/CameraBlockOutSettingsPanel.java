/*
 * Lays out a block-out settings form: an optional enable checkbox, the mask panel in a titled
 * scrollable box under a note, and a label below it. The mask grid is built from the given image
 * and patch sizes, and the panel translates between CameraBlockOutSettings and the mask panel.
 * Incoming images can be scaled to the configured image size so they match the grid.
 */
package com.calvator.camera;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.nls.NLS;
import com.calvator.widgets.ImageDisplayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CameraBlockOutSettingsPanel
	extends JPanel
	implements ImageDisplayer {	

    private CameraBlockOutMaskPanel _maskPanel = new CameraBlockOutMaskPanel();
    private JCheckBox _enabled;
    private JLabel _cameraImageTime;
    private boolean _scaled;
    private Dimension _scaleToSize;

	/**************************************************************************
	 ** Constructor
     ** @param isScaled -- defines whether or not the captured image is to be
     ** scaled -before- it is passed to the mask panel.
	 ***************************************************************************/ 	
	public CameraBlockOutSettingsPanel(
		CameraBlockOutCapabilities  caps,
        boolean                     isShowEnable,
        Dimension                   imageSize,
        Dimension                   patchSize,
        boolean                     isScaled ) {

        super( new BorderLayout( 0, 10 ) );

        _maskPanel.setBlockOutCapabilities( imageSize, patchSize );
        _scaled = isScaled;
        _scaleToSize = imageSize;

        if ( isShowEnable )
            _enabled = new JCheckBox( (NLS.getString( "config.blockout.enabled" )) );

        // One growing column; rows 1, 3 and 5 hold the checkbox, the mask box and the time label
        // with 4dlu gaps between them, and row 3 fills and grows with the panel.
        FormLayout layout = new FormLayout( "d:g","p, 4dlu, f:d:g, 4dlu, p, 4dlu, p" );
        DefaultFormBuilder builder = new DefaultFormBuilder( layout, this );

		if ( isShowEnable ) builder.append( _enabled );
        // Skips row 1 and its gap even when no checkbox was added, which keeps the mask box on row
        // 3.
        builder.nextLine( 2 );

        builder.append( buildMaskPanel() );

        // A single space gives the label a text line's height in the layout.
        _cameraImageTime = new JLabel(" ", JLabel.LEFT );
        builder.nextLine( 2 );
		builder.append( _cameraImageTime );


		if ( isShowEnable ) {
			_enabled.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A disabled mask panel paints nothing, so unticking the box hides both the
					// image and the grid.
					_maskPanel.setEnabled( _enabled.isSelected() );
					_maskPanel.repaint();
					}
				} );
			}

		}

    private JPanel buildNorthPanel() {
        FormLayout layout = new FormLayout(
            "p, 7dlu, p",
            "p, 4dlu, p");

        PanelBuilder builder = new PanelBuilder( layout );
        if ( _enabled != null ) {
            builder.add( _enabled );
            builder.nextColumn( 2 );
            }

        return builder.getPanel();
        }


    private JPanel buildMaskPanel() {
        JScrollPane scrollPane = new JScrollPane( _maskPanel );
        scrollPane.setBorder( null );

        JLabel label = new JLabel( NLS.getString( "config.blockout.note" ) );
        label.setBorder( BorderFactory.createEmptyBorder(0,10,0,0) );

        JPanel pane = new JPanel( new BorderLayout( 0, 5 ) );
        pane.setBorder( BorderFactory.createTitledBorder(
            NLS.getString( "config.blockout.maskTitle" ) ) );
        pane.add( label, BorderLayout.NORTH );
        pane.add( scrollPane, BorderLayout.CENTER );
        return pane;
        }


    public CameraBlockOutSettings getBlockOutSettings() {
        CameraBlockOutSettings settings = new CameraBlockOutSettings( );
        // Pending flips are committed first because getMask reads only the committed cells, so
        // reading the settings also changes the panel's state.
        _maskPanel.applyChangeMask();
        settings.setMask( _maskPanel.getMask() );
        if ( _enabled == null ) {
            // When no checkbox is shown, block-out is reported as enabled.
            settings.setEnabled( true );
            }
        else {
            settings.setEnabled( _enabled.isSelected() );
            }
        return settings;
        }

    public void setCameraBlockOutSettings( CameraBlockOutSettings settings ) {
        // Replaces the mask and drops pending flips; a null mask leaves every cell shown unmasked.
        _maskPanel.setMask( settings.getMask() );
        if ( _enabled != null )
            _enabled.setSelected( settings.isEnabled() );
        }

	public void setImage(Image image) {
        // Scales to the configured image size so the pixels line up with the grid built in the
        // constructor.
        if ( _scaled )
            image = image.getScaledInstance( _scaleToSize.width, _scaleToSize.height, 0 );

		_maskPanel.setImage(image);
        }
	}
