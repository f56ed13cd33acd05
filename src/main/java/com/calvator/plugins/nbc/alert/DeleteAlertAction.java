package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.alert.DeleteRequester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Delete selected alerts.
 * 
 * @see NBAction
 **/
class DeleteAlertAction extends NBAction
{
   /** The maximum number of alerts to delete per request. */
   private static final int ALERTS_PER_REQUEST = 1500;
   
   /** The alert panel view. */
   private AlertPluginView _view;

   /** The alert table. */
   private AlertTable _table;

   /**
    * Creates a new DeleteAlertAction.
    * 
    * @param view  the view.
    * @param table the alert table.
    **/
   public DeleteAlertAction(AlertPluginView view, AlertTable table)
   {
      super(NLS.getString("plugin.alert.del_alert"));
      _view  = view;
      _table = table;
   }

   /**
    * Handle the action event, delete an alert.
    * 
    * @param ev  the event object.
    **/
   public void actionPerformed(ActionEvent ev)
   {
      int rc = AlertDialog.remove(
         getFrame(ev), 
         NLS.getString("plugin.alert.del_alert.msg"),
         NLS.getString("plugin.alert.del_alert.info")
      );

      // 1 means the user confirmed the deletion.
      if (rc == AlertDialog.YES_OPTION)
      {
         // Rows are indices in the sorted view, so they are resolved through the sorted model
         // rather than the raw one.
         int[] rows = _table.getSelectedRows();
         ArrayList<Alert> alerts = new ArrayList<Alert>();

         for (int i=0; i<rows.length; i++)
         {
            AlertTableEntry alert = (AlertTableEntry)
               _table.getSortedModel().get(rows[i]);
            
            alerts.add(alert.getAlert());
         }
         
         // Deletes are split into batches of at most 1500, so 3200 alerts make three requests of
         // 1500, 1500 and 200.
         for(int i = 0; i < alerts.size(); i+=ALERTS_PER_REQUEST)
         {
            // subList is a view of the list, so the list must not change while the requesters hold
            // it.
            List<Alert> toDelete = alerts.subList(i, Math.min(i+ALERTS_PER_REQUEST,alerts.size()));
            RequestJob job = new RequestJob(new DeleteRequester(toDelete));
            // Each batch runs as its own job, and the batches are not ordered relative to one
            // another.
            job.start();
         }
      }
   }
}
