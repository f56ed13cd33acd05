package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * View the alert.
 * 
 * @see NBAction
 **/
class ViewAlertAction extends NBAction
{
   /** The alert panel view. */
   private AlertPluginView _view;

   /** The alert table. */
   private AlertTable _table;

   /**
    * Creates a new ViewAlertAction.
    * 
    * @param view  the view.
    * @param table the alert table.
    **/
   public ViewAlertAction(AlertPluginView view, AlertTable table)
   {
      super(NLS.getString("plugin.alert.view_alert"));
      _view  = view;
      _table = table;
   }

   /**
    * Handle the action event, show the details of an alert.
    * 
    * @param ev  the event object.
    **/
   public void actionPerformed(ActionEvent ev)
   {
      AlertTableEntry alert = _table.getSelectedAlert();
      
      if (alert != null) 
      {
         // The device may be missing; that case is logged as an error instead of opening the
         // dialog.
         Device device = _view.findAlertDeviceById(alert.getDeviceId());
         Bot bot = null;
         
         // A bot is looked up only for Pods; for other devices bot stays null.
         if (device instanceof Pod)
            bot = _view.findBotByPod((Pod)device);
         
         if (device instanceof Pod)
         {
            // Only a Pod is passed to the details dialog.
            AlertDetailsDialog dialog = 
               new AlertDetailsDialog(
                  getFrame(ev), 
                  bot, 
                  (Pod) device, 
                  alert.getAlert()
               );
            
            dialog.setVisible(true);
         }
         else
            Logger.getLogger(getClass()).error(NLS.getString("plugin.alert.error.badDevice"));
      }
   }
}
