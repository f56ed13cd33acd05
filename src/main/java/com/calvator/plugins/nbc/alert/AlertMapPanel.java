/*
 * Shows the map images attached to one alert: a titled combo box lists the maps, and the selected
 * map's image is drawn as the icon of a label inside a scroll pane. The maps are requested each
 * time the panel joins a displayed hierarchy, and that request is cancelled when it leaves. When
 * the result arrives, the maps are sorted, their image bytes are stored in a map keyed by
 * AlertMap, and the combo's current selection is shown. Later selections go through the same
 * lookup in handleMapEvent.
 */
package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.alert.AlertMap;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.alert.AlertMapsRequester;
import com.calvator.widgets.ComponentFactory;
import com.calvator.widgets.NBComboBox;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class provides maps for the specified alert.
 */
public class AlertMapPanel
    extends JPanel {

    //---------------------------------------------
    // Constructors
    //---------------------------------------------    
    public AlertMapPanel( Alert alert ) {
        super( new BorderLayout( 0, 5 ) );

        _alert = alert;
        _maps = new NBComboBox();
        _images = new HashMap();

        _mapLabel = new JLabel();
        _mapLabel.setVerticalAlignment( SwingConstants.TOP );

        // Four columns: a right-aligned title at least 25dlu wide, a 4dlu gap, a fixed 150dlu cell
        // for the combo, and a growing filler column that keeps the combo from stretching; there
        // is one row.
        FormLayout layout = new FormLayout( "r:max(25dlu;p), 4dlu, f:150dlu, p:g", "p" );
        PanelBuilder builder = new PanelBuilder( layout );

        CellConstraints cc = new CellConstraints();
        builder.addTitle( NLS.getString( "plugin.alert.details.maps" ), cc.xy( 1, 1 ) ); //$NON-NLS-1$
        builder.add( _maps, cc.xy( 3, 1 ) );
        add( builder.getPanel(), BorderLayout.NORTH );

        add( ComponentFactory.getInstance().createBorderlessScrollPane( _mapLabel ),
            BorderLayout.CENTER );
        setBorder( Borders.DIALOG_BORDER );

        // Add our listeners so we can listen to refreshes and events
        EventInitializer.addEventListeners( this );
    }

    public void addNotify() {
        super.addNotify();

        // Request the images
        AlertMapsRequester req = new AlertMapsRequester( _alert.getDeviceId(),
            _alert.getStartTimeInMillis(), _alert.getGuid() );
        // Each addNotify replaces this field with a new job, so removeNotify cancels only the most
        // recent one.
        _job = new RequestJob( req, null, this );
        _job.start();
    }

    private void handleRequest( RequestJob job, AlertMapsRequester req ) {

        // Sort the maps
        ArrayList<AlertMap> maps = new ArrayList<AlertMap>( req.getAlertMaps() );
        // Uses AlertMap's natural ordering, which sets the order of the combo entries and so which
        // map is shown first.
        Collections.sort( maps );

        // Add all maps
        for( AlertMap map : maps ) {
            _images.put( map, map.getMap() );
            _maps.addItem( map );     
        }

        // Show the first map (if we have one)
        handleMapEvent();
    }

    public void removeNotify() {
        if( _job != null ) {
            _job.cancel( true );
        }

        super.removeNotify();
    }

    private void _maps_itemStateChanged( java.awt.event.ItemEvent ev ) {

        // Only SELECTED events with a non-null item reach handleMapEvent; the DESELECTED event for
        // the previous item is ignored.
        if( ev.getStateChange() == ItemEvent.SELECTED &&
            _maps.getSelectedItem() != null ) {
            handleMapEvent();
        }
    }

    private void handleMapEvent() {
        AlertMap map = (AlertMap) _maps.getSelectedItem();
        // With no selection, for example when the request returned no maps, the label keeps
        // whatever icon it had.
        if( map != null ) {
            byte[] image = _images.get( map );
            // A map whose stored bytes are null leaves the previous image on screen.
            if( image != null ) {
                _mapLabel.setIcon( new ImageIcon( image, map.getLabel() ) );
            }
        }
    }

    //---------------------------------------------
    // Attributes
    //---------------------------------------------
    private Alert _alert;
    private NBComboBox _maps;
    private Map<AlertMap, byte[]> _images;
    private JLabel _mapLabel;
    private RequestJob _job;
}
