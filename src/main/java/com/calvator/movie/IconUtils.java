/*
 * Builds small vector icons for media buttons: play, pause, stop, fast, slow and skip forward and
 * backward. Each factory returns a BaseIcon subclass. On every paint, BaseIcon.paintIcon saves the
 * transform, enables antialiasing, moves to the icon's origin and calls the subclass's drawIcon.
 * drawIcon lays out one or two shapes with translate calls and paints each through drawShape.
 * drawShape picks the gradient or the gray disabled colours from the component's current enabled
 * state.
 */
package com.calvator.movie;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

/**
 * Utility class for getting play, pause, etc.
 * icons for use on buttons.
 */

public abstract class IconUtils
{
	/**
	 * Every icon is 14 pixels tall and its shapes are 10 pixels tall, which paintIcon centres by
	 * shifting them down 2 pixels; skip and pause icons override the 14-pixel width with their
	 * own.
	 */
	private static final int SHAPE_HEIGHT   = 10;
	private static final int ICON_HEIGHT    = 14;
	private static final int TRIANGLE_WIDTH = 14;
	private static final int BAR_WIDTH      = 5;
	private static final int PAUSE_BAR_WIDTH= 6;

	private static final Color FILL_COLOR  = Color.GRAY;
	private static final Color STROKE_COLOR = Color.BLACK;

	/**
	 * Both disabled colours are computed once when the class loads; the black stroke works out to
	 * gray level 128.
	 */
	private static final Color DISABLED_FILL_COLOR   = getDisabledColor(FILL_COLOR);
	private static final Color DISABLED_STROKE_COLOR = getDisabledColor(STROKE_COLOR);
	private static final Color BAR_FILL_COLOR        = FILL_COLOR.brighter();
	
	/**
	 * Creates a gray-scale version of the input color.
	 */
	private static Color getDisabledColor(Color color)
	{
		int rgb = color.getRGB();
        int percent = 50;

		// For FILL_COLOR gray (128,128,128) the weighted sum is 128, divided by 3 gives 42, and
		// the next line moves it halfway toward 255: 255 - (213*50/100) = 149.
		int gray = (int)((0.30 * ((rgb >> 16) & 0xFF) + 0.59 * ((rgb >>  8) & 0xFF)
		                                          + 0.11 * ((rgb >>  0) & 0xFF)) / 3);
		gray = 255 - (((255 - gray) * (100-percent)) / 100);
		// The clamps keep the value a valid channel before it is shifted into the red, green and
		// blue bytes.
		if (gray < 0)
			gray = 0;
		if (gray > 255)
			gray = 255;

		return new Color(rgb & 0xFF000000
		                 | (gray << 16)
		                 | (gray <<  8)
		                 | (gray <<  0));
	}
	
	/**
	 * Gets the play icon for use on buttons
	 */
	public static Icon createPlayIcon()
	{
		return new PlayIcon();
	}

	/**
	 * Gets the pause icon for use on buttons
	 */
	public static Icon createPauseIcon()
	{
		return new PauseIcon();
	}

	/**
	 * Gets the stop icon for use on buttons
	 */
	public static Icon createStopIcon()
	{
		return new StopIcon();
	}

	/**
	 * Gets the fast icon for use on buttons
	 */
	public static Icon createFastIcon()
	{
		return new FastIcon(true);
	}

	/**
	 * Gets the slow icon for use on buttons
	 */
	public static Icon createSlowIcon()
	{
		return new FastIcon(false);
	}

	/**
	 * Gets the skip forward icon for use on buttons
	 */
	public static Icon createSkipForwardIcon()
	{
		return new SkipIcon(true);
	}

	/**
	 * Gets the skip backward icon for use on buttons
	 */
	public static Icon createSkipBackwardIcon()
	{
		return new SkipIcon(false);
	}
	
	//***********************************************************
	private abstract static class BaseIcon implements Icon
	{
		/**
		 * One-pixel outline stroke, set on the graphics before each drawIcon call.
		 */
		private Stroke _stroke = new BasicStroke((float)(1));
		private boolean _forward;
		private GradientPaint _fill;
		
		/**
		 * @param forward - for shapes that can be directional, specifies whether
		 * the shape is facing forward or backward.
		 */
		public BaseIcon(boolean forward)
		{
			_forward = forward;
			if (forward)
			{
				// Gradient coordinates are in the translated icon space, so the gradient spans the
				// 14-pixel width from gray to brighter gray; the backward case swaps the ends so
				// the bright side is on the left.
				_fill = new GradientPaint(
 					0, 0, FILL_COLOR,
 					ICON_HEIGHT, 0, FILL_COLOR.brighter());
			}
			else {
				_fill = new GradientPaint(
 					ICON_HEIGHT, 0, FILL_COLOR,
 					0, 0, FILL_COLOR.brighter());
			}
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2 = (Graphics2D)g;
			// The transform is saved because drawIcon implementations translate between shapes;
			// restoring it keeps those offsets out of the caller's graphics.
			AffineTransform transform = g2.getTransform();
			
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// The 2-pixel offset places the 10-pixel shapes in the middle of the 14-pixel height.
			g2.translate(x, y + 2);
			g2.setStroke(_stroke);
				
			drawIcon(c, g2);
			
			g2.setTransform(transform);
		}

		public int getIconWidth()
		{
			return ICON_HEIGHT;
		}
		public int getIconHeight()
		{
			return ICON_HEIGHT;
		}
		
		protected boolean isForward()
		{
			return _forward;
		}
		
		protected void drawShape(Component c, Graphics2D g2, Shape shape)
		{
			// Enabled state is read from the painting component each time, so the icon turns gray
			// when its button is disabled; filling before drawing puts the outline on top.
			if (c.isEnabled())
			{
				g2.setPaint(_fill);
			}
			else {
				g2.setColor(DISABLED_FILL_COLOR);
			}
			
            g2.fill(shape);
            if (c.isEnabled())
            {
                g2.setColor(STROKE_COLOR);
            }
            else {
            	g2.setColor(DISABLED_STROKE_COLOR);
            }
			g2.draw(shape);
		}

		protected abstract void drawIcon(Component c, Graphics2D g2);
		
		/**
		 * Creates a solid triangle
		 * @param forward - whether the triangle is pointing forward or backwards
		 */
		protected static Shape createTriangle(int w, int h, boolean forward)
		{
		    Polygon triangle = new Polygon();
		    
		    // Forward puts the apex at the right edge, (w, h/2); with h = 10 that is y = 5, and
		    // odd heights round down.
		    if (forward)
		    {
            triangle.addPoint(0, 0);
            triangle.addPoint(w, h / 2);
            triangle.addPoint(0, h);
		    }
		    else {
            triangle.addPoint(w, 0);
            triangle.addPoint(0, h / 2);
            triangle.addPoint(w, h);
		    }
		    
		    return triangle;	
		}
	}	

	//***********************************************************
	private static class PlayIcon extends BaseIcon
	{
	    private Shape _triangle = createTriangle(TRIANGLE_WIDTH, SHAPE_HEIGHT, true);
	    
	    public PlayIcon()
	    {
	    	super(true);
	    }

		protected void drawIcon(Component c, Graphics2D g2)
		{
			drawShape(c, g2, _triangle);
		}
	}
	
	//***********************************************************
	private static class StopIcon extends BaseIcon
	{
	    /**
	     * Rounded rectangle filling the full 14-pixel width with corner arcs of 4.
	     */
	    private Shape _square =
            new RoundRectangle2D.Double(0, 0, ICON_HEIGHT, SHAPE_HEIGHT, 4, 4);
	    
	    public StopIcon()
	    {
	    	super(true);
	    }

		protected void drawIcon(Component c, Graphics2D g2)
		{
			drawShape(c, g2, _square);
		}
	}
	
	//***********************************************************
	private static class FastIcon extends BaseIcon
	{
	    private Shape _triangle;
	    
	    public FastIcon(boolean forward)
	    {
	    	super(forward);
	    	// Half-width triangles of 7 pixels, so the pair drawn in drawIcon fills 14 pixels.
	    	_triangle = createTriangle(TRIANGLE_WIDTH/2, SHAPE_HEIGHT, forward);
	    }

		protected void drawIcon(Component c, Graphics2D g2)
		{
			drawShape(c, g2, _triangle);
            // Shifts by one triangle width so the second triangle sits directly after the first;
            // paintIcon restores the transform afterward.
            g2.translate(TRIANGLE_WIDTH/2, 0);
            drawShape(c, g2, _triangle);
		}
	}

	//***********************************************************
	private static class SkipIcon extends BaseIcon
	{
	    private Shape _triangle;
	    private Shape _bar;

	    public SkipIcon(boolean forward)
	    {
	    	super(forward);
	    	_triangle = createTriangle(TRIANGLE_WIDTH, SHAPE_HEIGHT, forward);
            _bar = new RoundRectangle2D.Double(0, 0, BAR_WIDTH, SHAPE_HEIGHT, 4, 4);
	    }
	    
		protected void drawIcon(Component c, Graphics2D g2)
		{
            // Forward draws the triangle and then the bar, backward the bar and then the triangle,
            // so the bar is always on the pointing side; either way the width is 14 + 5 = 19,
            // matching getIconWidth.
            if (isForward())
            {
            	drawShape(c, g2, _triangle);
                g2.translate(TRIANGLE_WIDTH, 0);
                drawShape(c, g2, _bar);
            }
            else {
                drawShape(c, g2, _bar);
                g2.translate(BAR_WIDTH, 0);
            	drawShape(c, g2, _triangle);
            }
		}

		public int getIconWidth()
		{
			return TRIANGLE_WIDTH + BAR_WIDTH;
		}
	}

	//***********************************************************
	private static class PauseIcon extends BaseIcon
	{
	    private Shape _bar;
 
	    public PauseIcon()
	    {
	    	super(true);
            _bar = new RoundRectangle2D.Double(0, 0, PAUSE_BAR_WIDTH, SHAPE_HEIGHT, 4, 4);
	    }
	    
		protected void drawIcon(Component c, Graphics2D g2)
		{
			drawShape(c, g2, _bar);
            // Leaves a 2-pixel gap between the bars: 6 + 2 + 6 = 14, the width getIconWidth
            // reports.
            g2.translate(PAUSE_BAR_WIDTH + 2, 0);
			drawShape(c, g2, _bar);
		}

		public int getIconWidth()
		{
			return 2*PAUSE_BAR_WIDTH + 2;
		}
	}
}
