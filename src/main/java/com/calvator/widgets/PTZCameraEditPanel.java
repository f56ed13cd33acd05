package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableEditPanel;
import com.calvator.nls.NLS;
import com.calvator.parser.VariableSet;
import com.calvator.parser.datatype.StructType;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbPTZControl;
import com.calvator.parser.variable.Variable;
import com.calvator.plugins.av.CameraListRequester;
import com.calvator.plugins.config.alert.AlertAction;
import com.calvator.plugins.config.alert.AlertElement;
import com.calvator.request.DeleteRequester;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

/**
 * Presents a panel that allows the user to pick a camera with PTZ control
 */
public class PTZCameraEditPanel extends VariableEditPanel implements
        ActionListener {

    private Object _homeIDPanel;

    private static final long serialVersionUID = 1L;

    private NBComboBox _cameras = null;

    private String _initialValue;

    private ArrayList<NbPTZControl> _controls = null;

    private StructType presetMap;

    /**
     * Create a new action editor panel with the specified title, description
     * and icon.
     * 
     * @param host The Host from which to request the list of local devices.
     * @param title The translated title to display
     * @param text The translated, descriptive text to display
     * @param icon The path to the icon for this panel
     */
    public PTZCameraEditPanel(Host host, String title, String text, String icon) {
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
    public PTZCameraEditPanel(LayoutManager layout, Host host, String title,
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
    public PTZCameraEditPanel(Host host) {
        this(host, NLS.getString("config.action"), NLS
                .getString("config.action.help"),
                "/com/calvator/plugins/config/images/action.png");

        // The combo box is created only in this constructor, so panels built with the other
        // constructors keep a null _cameras and getValue returns "".
        _cameras = new NBComboBox();
        _cameras.addActionListener(this);

        // Listener is registered before load() so a later selection change can refill the preset
        // list of the linked home ID panel.
        load();
    }

    /**
     * Return the ID of the camera that is currently selected in the dropdown.
     * The ID is what should be set in the device's Value.
     * 
     * @return the ID of the Camera that is currently selected
     */
    public Object getValue() {
        CameraItem item = null;

        if (_cameras != null) {
            int index = _cameras.getSelectedIndex();
            // Index 0 is the placeholder "NONE" entry added first by handleLoad, so selecting it
            // yields an empty value rather than the string "NONE".
            if (index != 0) {
                item = (CameraItem) _cameras.getSelectedItem();
                if (item != null) {
                    return item.getId();
                }
            }
        }
        return "";
    }

    /**
     * Set the initial value for the device. When the load request is finished
     * and the list of devices is available, the selected value of the
     * combo-box will be initialized to the specified value. This method may be
     * called before the list has been retrieved from the host.
     * 
     * @param value The initial value of the combo box
     */
    public void setValue(String value) {
        _initialValue = value;
    }

    public Component getComponent() {
        return _cameras;
    }

    public void setEnabled(boolean enabled) {
        if (_cameras != null) {
            _cameras.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }
    
    public void postReset(Object action) {
		if(action != null && action instanceof AlertAction) {
			AlertElement[] elements = ((AlertAction) action).getElements();
			for(int i = 0; i < elements.length; i++) {
				// Only the first element whose class parameter id is "homeid" is linked; its panel
				// is the one actionPerformed fills with presets.
				if(elements[i].getClassParameter().getId().equals("homeid")) {
				    setHomeIDPanel(elements[i].getPanel());
					break;
				}
			}
		}
	}

    public Object getHomeIDPanel() {
        return _homeIDPanel;
    }

    public void setHomeIDPanel(Object panel) {
        _homeIDPanel = panel;
    }

    public VariableSetRequester getLoadRequester() {
        return new CameraListRequester(getHost());
    }

    /**
     * Process the load request finished event. The load request will consist of
     * a list of vm objects. Each variable will be tested for equality with the
     * initial value and if found, that item will be set as the initially
     * selected device.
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
     * Handle the load request from the model. The load request will consist of
     * a list of vm objects. Each variable will be tested for equality with the
     * initial value and if found, that item will be set as the initially
     * selected device.
     * 
     * @param req The request which finished
     */
    private void handleLoad(CameraListRequester req) {
        // A failed request leaves the previous list and selection untouched.
        if (req.isSuccess() && _cameras != null) { 
            ((DefaultComboBoxModel) _cameras.getModel()).removeAllElements();

            _controls =  new ArrayList<NbPTZControl>();
            
            VariableSet set = req.getVariableSet();
            // The placeholder goes in first so every camera's index equals its running count; with
            // two PTZ cameras the second sits at index 2.
            _cameras.addItem(new CameraItem(null));

            int index = 0;
            int count = 0;
            for (int i = 0; i < set.getVariableSize(); i++) {
                Variable var = set.getVariable(i);
                if(var instanceof NbCamera) {
                    NbCamera camera = (NbCamera)var;  
                    // Cameras without PTZ control are skipped and never counted, keeping index in
                    // step with the combo box rows.
                    if(camera.hasPTZControl()) {
                        _cameras.addItem(new CameraItem(camera));
                        count++;

                        // Comparison ignores case; if no camera matches, index stays 0 and the
                        // placeholder is selected.
                        if (camera.getId().equalsIgnoreCase(_initialValue)) {
                            index = count;
                        }
                    }
                }              
                else if(var instanceof NbPTZControl) {
                    NbPTZControl nbPTZControl = (NbPTZControl)var;
                    // Controls are kept so actionPerformed can look up a camera's preset map by
                    // its PTZ control id.
                    _controls.add(nbPTZControl);
                }
            }

            // Selecting fires actionPerformed, which fills the preset panel for the chosen camera.
            _cameras.setSelectedIndex(index); 
            _cameras.setEnabled(true);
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

    private static class CameraItem {

        private NbCamera _camera;

        public CameraItem(NbCamera camera) {
            _camera = camera;
        }

        public String getLabel() {
            String label = "NONE";

            if(_camera != null)
                label = _camera.getDisplayLabel();

            return label;
        }

        public String getId() {
            String id = "NONE";

            if(_camera != null)
                id = _camera.getId();

            return id;
        }
        
        /**
         * Returns "NONE" for the placeholder, which matches no control id, so selecting it leaves
         * the preset list as it was.
         */
        public String getPTZId() {
            String id = "NONE";

            if(_camera != null)
                id = _camera.getPTZControlId();

            return id;
        }

        public String toString() {
            return getLabel(); 
        }

    }

    public void actionPerformed(ActionEvent e) {
        if(_homeIDPanel != null  
             && _homeIDPanel instanceof PTZControlEditPanel) {
            PTZControlEditPanel editPanel = (PTZControlEditPanel) _homeIDPanel;
            
            Component c = editPanel.getComponent();
            if(c instanceof NBComboBox) {

                // Fires also while handleLoad adds items, so _controls is already a new, possibly
                // still filling, list at that point.
                CameraItem item = (CameraItem) _cameras.getSelectedItem();

                if(item != null && item.getPTZId() != null) {
                    
                    for(int i=0; i<_controls.size(); i++) {
                        if(_controls.get(i).getId().equals(item.getPTZId())) {
                            
                            NbPTZControl control = _controls.get(i);
                            // Stored in the field because PresetComboItem.toString reads the label
                            // from it; replacing it changes the text of items already shown.
                            presetMap = control.getPresetMap();
                            if(presetMap != null) {
                                ((NBComboBox)c).removeAllItems();

                                for(String key : presetMap.keySet()) {
                                    ((NBComboBox)c).addItem(new PresetComboItem(key));
                                }
                                    ((PTZControlEditPanel)_homeIDPanel).setEnabled(true);
                                    // Reapplies the saved preset key after the list is rebuilt,
                                    // since setValue on that panel may have run before any presets
                                    // existed.
                                    editPanel.setPresetSelection(editPanel.getInitialValue());
                            }
                            break;
                        }
                    } 
                }
            }
        }
    }
    
    /**
     * Inner, not static, so it reads the outer panel's current presetMap; the item holds only the
     * key, the shown label comes from the map.
     */
    public class PresetComboItem
    {
        private String presetKey;
        
        public PresetComboItem(String key)
        {
            presetKey=key;
        }
        
        public String toString()
        {
            
            // Yields null when no map has been set, which the combo box renders as blank.
            if (presetMap!=null)
            return presetMap.getString(presetKey);

            return null;
        }
        
        public String getPresetKey()
        {
            return presetKey;
        }
    }

}
