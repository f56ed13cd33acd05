package com.calvator.plugins.nbc.map;

import com.apc.isxc.util.Host;
import com.calvator.gui.RequestJob;
import com.calvator.gui.nbc.BCApp;
import com.calvator.image.ImageCache;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;
import com.calvator.model.map.MapBackgroundImage;
import com.calvator.net.url.FileUploadJob;
import com.calvator.nls.NLS;
import com.calvator.request.nbc.map.GetCustomMapRequester;
import com.calvator.request.nbc.variable.DeleteVariableRequester;
import com.calvator.widgets.CancelJobDialogListener;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.ProgressDialog;
import com.calvator.widgets.ProgressMonitorJobListener;
import com.calvator.widgets.SwingJob;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Allows the user to change the map background image.
 **/
class ChangeMapBackgroundAction extends NBAction
{
   /** The map view. **/
   private MapPluginView _view;
   
   /**
    * Creates a new ChangeMapBackgroundAction.
    * 
    * @param view  the map view.
    **/
   public ChangeMapBackgroundAction(MapPluginView view)
   {
      super(NLS.getString("plugin.map.menu.back_map"));
      _view = view;
   }

   /**
    * Shows the image selection dialog and allows the user to either select their 
    * own image or use a default one.
    * 
    * @param ev  the action event.
    * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
    **/
   public void actionPerformed(ActionEvent ev)
   {
      MapBackgroundDialog dialog = new MapBackgroundDialog(getFrame(ev));
      dialog.setBackground(_view.getBackgroundImage(), _view.getBackgroundStyle());
      dialog.setVisible(true);

      // isOk is read right after setVisible, which relies on the dialog being modal so that it
      // blocks until closed.
      if (dialog.isOk())
      {
         // Re-read the map background image.
         GetCustomMapRequester req = 
            new GetCustomMapRequester(getHost(), _view.getSelectedDeviceGroupId());
         
         // The current server image is fetched first so the upload can reuse its id or a revert
         // can delete it.
         RequestJob job = new RequestJob(req, getComponent(ev), this);
         job.setUserObject(dialog);
         job.start();
      }
   }
   
   /**
    * Uploads the picture and updates the background of the map.
    * 
    * @param job  the job that handled the request.
    * @param req  the request made.
    **/
   private void handleRequest(RequestJob job, GetCustomMapRequester req)
   {
      MapBackgroundDialog dialog = (MapBackgroundDialog)job.getUserObject();
      ImageIcon icon = dialog.getBackgroundImage();
      int       style = dialog.getBackgroundStyle();
      File      file = dialog.getBackgroundFile();

      // If we have a map background image on the server, then lets replace the old one.
      MapBackgroundImage image = req.getMapBackgroundImage(); 
      
      // This is a reference comparison: only the shared default icon instance counts as a revert
      // to the default.
      if (icon == MapPlugin.DEFAULT_BACKGROUND_IMAGE)
      {
         if (image != null)
         {
            // Only an image already stored on the server is deleted and evicted from the cache;
            // otherwise the view is just reset.
            DeleteVariableRequester delete = new DeleteVariableRequester(getHost(), image);
            
            // Let this job run, doesn't matter if the deletion is not finished.
            new RequestJob(delete).start();
            
            // Remove from cache only if image was not default one.
            MapPlugin plugin = getMapPlugin();
            ImageCache cache = plugin.getImageCache();
            cache.remove(
               plugin.getPathForImageCache(getHost()),
               _view.getSelectedDeviceGroupId()
            );
         }
         
         _view.setBackground(icon, style);
      }
      else
      {
         try
         {
            // With a known image its id is sent, so the server image is replaced rather than added
            // again.
            upload(job.getComponent(), image, file, style);
         }
         catch (MalformedURLException e)
         {
            Logger.getLogger(getClass()).error(
               NLS.tr("plugin.map.bg.error"), e);
         }
      }
   }
   
   /**
    * Returns the map plugin for this action.
    * 
    * @return the map plugin for this action.
    **/
   private MapPlugin getMapPlugin()
   {
      return (MapPlugin)_view.getPlugin();
   }
   
   /**
    * Returns the current CalvaTor Central server.
    * 
    * @return the current CalvaTor Central server.
    **/
   private Host getHost()
   {
      BCApp app = (BCApp)BCApp.getInstance();
      return app.getCurrentServer();
   }
   
   /**
    * Performs an upload of the background file to the server.
    * 
    * @param component  the parent component.
    * @param image      the image background.
    * @param file       the file to upload.
    * @param style      the style of the image.
    * @throws MalformedURLException 
    **/
   private void upload(Component component, MapBackgroundImage image, File file, int style)
      throws MalformedURLException
   {
      Host host = getHost();
      // A malformed URL ends the upload before any job or progress dialog is created; the caller
      // logs it.
      FileUploadJob upload = new FileUploadJob(host.createURL("/nbc/image/create"));
      SwingJob job = new SwingJob(upload, component);
      
      if (image != null)
         upload.add("id", image.getId());
      
      // With no file, only the style and group are sent, which allows a style-only change.
      if (file != null)
         upload.add("bytes", file);

      upload.add("classpath", "/nbImage/nbMapBackgroundImage");
      upload.add("style", Integer.toString(style));
      upload.add("deviceGroupId", _view.getSelectedDeviceGroupId());
      
      ProgressDialog progress = ProgressDialog.create(
         component, NLS.tr("plugin.map.bg.upload"));
      // Cancelling the progress dialog cancels the upload job.
      progress.addNBDialogListener(new CancelJobDialogListener(job));
      progress.setMessage(NLS.tr("plugin.map.bg.uploading"));
      // The file travels as the job's user object so the listener can put it into the cache after
      // success.
      job.setUserObject(file);
      job.addJobListener(new ProgressMonitorJobListener(progress));
      job.addJobListener(new UploadJobListener(style));
      job.start();
   }
   
   /**
    * The class listens to events from an FileUploadJob.
    **/
   private class UploadJobListener implements JobListener
   {
      private int _style;

      public UploadJobListener(int style)
      {
         _style = style;
      }
      
      public void jobEvent(JobEvent ev)
      {
         FileUploadJob upload = (FileUploadJob)((SwingJob)ev.getJob()).getWrappedJob();
         
         if (ev.isDone())
         {
            // Check for upload errors.
            if (!upload.isSuccess() && !upload.isCancelled())
            {
               Logger.getLogger(getClass()).error(
                  NLS.tr("plugin.map.bg.error"), upload.getThrowable());
            }
            else if (ev.getThrowable() != null)
            {
               Logger.getLogger(getClass()).error(
                  NLS.tr("plugin.map.bg.error"), ev.getThrowable());
            }
            else if (!upload.isCancelled())
            {
               // Update image cache with new image.
               MapPlugin plugin = getMapPlugin();
               ImageCache cache = plugin.getImageCache();
               
               File file = (File)((SwingJob)ev.getJob()).getUserObject();
               
               // Put asynchronously in cache.
               cache.putAsync(
                  plugin.getPathForImageCache(getHost()),
                  _view.getSelectedDeviceGroupId(),
                  file
               );
               
               // The style is applied only after a successful upload, so a failed upload leaves
               // the old style in place.
               _view.setBackgroundStyle(_style);
            }
         }
      }
   }
}
