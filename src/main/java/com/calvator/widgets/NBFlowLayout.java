package com.calvator.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JViewport;

/**
  * This layout is very simular to the one already provided with Java, updated to meet our needs.
  */
public class NBFlowLayout implements LayoutManager {
   public final static int CENTER     = 0;
   public final static int LEFT       = 1;
   public final static int RIGHT      = 2;
   
   public final static int TOP        = 100;
   public final static int BOTTOM     = 101;
   
   /**
    * These values are calculate() mode flags; MIN_SIZE also serves as the fallback width when the
    * insets use up all of the space.
    */
   protected static final short MIN_SIZE	   = 10;
   protected static final short PREF_SIZE		= 11;
   protected static final short SET_LAYOUT	= 12;

   
   int align, vAlign, hGap, vGap;
   

   /**
    * This one shared instance is only safe for containers that don't change its alignment or gaps,
    * because any setter affects every user.
    */
   static NBFlowLayout defaultInstance = null;
   
   public static NBFlowLayout getInstance() {
      synchronized (NBFlowLayout.class) {
         if (defaultInstance == null) {
            defaultInstance = new NBFlowLayout();
         }
      }
      return defaultInstance;
   }

   public NBFlowLayout() {
      this(CENTER, 5, 5);
   }
   
   /**
     * Creates a new lightweight control layout manager based on the given alignment.
     * 
     * @param alignment    Sets the alignment for this layout manager.
     */
   public NBFlowLayout(int alignment) {
      this(alignment, 5, 5);
   }
   
   /**
     * Creates a new lightweight control layout manager based on the given alignment with the given horisontal 
     * and vertical gaps.
     * 
     * @param alignment    Sets the alignment for this layout manager.
     * @param hgap     The spacing (left & right) between each member.
     * @param vgap     The spacing (up & down) between each member.
     */
   public NBFlowLayout(int alignment, int hgap, int vgap) {
      setAlignment(alignment);
      hGap   = hgap;
      vGap   = vgap;
      vAlign = CENTER;
   }
   
   /**
     * Gets the current alignment.
     */
   public int getAlignment() {
      return align;
   }
   
   /**
     * Sets the current alignment.
     */
   public void setAlignment(int alignment) {
      // An out-of-range alignment falls back to CENTER, not to the nearest valid value.
      if (alignment < 0 || alignment > RIGHT) {
         alignment = CENTER;
      }
      align = alignment;
   }

   /**
     * Sets the current vertical alignment.
     */
   public void setVerticalAlign(int val) {
      // Values other than CENTER, TOP and BOTTOM are silently ignored. vAlign is stored but never
      // read by performLayout.
      if (val == CENTER || val == TOP || val == BOTTOM) {
         vAlign = val;
      }
   }

   /**
     * Gets the current vertical alignment.
     */
   public int getVerticalAlign() {
      return vAlign;
   }
   
   /**
     * Gets the current horisonal gap.
     */
   public int getHGap() {
      return hGap;
   }
   
   /**
     * Sets the current horisonal gap.
     */
   public void setHGap(int val) {
      hGap = val;
   }
   
   /**
     * Gets the current vertical gap.
     */
   public int getVGap() {
      return vGap;
   }
   
   /**
     * Sets the current vertical gap.
     */
   public void setVGap(int val) {
      vGap = val;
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
     * Implements the interface, <b>LayoutManager</b> as the container uses this to determine the size
     * that this layout manager requires.
     * 
     * @param parent    The parent to use the layout manager.
     */
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
         Dimension dim = getSize(parent);
         
         // A width of 200 is assumed before the container is realised, so the first preferred size
         // is still finite.
         if (dim.width == 0) {
            dim.width = 200;
         }
         Vector rows = calculate(parent, dim.width, PREF_SIZE);
         return sizeRows(rows);
		}
	}
   
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to determine the minimum 
     * size that this layout manager requires.
     * 
     * @param parent    The parent to use the layout manager.
     */
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
         Dimension dim = getSize(parent);
         if (dim.width == 0) {
            dim.width = 200;
         }
         Vector rows = calculate(parent, dim.width, MIN_SIZE);
         return sizeRows(rows);
		} //synchronized
	}
   
   /**
     * Implements the interface, <b>LayoutManager</b> as the container uses this to layout a container.
     * 
     * @param parent    The parent to use the layout manager.
     */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
         Dimension dim = getSize(parent);

			Vector rows = calculate(parent, dim.width, SET_LAYOUT);
         
         Vector list = getComponents(parent);
         performLayout(list, parent.getInsets(), dim, rows);
		} //synchronized
	}
   
   /**
    * Lays out the Container by giving each child the preferred size
    * unless that it is too wide for the window, in which case it is
    * wrapped onto subsequent "rows".  Invisible components are ignored.
    *
    * The insets of the container are included in this calculation.
    *
    */
   private void performLayout(Vector components, Insets insets, Dimension size, Vector rows) {
      short align 				  = (short)this.align;
      
      int x 					  = 0;
      int y 					  = insets.top;
      
   	int highCount        	  = rows.size();
	   LogicalRow row 			= null;
      
		for (int i = 0; i < highCount; i++) {
			row = (LogicalRow)rows.elementAt(i);
         
			switch (align) {
            case CENTER:  {
   				// CENTER ignores the insets. row.width includes one trailing hGap for each
   				// component, so the centred row sits slightly left of centre.
   				x = (size.width - row.width) / 2;
   				break;
            }
				case LEFT:  {
    					x = insets.left + hGap;
    					break;
            }
				case RIGHT: {
					x = size.width - (row.width + hGap);
					break;
            }
         } //switch
         
         //  What it does here is loop thru the components that belong to the row and layout its component.
   		int total = components.size();
         // Invisible components inside the index range are skipped, which also keeps them from
         // taking up horizontal space.
         for (int j = row.startIndex; j <= row.endIndex && j < total; j++) {
            Component c = (Component)components.elementAt(j);
            
            if (c.isVisible()) {
               Dimension dim = c.getPreferredSize();
               c.setSize(dim);
      
               c.setLocation(x, y);
      
               x += dim.width + hGap;
            }
   		} //for

         // Each row advances y by its height, which already includes vGap.
         y += row.height;
		} //for
   }
   
   /**
    * Get the components for the specified container
    */
   private Vector getComponents(Container parent) {
      Vector list = new Vector();
      int count   = parent.getComponentCount();
      
      for (int i = 0; i < count; i++) {
         list.addElement(parent.getComponent(i));
      }
      return list;
   }
   
   /**
    * Attempts to get the size of the input component.
    */
   protected Dimension getSize(Container c) {
      int w = c.getWidth();
      int h = c.getHeight();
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
      while (w == 0 && owner != null) {
         owner = owner.getParent();
         if (owner == null) {
            break;
         }
         
         w = owner.getWidth();
         h = owner.getHeight();
      }
      
      return new Dimension(w, h);
   }
   
   /**
    * Converts the rows to a Dimension object.
    */
	protected Dimension sizeRows(Vector rows) {
		int w 			  = 0; // Width of the longest Row
		int h 	        = 0; // Height to accomodate all rows
		// Each row's width and height already include the gaps, so the result has one trailing
		// hGap and one trailing vGap.
		int count 	    = rows.size();

		for (int i = 0; i < count; i++) {
			LogicalRow row = (LogicalRow)rows.elementAt(i);

			w = Math.max(w, row.width);
			h += row.height;
		} //for

		return new Dimension(w, h);
	}
   
   /**
    * Returns a Vector of "logical rows".  This is a convenience
    * wrapper around calculate(Vector, Insets, int, short).
    */
   private Vector calculate(Container parent, int maxWidth, short flags) {
      Vector list = getComponents(parent);
      
      return calculate(list, parent.getInsets(), maxWidth, flags);
   }
   
   /**
    * Creates an Vector of LogicalRow objects.
    */
	private Vector calculate(Vector components, Insets insets, int maxWidth, short flags) {
		Vector               vector   = new Vector();
		int 				rightBorder;
		LogicalRow 			currRow;

      
		rightBorder = insets.left + insets.right;
		maxWidth -= rightBorder;
		
      if (maxWidth <= 0) {
         maxWidth = MIN_SIZE;
      }

	   //  Get some beginning state.
	   currRow = new LogicalRow();
     	currRow.startIndex = 0;
      
		vector.addElement(currRow);

		int count = components.size();
		for (int i = 0; i < count; i++) {
			Component c = (Component)components.elementAt(i);
         
         if (c.isVisible()) {
   			Dimension dim = null;
            
            if (flags == MIN_SIZE) {
               dim = c.getMinimumSize();
            }
            else {
   				dim = c.getPreferredSize();
            }
            
   			// The +1 makes a component that would exactly fill maxWidth wrap to a new row. The
   			// very first component can open a new row after the initial one, leaving that first
   			// row empty with width and height of 0.
   			if ((currRow.width + dim.width + 1) > maxWidth) {
   				currRow = new LogicalRow();
   				currRow.startIndex = i;
   				vector.addElement(currRow);
   			} //if
         
   			currRow.height = Math.max(currRow.height, (dim.height + vGap));
   			currRow.width += dim.width + hGap;
            
            //  Where to stop the row from having drawn before going to next row.
   			currRow.endIndex = i;
         } //if
		} //for

		return vector;
	}
   
   /**
    * Contains information about logical row Vector.  The concept of this class is that
    * the components are listed starting at startIndex until endIndex.  So, when this
    * class is generated, it uses the component Vector indexes from start to end for this
    * row.
    *
    * The start & end indexes are what determines which component members belong to this
    * row.
    */
	protected static class LogicalRow {
		int width;		   // Width of logical row
		int height; 		// Max height of logical row
		int startIndex;	// Index to first Component on row
		int endIndex;		// Index to last Component on row
	}
   
}
