package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Device;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * Action allowing users to modify the device/pod icon.
 **/
class ChangeIconAction extends NBAction
{
   /** The map view. */
   private MapPluginView _view;
   
   /** The host which contains the devices. */
   private Host _host;
   
   /**
    * Create action to change the device icon
    **/
   public ChangeIconAction(MapPluginView view, Host host)
   {
      super(NLS.getString("plugin.map.changeIcon.button"));
      
      _view = view;
      _host = host;
      
      boolean enabled = false;
      
      // Enablement is fixed once at construction from the selection at that moment; it does not
      // follow later selection changes.
      for (MapIcon icon : _view.getIcons())
      {
         if (icon.isSelected())
         {
            enabled = true;
            break;
         }
      }
      
      // In order to Edit we must have at least one selected device
      setEnabled(enabled);
   }
   
   /**
    * Create the dialog.
    **/
   public void actionPerformed(ActionEvent ev)
   {
      // Create list of selected devices
      ArrayList<Device> selectedDevices = new ArrayList<Device>();
      
      // The selection is read again here, so the dialog gets the devices selected when the action
      // fires.
      for (MapIcon icon : _view.getIcons())
      {
         if (icon.isSelected())
         {
            selectedDevices.add(icon.getDevice());
         }
      }
      // Create dialog
      ChangeIconDialog dialog = new ChangeIconDialog(getFrame(ev), _host, _view, selectedDevices);
      dialog.setVisible(true);
   }
}
