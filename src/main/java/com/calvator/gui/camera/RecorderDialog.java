package com.calvator.gui.camera;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbCamera;
import com.calvator.util.NBFormat;
import com.calvator.util.Preferences;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Creates a {@link CameraRecordDialog} and records the camera input.
 *
 */
class RecorderDialog implements CameraRecorder {
  /**
   * The dialog provides feedback on how many images have been recorded.
   */
  private CameraRecordDialog _dialog;

  /**
   * Used to format the name of the file and the directory the file is
   * placed in.
   */
  private NBFormat _format;

  /**
   * The count of recorded images.
   */
  private int _count;

  /**
   * The total size of the recorded images (KB).
   */
  private int _size;

  /**
   * The maximum number of images allowed in this recording.
   */
  private int _maxCount;

  /**
   * The maximum size (KB) allowed for this recording.
   */
  private int _maxSize;

  /**
   * The directory this recording is being recorded to.
   */
  private String _directory;

  /**
   * The file pattern.
   */
  private String _filenamePattern;

  /**
   * Begin recording the camera and shows a dialog which allows the recording
   * to be cancelled.
   *
   * @param frame   The parent frame.
   * @param host    The host whose camera this is.
   * @param camera  The camera being recorded.
   */
  public void
  start(Frame frame, Host host, NbCamera camera) {
    // The whole setup runs under the lock so isRecording() and stop() never see a half-initialised
    // recording; the modal dialog is shown only after the lock is released.
    synchronized (this) {
      Preferences prefs = Preferences.getInstance();
      _filenamePattern = prefs.get(
        "camera.record.filename",
        "image${INDEX}.jpg"
      );
      // A limit of 0 means unlimited, both here and in the dialog rows.
      _maxCount = prefs.getInt("camera.record.maxCount", 0);
      _maxSize  = prefs.getInt("camera.record.maxSize", 0);
      _count    = 0;
      _size     = 0;
      _format   = NBFormat.createFileFormat(null, null);
      _format.setHost(host);
      _format.setLabel(camera.getDisplayLabel());

      // Format the directory.
      _format.setIndexMinimumDigits(
        prefs.getInt("camera.record.digits", 6)
      );
      // The directory preference is itself a pattern, expanded with the host and camera label set
      // just above.
      _directory = _format.format(
        prefs.get("camera.record.directory", DEFAULT_DIRECTORY)
      );

      // Ensure the directory exists.
      File dir = new File(_directory);
      // The mkdirs result is ignored; a directory that cannot be created surfaces later as an
      // IOException from the first write.
      dir.mkdirs();
      _dialog = new CameraRecordDialog(frame, camera, dir.getAbsolutePath());
    }

    // Have to set visible outside of the synchronized region because it
    // is modal.
    _dialog.setVisible(true);
  }

  /**
   * Stop recording the camera.
   */
  public synchronized void
  stop() {
    stop(true);
  }

  /**
   * This method just returns whether the recording is in effect.
   */
  public synchronized boolean
  isRecording() {
    return _directory != null;
  }

  /**
   * Save the new image to a file, and update the dialog with statistics.
   */
  public void
  save(byte[] data, int offset, int length) {
    File file;
    CameraRecordDialog dialog;
    int count;
    int size;
    synchronized (this) {
      if (_directory == null) {
        return;
      }
      // Size is counted in whole KB per image, so each image truncates separately: ten 1500-byte
      // images add 10 KB, not 14.
      _size += ((length) / 1024);
      _count++;

      // The file size is now over the limit.  Stop recording.
      if (_maxSize > 0 && _size > _maxSize) {
        stop(false);
        return;
      }

      // Write the new image to the file.
      file = new File(_directory, _format.format(_filenamePattern, _count));
      dialog = _dialog;
      count = _count;
      size = _size;
    }
    FileOutputStream out = null;

    try {
      out = new FileOutputStream(file);
      out.write(data, offset, length);
      // On an IOException, ioException() has already set _format to null and the dialog is
      // disposed and nulled; later lines must not rely on either.
      dialog.addImage(count, size);

    } catch (IOException e) {
      ioException(file, e);

    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        ioException(file, e);
      }
    }

    // The new image just placed the recording count over the limit.
    // Stop recording.
    if (_maxCount > 0 && count == _maxCount) {
      stop(false);
      return;
    }
  }

  /**
   * Reset all of the private fields and dispose of the dialog.
   *
   * @param dispose   Hide and dispose of the dialog.
   */
  private synchronized void
  stop(boolean dispose) {
    // Clearing _directory is what makes isRecording() return false.
    _format         = null;
    _directory      = null;
    _filenamePattern = null;

    if (_dialog != null) {
      if (dispose) {
        _dialog.setVisible(false);
        _dialog.dispose();

        // Allow the dialog to be garbage collected.
        _dialog         = null;

      } else {
        // Without dispose the dialog stays up and its button changes to Close, so the user can
        // read the final totals.
        _dialog.changeToClose();
      }
    }
  }

  /**
   * IOExceptions while saving the file indicate that a problem has occurred.
   * Just stop recording.
   */
  private void
  ioException(File file, IOException exception) {
    // Disposing first ends the recording, so one failed file stops the whole session.
    stop(true);
    Logger log = Logger.getLogger(getClass());
    log.error(NLS.getString("camera.record.ioException",
      file.getAbsolutePath()), exception
    );
  }

  /**
   * Displays feedback to the user while a recording is active.
   */
  private class CameraRecordDialog extends NBDialog {
    /**
     * The label which displays the number of images recorded.
     */
    private JLabel _countLabel;

    /**
     * The label which displays the size of the images recorded.
     */
    private JLabel _sizeLabel;

    /**
     * Initialize all the GUI components.
     *
     * @param frame       The parent frame.
     * @param camera      The camera being recorded.
     * @param directory   The directory the recording is being saved to.
     */
    public
    CameraRecordDialog(
      Frame     frame,
      NbCamera  camera,
      String    directory
    ) {
      // The 12 and the button id 8 are values understood by NBDialog and are passed through
      // unchanged.
      super(frame, NLS.getString(NLS.getString("camera.record.title")), true,
        12
      );
      setButtonText(8, NLS.getString("camera.record.stop"));

      // Read the preferences.
      _countLabel = new JLabel("                    "); // 20 spaces
      _sizeLabel  = new JLabel("                    "); // 20 spaces
      Preferences prefs = Preferences.getInstance();
      int count = prefs.getInt("camera.record.maxCount", 0);
      int size  = prefs.getInt("camera.record.maxSize", 0);

      // Create the form.
      FormPanel pane = new FormPanel();
      pane.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 5));

      addRow(pane, "camera.record.label", NLS.getString(camera.getDisplayLabel()));
      addRow(pane, "camera.record.directory", directory);
      addRow(pane, "camera.record.maxCount", count == 0 ?
        NLS.getString("camera.record.unlimited") : Integer.toString(count)
      );
      addRow(pane, "camera.record.maxSize", size == 0 ?
        NLS.getString("camera.record.unlimited") : Integer.toString(size)
      );
      pane.addRow(Box.createVerticalStrut(5), true);
      pane.addRow(NLS.getString("camera.record.count"), _countLabel, true);
      pane.addRow(NLS.getString("camera.record.size"), _sizeLabel, true);

      JLabel image = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/camera.png"));
      image.setVerticalAlignment(SwingConstants.TOP);
      getContentPane().setLayout(new BorderLayout(10, 0));
      getContentPane().add(image, BorderLayout.WEST);
      getContentPane().add(pane, BorderLayout.CENTER);
      pack();

      centerInFrame();

      EventInitializer.addEventListeners(this);
    }

    /**
     * The cancelled method is overridden so that when the user presses the
     * cancel button or the OK button and a recording is active, the recording
     * is stopped.
     */
    @Override
    public void
    cancel() {
      // Cancel always disposes, even while recording.
      RecorderDialog.this.stop(true);
    }

    /**
     * When the recording has stopped and the user presses the close button,
     * the dialog should be hidden and disposed.
     */
    @Override
    public void
    ok() {
      // While recording, OK only stops and switches to Close; after recording has stopped it
      // disposes the dialog.
      RecorderDialog.this.stop(!RecorderDialog.this.isRecording());
    }

    /**
     * Called by the parent dialog so that after recording has stopped, the
     * user can close the dialog.
     */
    public void
    changeToClose() {
      setButtonText(8, NLS.getString("nbDialog.close"));
    }

    /**
     * Called by the parent dialog as an image is recorded.  Updates the labels
     * in the dialog.
     *
     * @param count   The count of recorded images.
     * @param size    The total size of recorded images (KB).
     */
    public void
    addImage(int count, int size) {
      Runnable runner = new Runnable() {
        public void run() {
          _countLabel.setText(Integer.toString(count));
          _sizeLabel.setText(Integer.toString(size));
        }
      };

      try {
        // Blocks the recording thread until the labels are updated; interruption or a failure in
        // the update is silently ignored.
        SwingUtilities.invokeAndWait(runner);
      } catch (InterruptedException e) {
      } catch (InvocationTargetException e) {
      }
    }

    private void
    addRow(FormPanel pane, String key, String label) {
      pane.addRow(NLS.getString(key), new JLabel(label));
    }
  }
}
