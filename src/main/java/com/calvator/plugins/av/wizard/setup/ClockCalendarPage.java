/*
 * Shows a clock and calendar editor for the wizard's host appliance, between an HTML intro label
 * and a note label. The editor panel is built on the first load and reloaded on every later load.
 * checkInput verifies it and stores the result in _dataOK, which notifyNextPageDisplayed then
 * turns into the page's data state. writeData pushes the panel's values before the base class
 * write runs.
 */
package com.calvator.plugins.av.wizard.setup;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.plugins.av.wizard.AVWizardPage;
import com.calvator.plugins.config.ClockEditPanel;
import com.calvator.widgets.AlertDialog;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A page for inserting time and date information into an appliance, built
 * around a ClockEditPanel.
 */
public class ClockCalendarPage extends AVWizardPage implements VariableEditPanel.Listener
{
    /**
     * Created on the first call to load. writeData, checkInput and notifyCancel dereference it, so
     * they rely on load having run first.
     */
    private ClockEditPanel _clockPanel;
    private JLabel         _topLabel;
    /**
     * Result of the most recent verify call. It starts true, so the page counts as complete until
     * a check fails.
     */
    private boolean        _dataOK = true;


    public ClockCalendarPage()
    {
        super( NLS.getString("avwizard.pagetitle.clockcalendar") );
        
        // The leading "<html>" makes Swing render the text as HTML so long text can wrap; no
        // closing tag is needed.
        _topLabel = new JLabel("<html>" + NLS.getString("avwizard.clockcalendar.toptext") );
        _topLabel.setAlignmentX( Box.LEFT_ALIGNMENT );
        _topLabel.setOpaque( true );        
        _topLabel.setHorizontalAlignment( SwingConstants.LEFT );
        _contentPane.add( _topLabel );
    }
    
    /**
     * Changes in the clock panel are ignored here; the data state is decided
     * when the input is checked and the next page is displayed.
     */
    public void variableEditPanelEvent( VariableEditPanel.Event ev )
    {
    }

    public void writeData() 
    { 
        // The panel writes first, so its values are written before the base class's write step.
        _clockPanel.writeData();
        super.writeData();
    }
    
    public void notifyPageAboutToBeDisplayed() 
    { 
        super.notifyPageAboutToBeDisplayed();
    }
    
    public void notifyNextPageDisplayed()
    {
        // Uses the verdict cached by the latest checkInput instead of verifying again.
        setDataState( _dataOK ? STATE_COMPLETE : STATE_INCOMPLETE_OR_INVALID );
        super.notifyNextPageDisplayed();
    }
    

    public void load()
    {
        // The panel and the note label are built only once, so repeated loads do not add
        // components twice; later loads only refresh the values.
        if( _clockPanel == null )
        {
            Host host = getAVWizard().getHost();

            // Create everything
            _clockPanel = new ClockEditPanel( host );
            _clockPanel.setSize( 1000, 1000 );
            _clockPanel.setAVWizard( getAVWizard() );
            _clockPanel.setAlignmentX( Box.LEFT_ALIGNMENT );
            _contentPane.add( _clockPanel );
            _clockPanel.addVariableEditPanelListener( this );
    
            // A bold localized note prefix followed by smaller body text, rendered as HTML.
            JLabel bottomLabel = new JLabel("<html><font size=\"-1\"><b>" +
                NLS.getString("avwizard.general.note") +
                "</b> " +
                NLS.getString("avwizard.clockcalendar.bottomtext") +
                "</font>" );
            bottomLabel.setOpaque( true );        
            _contentPane.add( bottomLabel );
            bottomLabel.setHorizontalAlignment( SwingConstants.LEFT );
            bottomLabel.setAlignmentX( Box.LEFT_ALIGNMENT );
        }
            
        // Runs on every load, so the panel's values are refreshed each time.
        _clockPanel.load();
    }
    
    public boolean checkInput()
    {
        // On failure the no-servers error is shown and false goes back to the caller.
        _dataOK = _clockPanel.verify();
        if( !_dataOK )
            AlertDialog.error( this, NLS.getString("config.clock.error.noServers"), null );            
        return( _dataOK );
    }

    /**
     * Re-verifies the clock settings on cancel and updates the data state
     * accordingly.
     */
    public void notifyCancel()
    {
        _dataOK = _clockPanel.verify();
        setDataState( _dataOK ? STATE_COMPLETE : STATE_INCOMPLETE_OR_INVALID );
        super.notifyCancel();
    }
}
