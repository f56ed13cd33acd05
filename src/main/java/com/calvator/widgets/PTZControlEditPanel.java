package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.plugins.av.CameraListRequester;
import com.calvator.request.DeleteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;

import java.awt.Component;
import java.awt.LayoutManager;

/**
 * Presents a panel that allows the user to pick a PTZ preset
 */
public class PTZControlEditPanel extends VariableEditPanel {

    private static final long serialVersionUID = 1L;

    private NBComboBox _control = null;

    private String _initialValue;
    
    /**
     * Create a new action editor panel with the specified title, description
     * and icon.
     * 
     * @param host The Host from which to request the list of local devices.
     * @param title The translated title to display
     * @param text The translated, descriptive text to display
     * @param icon The path to the icon for this panel
     */
    public PTZControlEditPanel(Host host, String title, String text, String icon) {
        super(host, title, text, icon);
    }

    /**
     * Create a new action editor panel with the specified layout, title,
     * descrption, and icon.
     * 
     * @param layout The layout for the new panel
     * @param host The host from which to request the list of local devices.
     * @param title The translated title to display
     * @param text The translated, descriptive text to display
     * @param icon The path to the icon for this panel
     */
    public PTZControlEditPanel(LayoutManager layout, Host host, String title,
            String text, String icon) {
        super(layout, host, title, text, icon);
    }

    /**
     * Create a new action editor panel loading the title, description and icon
     * from the NLS templates.
     * <p>
     * 
     * The specified host should be the host from whom the list of devices will
     * be requested.
     * 
     * @param host The host from which to request the list of devices
     */
    public PTZControlEditPanel(Host host) {
        this(host, NLS.getString("config.action"), NLS
                .getString("config.action.help"),
                "/com/calvator/plugins/config/images/action.png");

        // The combo box exists only when this constructor is used; the other constructors leave it
        // null and getValue returns "".
        _control = new NBComboBox();

    }

    /**
     * Return the key of the preset that is currently selected in the dropdown,
     * or of the first preset if the first entry is selected.
     * 
     * @return the key of the selected preset
     */
    public Object getValue() {
      
        String item = null;

        if (_control != null) {
        	int index = _control.getSelectedIndex();
        	// Index 0 is a real preset here, not a placeholder; the else branch also covers -1,
        	// where no item is selected, by falling back to the first item.
        	if (index != 0){
        		Object o =  _control.getSelectedItem();
        		if(o != null){
        			if(o instanceof PTZCameraEditPanel.PresetComboItem)
        				item = ((PTZCameraEditPanel.PresetComboItem)o).getPresetKey();
        		}
        	}
        	else{
        		// With an empty list the value is "", which is the same as no preset chosen.
        		if (_control.getItemCount()>0){
        			Object o = _control.getItemAt(0);
        			// Items are assumed to be PresetComboItem; any other item type makes this cast
        			// throw.
        			item = ((PTZCameraEditPanel.PresetComboItem)o).getPresetKey();
        		}
        	}
        }
        if (item != null)
            return item;
        
        return "";
    }

    /**
     * Set the initial value for the preset. This method may be called before
     * the list of presets is available.
     * 
     * @param value The initial value of the combo box
     */
    public void setValue(String value) {
      _initialValue = value;
    }

    /*
     * Returns this PTZControlEditPanel's initial value
     */
    public String getInitialValue() {
      return _initialValue;
    }
    
    /*
     * Set the PresetCombo item by preset key
     */
    public void setPresetSelection(String presetKey) {
      PTZCameraEditPanel.PresetComboItem toSelect = null;
      // The loop does not stop at a hit, so if keys repeat the last match wins; a null key matches
      // nothing and the selection is left unchanged.
      for (int i = 0; i < _control.getItemCount(); i++) {
        PTZCameraEditPanel.PresetComboItem item = (PTZCameraEditPanel.PresetComboItem)_control.getItemAt(i);
        if (item.getPresetKey().equals(presetKey)) {
          toSelect = item;
        }
      }
      if (toSelect != null) {
        _control.setSelectedItem(toSelect);
      }
    }
    
    public Component getComponent() {
        return _control;
    }

    public void setEnabled(boolean enabled) {
        if (_control != null) {
            _control.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }
    
    public VariableSetRequester getLoadRequester() {
        return new CameraListRequester(getHost());
    }

    /**
     * Process the load request finished event.
     * 
     * @param req The request which finished
     * @param exception The exception, if one occured.
     */
    public void requestFinished(Requester req, Throwable exception) {
        if (req instanceof CameraListRequester) {
            handleLoad((CameraListRequester) req);
        }
    }

    /**
     * Handle the load request from the model. The presets are filled in by
     * the camera panel, so nothing is done here.
     * 
     * @param req The request which finished
     */
    private void handleLoad(CameraListRequester req) {
        // Empty on purpose: the presets come from the camera panel, not from this load request.
        if (req.isSuccess() && _control != null) { 
           
        }
    }

    protected void handleSetRequest(VariableSetRequester req) {
        if (req instanceof CameraListRequester) {
            handleLoad((CameraListRequester) req);
        }
    }

    protected void handleWriteRequest(VariableWriteRequester req) {
        if (req instanceof DeleteRequester) {

        }
    }

}
