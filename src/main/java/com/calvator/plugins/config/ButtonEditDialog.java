package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.ButtonParms;
import com.calvator.parser.variable.NbRelayOutType;
import com.calvator.request.RelayOutWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBTextField;

import java.awt.Dialog;
import java.util.List;

/**
 * <b>Button</b> edit dialog box.  This dialog box is used to add
 * a button or to view an existing one.
 * <p>
 * The dialog box must be shown modally using {@link #setVisible(boolean)} 
 * .  To get the edited button parms, use {@link #getRelayOutType()}.
 *
 */
public class ButtonEditDialog 
			extends NBDialog 
			implements RequesterWorker.Listener {
	private Host _host;
	private NBTextField _label;
	private NBTextField _sensorLabel;
	private NBTextField _unpressedLabel;
	private NBTextField _pressedLabel;
	private NBSpinner _activeTime;
	private NBComboBox _type;
	private NbRelayOutType _newRelayOut, _editRelayOut;
    private List _buttons;
    private boolean _isMassConfig;

    /**
     * Convenience form for adding a new button: passes null buttons, so the dialog opens editable
     * with default values.
     */
    public ButtonEditDialog(Dialog parent, Host host,  boolean massConfig) {
    	this(parent, host, null, massConfig);
    }

    /**
     * <p>
     * Construct the button dialog box.  Call {@link #setVisible(boolean)}
     * to show the dialog box.
     * <p>
     * The <b>buttons</b> parameter should contain a list of buttons
     * that all have the same button settings.  All the fields in the dialog
     * box will be filled in with values from the first button, and the
     * fields are read-only.  If <b>buttons</b> is null, 
     * the default values will be shown and a single button will be created.
     * <p>
     * @param parent		the dialog box parent.
     * @param host			the host to use for button writes.
     * @param buttons		the buttons to view, or null to add a button
     * @param massConfig	true to keep the result instead of writing it to the host
     */
    public ButtonEditDialog(Dialog parent, Host host, List buttons, 
    								boolean massConfig) {
    	// The last argument differs by mode, 12 when viewing existing buttons and 14 when adding
    	// one.
    	super(parent, "", true, (buttons != null) ? 12 : 14);
    	
    	_isMassConfig = massConfig;
    	_buttons = buttons;
    	_host = host;
    	_label = createLabelTextField();
    	_sensorLabel = createLabelTextField();
    	_unpressedLabel = createLabelTextField();
    	_pressedLabel =createLabelTextField();
    	// Active time is edited in seconds: default 5.0, range 0.1 to 7200.0, step 0.1. It is
    	// stored in milliseconds, so the range is 100 to 7,200,000 ms.
    	_activeTime = new NBSpinner(5.0, 0.1, 7200.0, 0.1);
    	_type = new NBComboBox();
    	
    	if (buttons == null)
    		setTitle(NLS.getString("config.button.add.title"));
    	else {
    		setTitle(NLS.getString("config.button.view.title"));
    		// In view mode every field is disabled. ok() tests _label.isEnabled() to detect this
    		// mode and closes without validating or writing.
    		_label.setEnabled(false);
    		_sensorLabel.setEnabled(false);
    		_unpressedLabel.setEnabled(false);
    		_pressedLabel.setEnabled(false);
    		_activeTime.setEnabled(false);
    		_type.setEnabled(false);
    	}

    	// Item order matters: index 0 maps to pressedIsOn true and index 1 to false, in both
    	// setVisible() and ok().
    	_type.addItem(NLS.getString("config.button.normalClosed"));
    	_type.addItem(NLS.getString("config.button.normalOpen"));

    	// Default pressed and unpressed texts for a new button. In view mode setVisible()
    	// overwrites them from the first button.
    	_unpressedLabel.setText(NLS.getString("config.button.unpressed"));
    	_pressedLabel.setText(NLS.getString("config.button.pressed"));
    	
    	FormPanel pane = new FormPanel();
    	pane.addRow(NLS.getString("config.button.label"), _label);
    	pane.addRow(NLS.getString("config.button.sensorLabel"), _sensorLabel);
    	pane.addRow(NLS.getString("config.button.unpressedLabel"), 
					_unpressedLabel);
    	pane.addRow(NLS.getString("config.button.pressedLabel"), _pressedLabel);
    	pane.addRow(NLS.getString("config.button.activeTime"), _activeTime);
    	pane.addRow(NLS.getString("config.button.type"), _type);
    	
    	setContentPane(pane);
    	pack();
    	centerInFrame();
    }
    
    /**
     * Set the dialog box contents from the button parms in the edit relay out.  
     */
    public void setVisible(boolean value) {
    	// Fields are filled only when showing with a non-empty list. An empty list keeps the
    	// defaults but leaves the fields disabled, and _editRelayOut stays null.
    	if (value && _buttons != null && _buttons.size() > 0) { 
            _editRelayOut = (NbRelayOutType)_buttons.get(0);
            ButtonParms parms = _editRelayOut.getButtonParms();

	    	_label.setText(_editRelayOut.getLabel());
	    	_sensorLabel.setText(parms.getSensorLabel());
	    	_unpressedLabel.setText(parms.getUnpressedLabel());
	    	_pressedLabel.setText(parms.getPressedLabel());
	    	// Stored active time is in milliseconds. For example, 2500 ms shows as 2.5 seconds.
	    	_activeTime.setDoubleValue(((double)parms.getActiveTime())/1000);
	    	_type.setSelectedIndex(parms.getPressedIsOn() ? 0 : 1);
	    	super.setVisible(value);
    	}
    	else
    		super.setVisible(value);
    }
	
    /** 
     * Return the relay out type for this configuration or null if
     * the edits have not been saved.
     */
    public NbRelayOutType getRelayOutType() {
    	return _newRelayOut;
    }
    

    /**
     * Verify dialog box contents and save new button settings.
     */
    public void ok() {
        // Verify parms
        if (!_label.isEnabled()) {
        	// Read-only view: close without saving, so getRelayOutType() keeps returning null.
        	super.ok();
        	return;
        }
        
        // Every text field must be non-blank after trimming. The first blank one reports an error
        // and keeps the dialog open.
        if (_label.getText().trim().length() == 0) {
            AlertDialog.error(this, 
                    NLS.getString("config.sensor.error.noRelayLabel"));
            return;
        } 
        if (_sensorLabel.getText().trim().length() == 0) {
            AlertDialog.error(this, 
                    NLS.getString("config.sensor.error.noDefaultRelayLabel"));
            return;
        } 
        if (_unpressedLabel.getText().trim().length() == 0) {
            AlertDialog.error(this, NLS.getString("config.button.error.noUnpressedLabel"));
            return;
        } 
        if (_pressedLabel.getText().trim().length() == 0) {
            AlertDialog.error(this, NLS.getString("config.button.error.noPressedLabel"));
            return;
        }
        
        ButtonParms parms = new ButtonParms();
        parms.setSensorLabel(_sensorLabel.getText().trim());
        parms.setUnpressedLabel(_unpressedLabel.getText().trim());
        parms.setPressedLabel(_pressedLabel.getText().trim());
        // Convert seconds back to milliseconds, truncating. For example, 0.1 becomes 100 and
        // 7200.0 becomes 7200000.
        parms.setActiveTime((int)(_activeTime.getDoubleValue() * 1000));
        parms.setPressedIsOn(_type.getSelectedIndex() == 0);
        
        NbRelayOutType relayOut = null;
        
        // A new relay out is built from parms alone. Otherwise it is derived from the edited one
        // with the new parms.
        if (_editRelayOut == null)
	        relayOut = new NbRelayOutType(parms);
    	else
    		relayOut = new NbRelayOutType(_editRelayOut, parms);
    	
    	relayOut.setLabel(_label.getText().trim());
    	       
    	// In normal mode the dialog closes only after the asynchronous write succeeds, in
    	// requestFinished(). Mass config keeps the result locally and closes at once.
    	if (!_isMassConfig) {
	        RelayOutWriteRequester req = 
	        	new RelayOutWriteRequester(_host, relayOut); 
	        new RequesterWorker(this, req, this).start();
    	}
    	else {
    		_newRelayOut = relayOut;
    		super.ok();
    	}
    }

	/**
	 * Called by {@link RequesterWorker} when the button write operation
	 * is completed.
	 */
	public void requestFinished(Requester req, Throwable exception) {
		// If the write succeeded, keep the written relay out and close
		// the dialog box.
		if (!RequesterErrorHandler.error(req, exception)) {			
			// Keep the relay out returned by the requester rather than the locally built one.
			_newRelayOut = ((RelayOutWriteRequester) req).getRelayOutType();
			super.ok();
		}
	}

    /**
     * Label fields accept at most 64 characters.
     */
    private NBTextField createLabelTextField() {
        return new NBTextField(new LengthLimitDocument(64), "", 20);
    }
}
