package com.calvator.widgets;

import javax.swing.JProgressBar;

/**
  * Our custom progress bar, usable wherever a ProgressMonitor is expected.
  */
public class NBProgressBar extends JProgressBar implements ProgressMonitor {
   public NBProgressBar() {
   }

   public void setProgress(int value) {
      setValue(value);
   }

   public void setProgressIndeterminate(boolean value) {
      setIndeterminate(value);
   }
}
