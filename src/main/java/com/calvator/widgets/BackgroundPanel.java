/*
 * Paints a background image and then an optional overlay image on top of it, both placed by the
 * one shared style: centered, at the origin, stretched to the panel size, or tiled. The
 * constructors make the panel non-opaque, so the parent shows through wherever no image is drawn.
 * The URL setters call ImageMgr.removeImage before getImage. All setters ignore a null icon and
 * keep the current image. Any Throwable thrown while painting the images is caught and dropped, so
 * failures do not propagate out of paintComponent.
 */
package com.calvator.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BackgroundPanel extends JPanel
{
	/**
	 * Style values accepted by setBackgroundStyle; any other value matches no case in
	 * paintComponent, so no image is drawn.
	 */
	public static final int CENTER = 0;
	public static final int NORMAL = 1;
	public static final int STRETCH = 2;
	public static final int TILE = 3;

	private ImageIcon _bgIcon;
	private Image _bgImage;

	private ImageIcon _fgIcon;
	private Image _fgImage;

	private int _style = CENTER;

	public BackgroundPanel()
	{
		super();
		setOpaque(false);
	}

	public BackgroundPanel(LayoutManager layout)
	{
		super(layout);
		setOpaque(false);
	}

	public BackgroundPanel(String imageURL)
	{
		this();
		_bgIcon = ImageMgr.getImage(imageURL);
		if (_bgIcon != null)
		{
			_bgImage = _bgIcon.getImage();
		}
	}

	public int getBackgroundStyle()
	{
		return _style;
	}

	public void setBackgroundStyle(int style)
	{
		_style = style;
		repaint();
	}

	public void setBackgroundImage(String imageURL)
	{
		ImageMgr.removeImage(imageURL);
		ImageIcon icon = ImageMgr.getImage(imageURL);
		if (icon != null)
		{
			_bgIcon = icon;
			_bgImage = icon.getImage();
			repaint();
		}
	}

	public void setBackgroundImage(Image image)
	{
		setBackgroundImage(new ImageIcon(image));
	}

	public void setBackgroundImage(ImageIcon icon)
	{
		if (icon != null)
		{
			_bgIcon = icon;
			_bgImage = icon.getImage();
			repaint();
		}
	}

	public void setOverlayImage(String imageURL)
	{
		ImageMgr.removeImage(imageURL);
		ImageIcon icon = ImageMgr.getImage(imageURL);
		if (icon != null)
		{
			_fgIcon = icon;
			_fgImage = icon.getImage();
			repaint();
		}
	}

	public void setOverlayImage(Image image)
	{
		setOverlayImage(new ImageIcon(image));
	}

	public void setOverlayImage(ImageIcon icon)
	{
		if (icon != null)
		{
			_fgIcon = icon;
			_fgImage = icon.getImage();
			repaint();
		}
	}

	public ImageIcon getBackgroundImage()
	{
		return _bgIcon;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			if (_bgIcon != null)
			{
				int w = getWidth();
				int h = getHeight();
				switch (_style)
				{
					case CENTER:
						int iw = _bgImage.getWidth(this);
						int ih = _bgImage.getHeight(this);
						// The offsets go negative when the image is larger than the panel,
						// cropping it equally on both sides; for example, a 200x100 panel and a
						// 300x50 image draw at (-50, 25).
						g.drawImage(_bgImage, (w-iw)/2, (h-ih)/2, this);
						break;

					case NORMAL:
						g.drawImage(_bgImage, 0, 0, this);
						break;

					case STRETCH:
						paintScaledImage(g, _bgImage, w, h);
						break;

					case TILE:
						paintTiledImage(g, _bgIcon, _bgImage, w, h);
						break;
				}
			}

			if (_fgIcon != null)
			{
				int w = getWidth();
				int h = getHeight();
				switch (_style)
				{
					case CENTER:
						int iw = _fgImage.getWidth(this);
						int ih = _fgImage.getHeight(this);
						g.drawImage(_fgImage, (w-iw)/2, (h-ih)/2, this);
						break;

					case NORMAL:
						g.drawImage(_fgImage, 0, 0, this);
						break;

					case STRETCH:
						paintScaledImage(g, _fgImage, w, h);
						break;

					case TILE:
						paintTiledImage(g, _fgIcon, _fgImage, w, h);
						break;
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * The tile step comes from the icon's dimensions, while the Image is what gets drawn at each
	 * step.
	 */
	private void paintTiledImage(Graphics g, ImageIcon icon, Image image, int width, int height)
	{
		int x0 = 0;
		int y0 = 0;
		// Without a clip, tiles cover the whole panel starting at (0, 0).
		int x1 = width;
		int y1 = height;
		int iw = icon.getIconWidth();
		int ih = icon.getIconHeight();
		Rectangle clip = g.getClipBounds();
		if (clip != null)
		{
			// Rounds the start down to a tile boundary so the tiles stay on a grid anchored at (0,
			// 0); for example, clip.x 130 with 50-pixel tiles starts at 100. A zero-sized icon
			// makes the remainder throw, and the catch in paintComponent absorbs it.
			x0 = clip.x-(clip.x % iw);
			y0 = clip.y-(clip.y % ih);
			x1 = clip.x+clip.width;
			y1 = clip.y+clip.height;
		}
		for (;y0<y1; y0+=ih)
		{
			for (int x=x0; x<x1; x+=iw)
			{
				g.drawImage(image, x, y0, null);
			}
		}
	}

	private void paintScaledImage(Graphics g, Image image, int width, int height)
	{
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform trans = new AffineTransform();
		// Each axis is scaled on its own, so the aspect ratio is not kept; for example, a 400x300
		// panel and a 200x100 image give factors 2.0 and 3.0.
		trans.scale((double) width/image.getWidth(null),
				(double) height/image.getHeight(null));
		g2.drawImage(image, trans, null);
	}
}
