package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.calvator.util.Preferences;
import com.zookitec.event.EventInitializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * Displays an image.  Provides popup menu options to select a region of the
 * image and optionally zoom in on that region.
 */
public class ImagePanel
  extends JComponent
  implements ImageDisplayer, Scrollable
{
  private static final String PREF_MAINTAIN_RATIO = "imagePanel.maintainRatio";

  private static final int SCROLLABLE_INCREMENT = 15;

  /**
   * The minimum selection size.
   */
  private static final int MINIMUM_SELECTION = 16;

  /**
   * The selection rectangle.
   */
  private int _x1, _x2, _y1, _y2;

  /**
   * The tangent of the image.
   */
  private double _tangent;

  /**
   * Zoom factors.
   */
  private double _scaleX, _scaleY;

  /**
   * Zoom displacement.
   */
  private int _translateX, _translateY;

  /**
   * The image to display.
   */
  private Image _image;

  /**
   * Image panel is allowed to zoom.
   * True if the popup menu should display a zoom option.
   */
  private boolean _allowZoom;

  /**
   * Whether the panel is displaying a zoomed image.
   */
  private boolean _isZoom;

  /**
   * Image panel is allowed to show popup menu.
   */
  private boolean _allowPopup;

  /**
   * Draw a directional arrow to indicate direction and coordinates?
   */
  private boolean _drawDirection;

  /**
   * Whether the selection is cleared when the mouse is released.
   */
  private boolean _boxZoom;

  /**
   * Center flag.
   */
  private boolean _center;

  /**
   * The drop down menu.
   */
  private NBPopupMenu _popup;

  /**
   * The maintain ratio item for the drop down menu.
   */
  private NBCheckBoxMenuItem _ratioItem;

  /**
   * The zoom in for the drop down menu.
   */
  private NBMenuItem _zoomInItem;
  
  /**
   * The zoom out for the drop down menu.
   */
  private NBMenuItem _zoomOutItem;

  // Use the Image size by default.
  private boolean _useImageSize = true;

  private Color _selectColor = Color.yellow;

  /**
   * Creates a new <code>ImagePanel</code> object.
   */
  public ImagePanel()
  {
    super();

    _allowZoom = true;
    _ratioItem = new NBCheckBoxMenuItem(NLS.getString("imagePanel.ratio"),
                                        100);
    _zoomInItem = new NBMenuItem(NLS.getString("imagePanel.zoomIn"),
                                 0);
    _zoomOutItem = new NBMenuItem(NLS.getString("imagePanel.zoomOut"),
                                  1);
    _popup = new NBPopupMenu();

    // -1 marks that there is no selection, as tested by isSelection.
    _x1 = _x2 = -1;

    Preferences prefs = Preferences.getInstance();

    // The maintain-ratio choice is read from the saved user preferences, and it is saved again by
    // _ratioItem_actionPerformed.
    _ratioItem.setSelected(prefs.getBoolean(PREF_MAINTAIN_RATIO, false));

    setAllowZoom(true);
    setDrawDirection(false);
    setDoubleBuffered(false);
    setOpaque(true);
    setPreferredSize(new Dimension(320, 240));
    setShowPopup(true);
    
    EventInitializer.addEventListeners(this);
  }

  /**
   * Creates a new <code>ImagePanel</code> object.
   *
   * @param image a <code>Image</code> value
   */
  public ImagePanel(Image image)
  {
    this();
    setImage(image, false);
  }

  /**
   * Sets whether the panel is allowed to zoom by popup menu.
   */
  public void setAllowZoom(boolean v)
  {
    _allowZoom = v;

    // The ratio item stands for all three zoom items being in the menu, so they are added or
    // removed together and never twice.
    if (GuiUtils.contains(_popup, _ratioItem)) {
      if (!v) {
        _popup.remove(_zoomInItem);
        _popup.remove(_zoomOutItem);
        _popup.remove(_ratioItem);
        // Turning zoom off also leaves any zoomed view and clears the selection.
        _zoomOutItem_actionPerformed(null);
      }
    } else if (v) {
      _popup.add(_zoomInItem);
      _popup.add(_zoomOutItem);
      _popup.add(_ratioItem);
    }
  }

  /**
   * Sets whether the panel shows popup menu.
   */
  public void setShowPopup(boolean v)
  {
    _allowPopup = v;
  }

  /**
   * Adds JMenuItem to popup menu.
   */
  public void addPopupMenuItem(JMenuItem item)
  {
    _popup.add(item);
  }
  
  /**
   * Adds NBMenu to popup menu.
   */
  public void addPopupMenu(NBMenu item)
  {
    _popup.add(item);
  }

  /**
   * Adds NBRadioButtonMenu item to popup menu.
   */
  public void addPopupMenuItem(NBRadioButtonMenuItem item)
  {
    _popup.add(item);
  }
  
  /**
   * Sets the color in which the selections are drawn.
   *
   * @param c a <code>Color</code> value
   */
  public void setSelectColor(Color c)
  {
    if (c != null)
      _selectColor = c;
  }

  /**
   * Returns the image object that contains this panel's image.
   *
   * @return an <code>Image</code> value
   */
  public Image getImage()
  {
    return _image;
  }

  /**
   * Sets whether or not to resize the image panel based on the image size or
   * let the parent determine the size of the image panel.
   *
   * @param useImageSize a <code>boolean</code> value
   */
  public void setUseImageSize(boolean useImageSize)
  {
    _useImageSize = useImageSize;

    // Apply the image size explicitly as the preferred size.
    if (_useImageSize)
      if (_image != null)
        setPreferredSize(
          new Dimension(_image.getWidth(this),_image.getHeight(this)));
  }
  
  /**
   * Use the Image size as the preferred size.
   *
   * @param image The image to display
   */
  public void setImage(Image image, boolean keepZoom)
  {
    _image = image;

    if (_image != null) {
      int w = _image.getWidth(this);
      int h = _image.getHeight(this);

      // If the image is not loaded yet, getWidth and getHeight return -1, so the tangent and
      // preferred size can be wrong until loading finishes.
      _tangent = (double)h / (double)w;

      // make this the same size as the image
      if (_useImageSize)
        setPreferredSize(new Dimension(w, h));
    }

    if (!keepZoom) {
      _zoomOutItem_actionPerformed(null);
    }

    Preferences prefs = Preferences.getInstance();

    _ratioItem.setSelected(prefs.getBoolean(PREF_MAINTAIN_RATIO, false));
    repaint();
  }

  /**
   * If you have call this method to get the size of the newly set image,
   * you will get a different value depending on the timing this is called.
   * This is because imageUpdate will get called until entire image is laod,
   * so, this could be done after you called the setImage method.
   */
  public void setImage(Image image)
  {
    
    // Setting the same image again only repaints it and keeps the zoom. A different image always
    // zooms out.
    if (_image != image) {
      _image = image;

      if (image != null) {
        Dimension size = getPreferredSize();
        int width = image.getWidth(this);
        int height = image.getHeight(this);
  
        // The tangent is only recomputed when the size changes from the current preferred size, so
        // it may be left over from an earlier image of the same size.
        if (size.width != width || size.height != height) {
          if(_useImageSize)
            setPreferredSize(new Dimension(width, height));

          revalidate();

          // height / width
          _tangent = (double) height / width;
        }
      }

      _zoomOutItem_actionPerformed(null);
    } else {
      // The same image was set again; repaint it.
      repaint();
    }
  }

  /**
   * Checks to see whether the user is drawing the selection.
   *
   * @return true if the user is drawing the selection and
   * false if he's not.
   */
  public boolean isDrawingSelection()
  {
    boolean select = false;

    if (isSelection()) {
      int w = Math.abs(_x2 - _x1);
      int h = Math.abs(_y2 - _y1);

      // Both sides must be larger than 16 pixels to count as a drawn box. A smaller one is treated
      // as a click and is cleared on release.
      select = (w > MINIMUM_SELECTION && h > MINIMUM_SELECTION);
    }

    return select;
  }

  /**
   * Draw the image.
   *
   * @param g a <code>Graphics</code> value
   */
  public void paint(Graphics g)
  {
    if (_image == null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      return;
    }

    if (!_isZoom) {
      if(_useImageSize) {
        g.drawImage(_image, 0, 0, null);
      } else {
        g.drawImage(_image, 0, 0, getWidth(), getHeight(), null);
      }
    } else {
      Graphics2D g2 = (Graphics2D)g;
      AffineTransform transform = g2.getTransform();

      // The order is scale first, then translate, so the translation is measured in image pixels.
      // The saved transform is put back so the selection is drawn unscaled.
      g2.scale(_scaleX, _scaleY);
      g2.translate(_translateX, _translateY);
      if (_useImageSize)
        g2.drawImage(_image, 0, 0, null);
      else
        g2.drawImage(_image, 0, 0, getWidth(), getHeight(), null);
      g2.setTransform(transform);
    }

    if (isSelection()) {
      g.setColor(_selectColor);

      if(_drawDirection)
      {

        int point_size = 5;
        // The arrow points from the drag point back toward the start: the tip sits 10 pixels from
        // (x2, y2) and the 10 pixel wide base sits 31 pixels away.
        double angle = Math.atan2(_y1 - _y2, _x1 - _x2);
        double endx = _x2 + Math.cos(angle) * 10.;
        double endy = _y2 + Math.sin(angle) * 10.;
        double startx = _x2 + Math.cos(angle) * 30.;
        double starty = _y2 + Math.sin(angle) * 30.;

        double arrowBasex = startx + Math.cos(angle) * 1.;
        double arrowBasey = starty + Math.sin(angle) * 1.;

        double arrowLeftx = arrowBasex + Math.cos(angle + Math.PI / 2.) * 5.;
        double arrowLefty = arrowBasey + Math.sin(angle + Math.PI / 2.) * 5.;

        double arrowRightx = arrowBasex - Math.cos(angle + Math.PI / 2.) * 5.;
        double arrowRighty = arrowBasey - Math.sin(angle + Math.PI / 2.) * 5.;

        GeneralPath arrow = new GeneralPath();

        arrow.moveTo((float)endx,(float)endy);
        arrow.lineTo((float)arrowLeftx, (float)arrowLefty);
        arrow.lineTo((float)arrowRightx,(float) arrowRighty);
        arrow.closePath();

        Graphics2D g2 = (Graphics2D) g;
        g2.fill(arrow);
        g2.draw(new Line2D.Double(_x1,_y1,endx,endy));
        // A 5 pixel circle marks the start point of the direction line.
        g.drawArc(_x1-(point_size/2),_y1-(point_size/2),point_size,point_size,0,360);
      }
      else
       g.drawRect(Math.min(_x1, _x2), Math.min(_y1, _y2),
                  Math.abs(_x1 - _x2), Math.abs(_y1 - _y2));
    }
  }

  // Scrollable interfaces
  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect,
                                        int orientation, int direction)
  {
    return SCROLLABLE_INCREMENT;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation, int direction)
  {
    return SCROLLABLE_INCREMENT;
  }

  public boolean getScrollableTracksViewportWidth()
  {
    return false;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * Shows the drop down menu.
   *
   * @param x a <code>int</code> value
   * @param y a <code>int</code> value
   */
  private void showPopup(int x, int y)
  {
    if (_allowPopup) {
      _zoomInItem.setEnabled(isSelection());
      _zoomOutItem.setEnabled(_isZoom);

      // An empty menu is not shown, for example when zoom is disabled and no items were added.
      if (_popup.getComponentCount() > 0)
        _popup.show(ImagePanel.this, x, y);
    }
  }

  /**
   * Clears the selection.
   */
  private void clearSelection()
  {
    _x1 = _x2 = -1;
    repaint();
  }
  
  /**
   * Is there a selection?
   *
   * @return a <code>boolean</code> value
   */
  private boolean isSelection()
  {
    // -1 in either x coordinate means no selection. The y coordinates are never checked.
    return _x1 != -1 && _x2 != -1;
  }

  ////////////////////////////////////////////////////////////////////////////
  // Event listeners
  ////////////////////////////////////////////////////////////////////////////
  private void this_mousePressed(MouseEvent ev)
  {
    if (SwingUtilities.isLeftMouseButton(ev)) {
      if(isDrawDirection())
      {
        clearSelection();
        // In direction mode the line always starts at the centre of the panel and ends at the
        // click.
        _x1 = getWidth()/2;
        _y1 = getHeight()/2;
        _x2 = ev.getX();
        _y2 = ev.getY();
      }
      else if (_allowZoom) {
        clearSelection();
        _x1 = ev.getX();
        _y1 = ev.getY();
        // _x2 = -1 means the drag has not started yet, so isSelection stays false until the first
        // drag.
        _x2 = -1;

        // The start point is clamped into the panel so that a press on the border still gives
        // valid coordinates.
        if (_x1 < 0)
          _x1 = 0;
        else if (_x1 >= getWidth())
          _x1 = getWidth() - 1;

        if (_y1 < 0)
          _y1 = 0;
        else if (_y1 >= getHeight())
          _y1 = getHeight() - 1;
      }
    } else if (ev.isPopupTrigger())
      showPopup(ev.getX(), ev.getY());
  }

  private void this_mouseReleased(MouseEvent ev)
  {
    if (_allowZoom) {
      if (ev.isPopupTrigger())
        showPopup(ev.getX(), ev.getY());
      else {
        if (!this.isDrawingSelection())
          clearSelection();//if not drawing box then you have clicked
        else if (isBoxZoom() ||isDrawDirection())
          clearSelection();
      }
    } else if (ev.isPopupTrigger())
      showPopup(ev.getX(), ev.getY());
    else if (isDrawDirection() || isBoxZoom())
    	clearSelection();
  }

  private void this_mouseDragged(MouseEvent ev)
  {
    // Selections cannot be dragged while zoomed, because the coordinates would be in screen space
    // and not in image space.
    if (SwingUtilities.isLeftMouseButton(ev) && !_isZoom) {
      int x2 = ev.getX();
      int y2 = ev.getY();
      int rx1, ry1, rx2, ry2;

      if (x2 < 0)
        x2 = 0;
      else if (x2 >= getWidth())
        x2 = getWidth() - 1;

      if (_ratioItem.isSelected() && !isDrawDirection()) {
        int signX = (x2 - _x1) > 0 ? 1 : -1;
        // The vertical sign comes from the raw mouse y, because y2 is recomputed below and cannot
        // give the direction.
        int signY = (ev.getY() - _y1) > 0 ? 1 : -1;

        // With the ratio option on, y2 follows from the horizontal drag scaled by the image's
        // height/width, so a 640x480 image and a 100 pixel drag give a 75 pixel tall selection.
        y2 = _y1 + ((int)(_tangent * Math.abs(x2 - _x1))) * signY;

        if (y2 < 0) {
          y2 = 0;
          // The selection hit the top edge, so x2 is shortened to keep the same ratio against the
          // clamped height.
          x2 = (int)(Math.abs(y2 - _y1) / _tangent) * signX + _x1;
        } else if (y2 > getHeight()) {
          // The bottom edge is clamped to height - 1 while the test uses height, so y2 equal to
          // the height is left as it is.
          y2 = getHeight() - 1;
          x2 = (int)(Math.abs(y2 - _y1) / _tangent) * signX + _x1;
        }
      } else {
        if (y2 < 0)
          y2 = 0;
        else if (y2 >= getHeight())
          y2 = getHeight() - 1;
      }

      // The repaint area has to cover both the old and the new selection corner, or the outline
      // drawn before stays on screen.
      if (_x2 != -1) {
        rx1 = Math.min(_x1, Math.min(_x2, x2));
        ry1 = Math.min(_y1, Math.min(_y2, y2));
        rx2 = Math.max(_x1, Math.max(_x2, x2));
        ry2 = Math.max(_y1, Math.max(_y2, y2));
      } else {
        rx1 = Math.min(_x1, x2);
        ry1 = Math.min(_y1, y2);
        rx2 = Math.max(_x1, x2);
        ry2 = Math.max(_y1, y2);
      }

      _x2 = x2;
      _y2 = y2;

      if(isDrawDirection())
        repaint();
      else
        repaint(rx1, ry1, rx2 - rx1 + 1, ry2 - ry1 + 1);
    }
  }

  private void this_mouseMoved(MouseEvent ev)
  {
  }

  private void _zoomInItem_actionPerformed(ActionEvent ev)
  {
    _isZoom = true;
    // The scale stretches the selected box to fill the panel, so a 100x50 box on a 400x300 panel
    // gives scales of 4.0 and 6.0. A zero width or height divides by zero.
    _scaleX = getWidth() / (double)Math.abs(_x2 - _x1);
    _scaleY = getHeight() / (double)Math.abs(_y2 - _y1);
    // The translation moves the top left corner of the selection to the origin, and paint applies
    // it after the scale.
    _translateX = -(_x1 < _x2 ? _x1 : _x2);
    _translateY = -(_y1 < _y2 ? _y1 : _y2);
    // The selection is cleared after the zoom values are taken, because clearing resets _x1 and
    // _x2 to -1.
    clearSelection();
  }

  private void _zoomOutItem_actionPerformed(ActionEvent ev)
  {
    _isZoom = false;
    clearSelection();
  }

  private void _ratioItem_actionPerformed(ActionEvent ev)
  {
    Preferences.getInstance().putBoolean(PREF_MAINTAIN_RATIO, _ratioItem.isSelected());
  }

  /**
   * If you would like to draw a directional arrow from screen center
   * rather than making a selection.  Set this... and the ImagePanel
   * will draw a directional arrow.
   *
   * @return Whether to draw directional arrow
   */
  public boolean isDrawDirection()
  {
    return _drawDirection;
  }

  public void setDrawDirection(boolean drawDirection)
  {
    _drawDirection = drawDirection;
  }

  public int getX1()
  {
    return _x1;
  }

  public void setX1(int x1)
  {
    _x1 = x1;
  }

  public int getY1()
  {
    return _y1;
  }

  public void setY1(int y1)
  {
    _y1 = y1;
  }

  /**
   * The length of the directional line in pixels
   *
   * @return The line length
   */
  public double getLineLength()
  {
    // rise
    double rise = _y1 - _y2;
    // run
    double run = _x1 - _x2;

    // line length
    double distance = Math.sqrt(Math.pow(rise, 2) + Math.pow(run, 2));

    return distance;
  }

  public int getHorizontalLineLengthScale()
  {
    // The result uses the current selection ends, measured against half the panel width.
    return getHorizontalLineLengthScale(_x1, _x2);
  }

  /**
   * Calculates the speed setting based on the magnitude of the line length
   *
   * @return Speed setting, between -5 and 5
   */
  public int getHorizontalLineLengthScale(int x1, int x2) {
    // Divide the image into four basic quadrants, which will help us determine
    // how to calculate the speed/direction based on the exact click point.
    int max = getWidth() / 2;
    int distance = x2 - x1;

    return calculateScale(distance, max);
  }

  public int getVerticalLineLengthScale()
  {
    return getVerticalLineLengthScale(_y1, _y2);
  }

  public int getVerticalLineLengthScale(int y1, int y2)
  {
    // Divide the image into four basic quadrants, which will help us determine
    // how to calculate the speed/direction based on the exact click point.
    int max = getHeight() / 2;
    // Reverse this, because the origin for the camera is upper left, not lower left
    int distance = y1 - y2;

    return calculateScale(distance, max);
  }

  private int calculateScale(int distance, int max)
  {
    int scale = 0;
    int sign = 1;

    if (distance != 0) {
      int edge = max;

      if (distance < 0){
        sign = -1;
      }

      // edge is the distance left to the panel edge, so the scale grows as the point gets near the
      // edge. For example max 100 and distance 80 give 100 / 20 = 5, and distance 30 gives 1.
      edge = (max * sign) - distance;

    if(edge != 0) {
        scale = max / edge;
    }
    }

    // Verify scale is within reasonable limits.
    if(Math.abs(scale) > 5)
    {
      scale = 5 * sign;
    }

    return scale;
  }

  public int getX2()
  {
    return _x2;
  }

  public void setX2(int x2)
  {
    _x2 = x2;
  }

  public int getY2()
  {
    return _y2;
  }

  public void setY2(int y2)
  {
    _y2 = y2;
  }

  public boolean isBoxZoom()
  {
    return _boxZoom;
  }

  public void setBoxZoom(boolean boxZoom)
  {
    _boxZoom = boxZoom;
  }

  public boolean getCenter()
  {
    return _center;
  }
  
  public void setCenter(boolean center)
  {
    _center = center;
  }

  /**
   * Enables or disables the maintain ratio menu item.
   * 
   * @param value
   */
  public void setRatioEnabled(boolean value)
  {
    _ratioItem.setEnabled(value);
  }
  
  /**
   * Selects or deselects the maintain ratio menu item.
   * 
   * @param value
   */
  public void setRatioSelected(boolean value)
  {
    _ratioItem.setSelected(value);
  }


}
