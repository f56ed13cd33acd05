// Stand-in for the maker's com.apc.isxc.jpeg library, which no registry serves: JpegDecoder,
// which decodes camera JPEG frames into one image of a fixed size, so a panel showing that image
// sees every new frame. Decoding is handed on to javax.imageio.
package com.apc.isxc.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes JPEG frames of one size into the same image.
 */
public class JpegDecoder
{
	private BufferedImage _image;

	/** A decoder of frames of this size; the image is black until the first frame. */
	public JpegDecoder(int width, int height)
	{
		_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * A decoder of frames of the size of this JPEG, holding it decoded.
	 * @throws IllegalArgumentException if the bytes are not a JPEG image.
	 */
	public JpegDecoder(byte[] jpeg)
	{
		this(getSizeAndColor(jpeg)[0], getSizeAndColor(jpeg)[1]);
		decode(jpeg, 0, jpeg.length);
	}

	/**
	 * Decodes the JPEG into the image.
	 * @return <code>false</code> if the bytes are not a JPEG image of this decoder's size.
	 */
	public boolean decode(byte[] buf, int off, int len)
	{
		BufferedImage frame;
		try
		{
			frame = ImageIO.read(new ByteArrayInputStream(buf, off, len));
		}
		catch (IOException e)
		{
			return false;
		}
		if (frame == null || frame.getWidth() != _image.getWidth() || frame.getHeight() != _image.getHeight())
		{
			return false;
		}
		Graphics2D g = _image.createGraphics();
		try
		{
			g.drawImage(frame, 0, 0, null);
		}
		finally
		{
			g.dispose();
		}
		return true;
	}

	/** The image the frames are decoded into. */
	public BufferedImage getImage()
	{
		return _image;
	}

	/**
	 * Reads the header of a JPEG.
	 * @return { width, height, number of colour components }.
	 * @throws IllegalArgumentException if the bytes are not a JPEG image.
	 */
	public static int[] getSizeAndColor(byte[] jpeg)
	{
		try
		{
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg));
			Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(in);
				ImageTypeSpecifier type = reader.getRawImageType(0);
				int components = type != null ? type.getNumComponents() : reader.getImageTypes(0).next().getNumComponents();
				return new int[] { reader.getWidth(0), reader.getHeight(0), components };
			}
			finally
			{
				reader.dispose();
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Not a JPEG image: " + e.getMessage());
		}
	}
}
