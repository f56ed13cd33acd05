/*
 * Swing action for rebooting the OS, restarting the client or shutting down the OS, selected by an
 * action code. Its label comes from that code, and an unknown code throws during construction. On
 * trigger it asks for confirmation with messages keyed by the action. A yes answer sends a
 * RebootRequester through a RequestJob that is handed this object, and handleRequest then exits
 * the application.
 */
package com.calvator.gui.nbc;

import com.calvator.gui.NBAppFrame;
import com.calvator.gui.RequestJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.serveradmin.RebootRequester;
import com.calvator.widgets.AlertDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RebootAction
extends AbstractAction {

   public static final int REBOOT  = 1;
   public static final int RESTART = 2;
   public static final int SHUTDOWN = 3;
   
   private NBAppFrame _frame;
   private int _action;

   public
   RebootAction(NBAppFrame frame,
                int        action) {
      
      // getActionName runs inside the super call, so an invalid code fails before any field is
      // set.
      super(getActionName(action));
      
      _frame  = frame;
      _action = action;

   } // constructor



   public void
   actionPerformed(ActionEvent e) {
              
      String key = getTextKey();
      // The key selects both messages; for RESTART they are "nbc.osreboot.restart.msg" and
      // "nbc.osreboot.restart.info".
      int rc = 
              AlertDialog.ask(_frame, 
                    NLS.getString("nbc.osreboot." + key + ".msg"),
                    NLS.getString("nbc.osreboot." + key + ".info"));
      // Any answer other than yes leaves the request unsent.
      if (rc == AlertDialog.YES_OPTION) {
         runRequest(false);
      } // if

   } // actionPerformed
   
   
   
   private void
   runRequest(boolean force) {
            
      // The requester receives the same key as the messages, so a REBOOT action sends "reboot".
      RebootRequester req = new RebootRequester(getTextKey());
      new RequestJob(req, _frame, this).start();

   } // runRequest
   
   

   private String
   getTextKey() {
      
      switch (_action) {
         case REBOOT:
            return "reboot"; //$NON-NLS-1$
         case RESTART:
            return "restart"; //$NON-NLS-1$
         case SHUTDOWN:
            return "shutdown"; //$NON-NLS-1$
         default:
            throw new IllegalArgumentException("Unknown reboot action: " + _action); //$NON-NLS-1$
      } // switch
      
   } // getTextKey
   
   
   
   /**
    * Exits the client with status 0 once the request has been handled, for each of the three
    * actions.
    */
   private void
   handleRequest(RequestJob job,
                 RebootRequester req) {
      
      ((BCApp)BCApp.getInstance()).exit(0);

   } // handleRequest
   
   
   
   private static String
   getActionName(int action) {
      
      switch (action) {
         case REBOOT:
            return NLS.getString("nbc.menu.osControl.rebootOS");
         case RESTART:
            return NLS.getString("nbc.menu.osControl.restartNBC");
         case SHUTDOWN:
            return NLS.getString("nbc.menu.osControl.shutdownOS");
         default:
            throw new IllegalArgumentException("Unknown reboot action: " + action); //$NON-NLS-1$
      } // switch
      
   } // getActionName
   
} // RebootAction
