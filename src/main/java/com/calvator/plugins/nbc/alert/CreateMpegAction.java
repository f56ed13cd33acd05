package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.AlertClip;
import com.calvator.nls.NLS;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.NBFileChooser;
import com.calvator.widgets.ProgressDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * Shows a save dialog box to the user and saves the alert clip to an MPEG
 * at the specified location.
 **/
public class CreateMpegAction extends AbstractAction
{
   /** The parent dialog for this action. **/
   private Dialog _owner;

   /** The alert clip that represents this MPEG. **/
   private AlertClip _alertClip;

   /** The progress dialog. **/
   private ProgressDialog _progress;

   /**
    * Creates a new CreateMpegAction.
    * 
    * @param owner      the parent dialog this action is from.
    * @param alertClip  the clip of the alert selected.
    **/
   public CreateMpegAction(Dialog owner, AlertClip alertClip)
   {
      super(NLS.getString("plugin.alert.make_mpeg"));
      _owner = owner;
      _alertClip = alertClip;
   }

   /**
    * Shows the saved file dialog box.
    * 
    * @param ev  the action event.
    * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
    **/
   public void actionPerformed(ActionEvent ev)
   {
      NBFileChooser chooser = new NBFileChooser();
      File file = null;
      
      chooser.setMultiSelectionEnabled(false);
      chooser.addExtension(new String[] { "mpeg", "mpg" }, "MPEG File");
      chooser.showSaveDialog(_owner);

      // Loops until a file is accepted or the chooser is cancelled; each declined overwrite
      // reopens the dialog, so the loop re-reads the new selection.
      while (!chooser.wasCanceled())
      {
         file = chooser.getSelectedFile();

         // A null selection without cancel would spin here forever, since nothing in the loop
         // changes the chooser state on this path.
         if (file == null)
            continue;

         String name = file.getName();
         
         // Any name not ending in .mpeg or .mpg gets .mpg appended, so "clip" becomes "clip.mpg"
         // and "clip.avi" becomes "clip.avi.mpg".
         if ((!name.endsWith(".mpeg") && !name.endsWith(".mpg")) )
            file = new File(file.getAbsolutePath() + ".mpg");

         // The existence check runs on the name after the extension is added, so the overwrite
         // prompt covers the file that will actually be written.
         if (file.exists())
         {
            int rc = AlertDialog.ask(
               _owner,
               NLS.tr("plugin.alert.encode.overwrite.msg", file.getName()),
               NLS.tr("plugin.alert.encode.overwrite.info")
            );

            // 2 means the user declined to overwrite the file.
            if (rc == AlertDialog.NO_OPTION)
               chooser.showSaveDialog(_owner);
            else
            {
               // The old file is removed before encoding starts; its delete result is not checked.
               file.delete();
               break;
            }
         }
         else break;
      }
      
      // Cancel is checked again because the loop ends both on acceptance and on cancel.
      if (!chooser.wasCanceled())
      {
         _progress = new ProgressDialog(_owner);
         _progress.setIndeterminate(false);
         _progress.setCancelEnabled(true);
         _progress.setMessage(NLS.getString("plugin.alert.mpeg.progressMsg", file));
         // The progress dialog waits 100 ms before deciding whether to pop up and shows after 500
         // ms, so short encodes may never show it.
         _progress.setMillisToDecideToPopup(100);
         _progress.setMillisToPopup(500);
         _progress.start();
   
         // The owner must be an AlertDetailsDialog, or this cast throws ClassCastException.
         startLocalJPEGtoMPEG((AlertDetailsDialog)_owner, file, _progress);
      }
   }

   /**
    * Starts the local Java JPEG to MPEG service.
    * 
    * @param progress  the progress dialog.
    **/
   private void startLocalJPEGtoMPEG(
      AlertDetailsDialog dialog, File file, ProgressDialog progress)
   {
      // The progress field is passed rather than the parameter; both hold the same dialog when
      // called from actionPerformed.
      dialog.createMPEG(_alertClip, file, _progress);
   }
}
