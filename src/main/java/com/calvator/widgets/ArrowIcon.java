/*
 * Paints a small triangular arrow pointing in one of four directions, sized from the inherited
 * width and height. When the inherited isWin flag is set, it hands drawing to a shared
 * BasicArrowButton's paintTriangle. Otherwise it draws an outlined triangle from three lines in
 * shadow and highlight colors, and those colors swap when the component is disabled.
 */
package com.calvator.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class ArrowIcon extends BaseIcon
{
   /**
    * The values equal SwingConstants NORTH, EAST, SOUTH and WEST, so direction can be passed
    * straight to BasicArrowButton.paintTriangle.
    */
   public final static int NORTH = 1;
   public final static int EAST  = 3;
   public final static int SOUTH = 5;
   public final static int WEST  = 7;

   /**
    * One shared instance used only for its paintTriangle; the NORTH given here is irrelevant
    * because each call passes its own direction.
    */
   protected static BasicArrowButton basic = new BasicArrowButton(NORTH);

   protected int direction;

   public ArrowIcon(int direction)
   {
      this.direction = direction;
   }


   public void paintIcon(Component c, Graphics g, int x, int y)
   {  
      // Shifts both drawing paths 2 pixels down.
      y += 2;

      if (isWin)
      {
         basic.paintTriangle(g, x + 1, y + 1, (width + 4) / 2, direction, c.isEnabled());
         return;
      }

      int w = getIconWidth();
      int m = w / 2;

      // (a, b) is the icon's center, used as the triangle's center point.
      int a = x + m;
      int b = y + height / 2;

      paintTriangle(g, c.isEnabled(), isWin, c.getBackground(), a, b);

   }  // end FUNCTION: ArrowIcon.paintIcon(...)


   protected void paintTriangle(Graphics g, boolean isEnabled, boolean doFill, Color background, int x, int y)
   {
      Color shadow = UIManager.getColor("controlShadow");
      Color lightShadow = UIManager.getColor("controlLtHighlight");
      Color lead = isEnabled ? shadow : lightShadow;
      Color trail = isEnabled ? lightShadow : shadow;
      Point a = null;
      Point b = null;
      Point c = null;

      // NORTH and SOUTH use a half-width of 3 * width / 4: with width and height of 8, NORTH gives
      // points (x-6, y+4), (x, y-4) and (x+6, y+4).
      int w = 3 * width / 4;
      int h = height / 2;

      switch(direction)
      {

         case ArrowIcon.NORTH :
            a = new Point(x - w, y + h);
            b = new Point(x, y - h);
            c = new Point(x + w, y + h);
            break;

         case ArrowIcon.EAST :
            w = width / 2;
            a = new Point(x - w, y - h);
            b = new Point(x + w, y);
            c = new Point(x - w, y + h);
            break;

         case ArrowIcon.SOUTH :
            a = new Point(x - w, y - h);
            b = new Point(x, y + h);
            c = new Point(x + w, y - h);
            break;

         // Covers WEST and any other direction value.
         default:
            w = width / 2;
            a = new Point(x + w, y - h);
            b = new Point(x - w, y);
            c = new Point(x + w, y + h);
            break;
      }


      // Two edges use the trail color and one uses the lead color, giving an etched look that
      // inverts when disabled.
      g.setColor(trail);
      g.drawLine(a.x, a.y, b.x, b.y);

      g.setColor(lead);
      g.drawLine(b.x, b.y, c.x, c.y);

      g.setColor(trail);
      g.drawLine(c.x, c.y, a.x, a.y);

   }  // end FUNCTION: ArrowIcon.paintTriangle(...)

}  // end CLASS: ArrowIcon
