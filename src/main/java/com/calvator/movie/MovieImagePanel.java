/*
 * Displays an image, or a black fill in its place, with a white-on-black speed label at the top
 * right and a message line at the top left. The setters update shared state under one lock and
 * precompute text widths. paint copies that state under the same lock and then draws outside it,
 * so a setter on another thread can't leave it half-read.
 */
package com.calvator.movie;

import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

class MovieImagePanel extends ImagePanel
{
	private Object _lock = new Object();
	private boolean _drawBlackFrame;
	private String  _speedStr;
	private int     _speedStrWidth;
	private String  _msg;
	private Dimension _msgSize;
	private FontMetrics _fontMetrics = getFontMetrics(GuiUtils.FONT_LARGE);
	/**
	 * Line height used for both text boxes; the metrics come from the large font once, at
	 * construction.
	 */
	private int _fontHeight =
		_fontMetrics.getMaxAscent() + _fontMetrics.getMaxDescent()
		+ _fontMetrics.getLeading();
	
	public MovieImagePanel(Image image)
	{
		super(image);
	}

	/**
	 * If true, then the main image will not be drawn; just a black frame
	 */
	public void setDrawBlackFrame(boolean v)
	{
		synchronized (_lock)
		{
			_drawBlackFrame = v;
		}
	}

	public void setMessage(String msg)
	{
		synchronized (_lock)
		{
			_msg = msg;
			if (msg != null)
			{
				_msgSize = new Dimension(
					_fontMetrics.stringWidth(msg), _fontHeight);
			}
			else {
				_msgSize = null;
			}
		}
	}
	
	public void setSpeed(double speed)
	{
		synchronized (_lock)
		{
			// Only 1 and the listed powers of two map to labels; any other value, such as 3,
			// leaves the previous label and width unchanged.
			if (speed == 1)
			{
				_speedStr = null;
			}
			else if (speed == 2)
			{
				_speedStr = "2x";
			}
			else if (speed == 4)
			{
				_speedStr = "4x";
			}
			else if (speed == 8)
			{
				_speedStr = "8x";
			}
			else if (speed == 16)
			{
				_speedStr = "16x";
			}
			else if (speed == 0.5)
			{
				_speedStr = "1/2x";
			}
			else if (speed == 0.25)
			{
				_speedStr = "1/4x";
			}
			else if (speed == 0.125)
			{
				_speedStr = "1/8x";
			}
			else if (speed == 0.0625)
			{
				_speedStr = "1/16x";
			}
			
			if (_speedStr != null)
			{
				_speedStrWidth = _fontMetrics.stringWidth(_speedStr);
			}
		}
	}

	public void paint(Graphics g)
	{
		boolean drawBlackFrame = false;
		Dimension msgSize = null;
		String msg = null;
		String speedStr = null;
		int speedStrWidth = 0;
		
		synchronized (_lock)
		{
			msg = _msg;
			msgSize = _msgSize;
			speedStr = _speedStr;
			speedStrWidth = _speedStrWidth;
			drawBlackFrame = _drawBlackFrame;
		}

		Graphics2D g2 = (Graphics2D)g;

		// Uses the preferred size, not the current bounds, for the black fill and for placing and
		// fitting the text.
		Dimension size = getPreferredSize();
				
		if (drawBlackFrame)
		{
			g2.setColor(Color.BLACK);
			g2.fillRect(0, 0, size.width, size.height);
		}
		else {
			super.paint(g);
		}
	
		if (speedStr != null)
		{
			g2.setColor(Color.BLACK);
			g2.fillRect(size.width - speedStrWidth, 0,
			            speedStrWidth, _fontHeight);
			g2.setColor(Color.WHITE);
			g2.setFont(GuiUtils.FONT_LARGE);
			g2.drawString(speedStr, size.width - speedStrWidth, _fontMetrics.getMaxAscent());
		}		
	
		if (msg != null)
		{
			double scale = 1.0;
			// Shrinks only horizontally: a 400-pixel message in a 300-pixel panel gets scale 0.75
			// while its height stays the same; the transform is restored after drawing.
			if (msgSize.width > size.width)
			{
				scale = (double)size.width / msgSize.width;
			}
			
			AffineTransform tr = g2.getTransform();
			g2.scale(scale, 1.0);
			g2.setColor(Color.BLACK);
			g2.fillRect(0, 0, msgSize.width, msgSize.height);
			g2.setColor(Color.WHITE);
			g2.setFont(GuiUtils.FONT_LARGE);
			g2.drawString(msg, 0, _fontMetrics.getMaxAscent());
			g2.setTransform(tr);
		}		
	}
}
