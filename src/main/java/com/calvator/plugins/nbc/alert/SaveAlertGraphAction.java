package com.calvator.plugins.nbc.alert;

import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBAction;
import com.calvator.widgets.PictureChooser;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.jfree.chart.ChartPanel;

/**
 * Shows the Save As dialog and saves the alert chart to the selected file.
 **/
class SaveAlertGraphAction extends NBAction
{
   /** The chart. **/
   private ChartPanel _chart;
   
   /**
    * Creates a new SaveAlertGraphAction.
    **/
   public SaveAlertGraphAction(ChartPanel chart)
   {
      super(NLS.getString("plugin.alert.menu.save"));
      _chart = chart;
   }
   
   /*----------------------------------------------------------
    * See NBAction
    *----------------------------------------------------------
    */
   public boolean isEnabled()
   {
      // Always enabled, whatever state the parent action would report.
      return true;
   }

   /**
    * Transfers the image to a BufferedImage and shows the image chooser dialog.
    **/
   public void actionPerformed(ActionEvent ev)
   {
      // Force a validate in order to set the width and height correctly.
      _chart.validate();

      // Create a buffered image of the same size as the chart.
      BufferedImage image = 
         ImageUtils.createCompatibleImage(_chart.getWidth(), _chart.getHeight());

      // Get the graphics context and draw a screenshot of the chart to it.
      Graphics2D g = image.createGraphics();
      // The screenshot is taken after validate so that its size matches the buffered image created
      // from the chart's width and height.
      g.drawImage(ImageUtils.screenshot(_chart), 0, 0, _chart);
      g.dispose();

      PictureChooser chooser = new PictureChooser();
      chooser.setImagePreview(image);
      int rc = chooser.showSaveDialog(_chart);
      
      // Nothing is saved unless the dialog was approved with a file chosen.
      File file = chooser.getSelectedFile();
      if (rc == PictureChooser.APPROVE_OPTION && file != null)
         chooser.saveFile();
   }
}
