package com.calvator.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JViewport;

/**
  * This is a special purpose layout manager to meet our needs.  It does the normal layout 
  * of members based on the components need but if the component has a 'map' position then 
  * it is positioned at that location (x,y).  Also, when rendering on the canvas, members 
  * are all positioned in a grid.
  */
public class NBCanvasLayout implements LayoutManager {
   private Dimension iconSize;
   private int       hGap, vGap;
  
   /**
     * Creates a new layout manager with the given size.
     */
   NBCanvasLayout(Dimension iconDim) {
      iconSize = iconDim;
      hGap = 5;
      vGap = 5;
   }

   /**
     * Gets the size of the visual boundaries of each icon in the canvas.
     */
   public Dimension getIconSize() {
      return iconSize;
   }

   /**
     * Sets the size of the visual boundaries of each icon in the canvas.
     */
   public void setIconSize(Dimension size) {
      if (size != null) {
         iconSize = size;
      }
   }

   public int getHGap() {
      return hGap;
   }
   
   public void setHGap(int val) {
      hGap = val;
   }
   
   public int getVGap() {
      return vGap;
   }
   
   public void setVGap(int val) {
      vGap = val;
   }

   /**
     * Computes the grid rectangle that contains the provided point.
     *
     * @param point   Used to determine the grid rectangle.
     * @return        The grid rectangle for the given point.
     */
   public Rectangle closestRectangle(Container parent, Point point) {
      return closestRectangle(parent, point.x, point.y);
   }
   
   /**
     * Computes the grid rectangle that contains the provided point.
     *
     * @param x,y     Identifies the grid rectangle.
     * @return        The grid rectangle for the given point.
     */
   public Rectangle closestRectangle(Container parent, int x, int y) {
      final Insets insets = parent.getInsets();
      // Grid pitch is the icon size plus the gap. With a 125 icon and a gap of 5, x=260 falls in
      // column 260/130=2, whose cell starts at 260 plus the left inset.
      final int width     = iconSize.width  + hGap;
      final int height    = iconSize.height + vGap;
      final int col       = x / width;
      final int row       = y / height;
      
      // The row offset adds insets.right, not insets.top, so with uneven insets the rectangle is
      // shifted by the right inset.
      return new Rectangle(col*width + insets.left, row*height + insets.right, iconSize.width, iconSize.height);
   }
   
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to determine the size
     * that this layout manager requires.
     * 
     * @param parent    The parent to use the layout manager.
     */
   public Dimension preferredLayoutSize(Container parent) {
      int numColumns = 0;
      int numRows    = 0;
      final Dimension size = getSize(parent);
      
      
      //  Assumed mid-range values for medium resolution.
      if (size.width == 0) {
         size.width = 300;
      }
      
      if (iconSize.width == 0) {
         iconSize.width = 125;
      }
      
      // The layout size is computed from the canvas model, not from the container's child
      // components.
      final NBCanvasModel model = ((NBCanvas) parent).getModel();
      final int num = model.size();
      
      if (num == 0) {
         return size;
      }
      final Insets insets = parent.getInsets();
      int leftOver        = num;
      Rectangle usedRect  = new Rectangle(insets.left, insets.top, 0, 0);
      
      
      //  Get all of the preferred rectangles assuming they exist and area legal.
      for (int i = 0; i < num; i++) {
         NBCanvas.Cell c  = model.getCell(i);
         
         if (isPreferredPoint(c)) {
            Point point = c.item.getMapPosition();
            Rectangle tmp = new Rectangle(point.x, point.y, iconSize.width, iconSize.height);
            
            usedRect = usedRect.union(tmp);
            --leftOver;
         }
      }
      
      if (leftOver == 0) {
         return new Dimension(usedRect.width + insets.right, usedRect.height + insets.top);
      }
      
      
      final int width  = iconSize.width  + hGap;
      final int height = iconSize.height + vGap;
      
      // numColumns is clamped to 1 so that a container narrower than one icon still yields a
      // finite row count.
      numColumns = (size.width - (insets.left + insets.right)) / width;
      if (numColumns == 0) {numColumns = 1;}
      // numRows counts every cell, including map-placed ones, so the preferred height can be more
      // than the layout actually uses.
      numRows    = (int)Math.ceil((double)num / numColumns);
      
      
      //  Now, add the normal ones.
      Rectangle rect = new Rectangle(insets.left, usedRect.height, insets.left + insets.right + (numColumns*width), insets.bottom + (numRows*height) + usedRect.height);
      Rectangle tmp  = rect.union(usedRect);
      
      return new Dimension(tmp.width, tmp.height);
   }
    
      
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to determine the minimum 
     * size that this layout manager requires.
     * 
     * @param parent    The parent to use the layout manager.
     */
   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to add a layout component.  This
     * control layout manager does not deal with parent/child component layouts.
     */
   public void addLayoutComponent(String name, Component comp) {
   }
   
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to remove a layout component. This
     * control layout manager does not deal with parent/child component layouts.
     */
   public void removeLayoutComponent(Component comp) {
   }
   
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to layout a container.
     * 
     * @param parent    The parent to use the layout manager.
     */
   public void layoutContainer(Container parent) {
      final Dimension size = getSize(parent);
      final Insets insets  = parent.getInsets();
      final NBCanvasModel model = ((NBCanvas) parent).getModel();
      int count                 = model.size();
      
      if (count == 0) {
         return;
      }
      
      Rectangle usedRect  = new Rectangle(insets.left, insets.top, 0, 0);
      final ArrayList normalList = new ArrayList();
     
      //  Get all of the preferred rectangles assuming they exist and area legal.
      for (int i = 0; i < count; i++) {
         NBCanvas.Cell c  = model.getCell(i);
         
         if (isPreferredPoint(c)) {
            Point point = c.item.getMapPosition();
            
            c.setSize(iconSize);
            c.setLocation(point.x, point.y);
         
            usedRect = usedRect.union(c.size);
         }
         else {
            normalList.add(c);
         }
      }
      
      //  Now, add the normal ones.
      int left   = insets.left;
      int line   = insets.top;
      
      // The flow starts below the map-placed block only if some cell actually extended it past the
      // top inset.
      if (usedRect.height > insets.top) {
         line = usedRect.height + vGap;
      }
      
      count = normalList.size();
      int width = size.width - (insets.right + insets.left);
      
      for (int i = 0; i < count; i++) {
         final NBCanvas.Cell c = (NBCanvas.Cell)normalList.get(i);
         
         c.setSize(iconSize);
         c.setLocation(left, line);
         
         left += hGap + iconSize.width;
         
         // The row wraps early when one more icon would not fit. With width 300, icon 125 and gap
         // 5, the second icon sits at x=130, and 130+5+125=260 still fits, so row one holds two
         // icons.
         if ((left + hGap + iconSize.width) > width) {
            line += iconSize.height + vGap;
            left  = insets.left;
         }
      }
   }
   
   /**
     * Checks that the item of the give cell has a preferred point (ie. last known x,y position).
     */
   boolean isPreferredPoint(final NBCanvas.Cell cell) {
      if (cell == null || cell.item == null) {
         return false;
      }
      
      Point point = cell.item.getMapPosition();
      
      // The value -1 in either coordinate marks a cell with no stored position, so that cell goes
      // into the flowing grid.
      if ((point == null)   || 
          (point.x == -1)   ||
          (point.y == -1)) {
            return false;
      }
      return true;
   }
   
   /**
     * Attempts to get the size of the input component.
     */
   private Dimension getSize(Container c) {
      int w     = c.getWidth();
      int h     = c.getHeight();
      Container parent = c.getParent();

      if (parent instanceof JViewport) {

         w = parent.getWidth();
         h = parent.getHeight();
      }

      if (parent != null) {
         Container pparent = parent.getParent();

         if (pparent instanceof JViewport) {

            w = pparent.getWidth();
            h = pparent.getHeight();
         }
      }

      Container owner = parent;

      while ((w == 0) && (owner != null)) {
         owner = owner.getParent();

         if (owner == null) {
            break;
         }

         w = owner.getWidth();
         h = owner.getHeight();
      }
      
      return new Dimension(w, h);
   }
}
