/*
 * Saves or loads one image on a worker thread and then reports the outcome. The constructor used
 * decides the job: an icon or image with a format and file is saved, while a file or byte array is
 * loaded. construct returns a Boolean for a save or an Image for a load. finished reads that
 * result, shows an error dialog for a false save, a null image or a thrown failure, and then
 * notifies the single listener.
 */
package com.calvator.widgets;

import com.calvator.image.ImageFormat;
import com.calvator.image.ImageUtils;
import com.calvator.nls.NLS;
import com.calvator.util.Log;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Icon;

public class ImageWorker
  extends SwingWorker
{
  private Icon _icon;

  private Image _image;
  
  private File _file;

  private ImageFormat _format;

  private byte[] _bytes;
  
  private Listener _listener;

  /**
   * Icon Constructor
   */
  public ImageWorker(Icon icon, ImageFormat format, File file,
                     Listener listener)
  {
    _icon = icon;
    _format = format;
    _file = file;

    _listener = listener;
  }
  
  /**
   * Image Constructor
   */
  public ImageWorker(Image image, ImageFormat format, File file,
                     Listener listener)
  {
    _image = image;
    _format = format;
    _file = file;

    _listener = listener;
  }
  
  /**
   * Load Constructor
   */
  public ImageWorker(File file, Listener listener)
  {
    _file = file;

    _listener = listener;
  }
  
  /**
   * Load Constructor
   */
  public ImageWorker(byte[] bytes, Listener listener)
  {
    _bytes = bytes;

    _listener = listener;
  }

  /**
   * Get the loaded image.  null if not load.
   *
   * @return Image
   */
  public Image getImage()
  {
    return _image;
  }

  /**
   * Do work on a new thread.
   *
   * @return rc
   */
  protected Object construct()
    throws Exception
  {
    // The fields are checked in this order, so an icon wins over any other field that is set. The
    // byte branch is reached only when no icon, image or file was given.
    if (_icon != null)
      return ImageUtils.write(_icon, _format, _file);
    else if (_image != null)
      return ImageUtils.write(_image, _format, _file);
    else if (_file != null)
      return ImageUtils.read(_file);
    else
      return ImageUtils.read(_bytes);
  }

  /**
   * Action event on Swing thread.
   */
  protected void finished()
  {
    Object rc = null;

    try {
      rc = get();

      // A Boolean can only come from one of the write calls; false means the save failed without
      // throwing.
      if (rc instanceof Boolean) {
        if (!(Boolean)rc) {
          AlertDialog.error(GuiUtils.getActiveWindow(),
                            NLS.getString("imageWorker.error.save.msg",
                                          _file.getAbsolutePath()),
                            NLS.getString("imageWorker.error.save.type",
                                          _format));
        }
      } else {
        // For a load, the result replaces _image, so getImage returns the loaded picture
        // afterwards.
        _image = (Image)rc;

        if (_image == null) {
          String msg = null;

          // The byte constructor leaves _file null, so this message must not use the file path.
          if (_bytes != null)
            msg = NLS.getString("imageWorker.error.load.bytes");
          else
            msg = NLS.getString("imageWorker.error.load.msg", _file.getAbsolutePath());

          AlertDialog.error(GuiUtils.getActiveWindow(), msg, null);
        }
      }
    } catch (InvocationTargetException e) {
      handleError(e);
    } catch (InterruptedException e) {
      handleError(e);
    }

    // Runs after both success and failure, so the listener hears of every job and must check
    // getImage itself.
    fireEvent();
  }

  private void handleError(Throwable exception)
  {
    String msg = null;

    // Only the two save constructors set _format, so a non-null format marks a failed save.
    if (_format != null)
      msg = NLS.getString("imageWorker.error.save.msg", _file.getAbsolutePath());
    else if (_bytes != null)
      msg = NLS.getString("imageWorker.error.load.bytes");
    else
      msg = NLS.getString("imageWorker.error.load.msg", _file.getAbsolutePath());

    Log.error(this, msg, exception);

    AlertDialog.error(GuiUtils.getActiveWindow(), msg, null);
  }

  private void fireEvent()
  {
    if (_listener != null)
      _listener.imageWorkerEvent(new Event(this));
  }

  public static class Event
    extends EventObject
  {
    public Event(Object source)
    {
      super(source);
    }

    public ImageWorker getWorker()
    {
      return (ImageWorker)getSource();
    }
  }

  public interface Listener
    extends EventListener
  {
    public void imageWorkerEvent(Event ev);
  }
}
