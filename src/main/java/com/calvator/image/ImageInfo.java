package com.calvator.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Finds the format and size of an image from its data, without decoding the pixels.
 * Set the input, call {@link #check()}, then read the results.
 */
public class ImageInfo {
    public static final int FORMAT_JPEG = 0;
    public static final int FORMAT_GIF = 1;
    public static final int FORMAT_PNG = 2;
    public static final int FORMAT_BMP = 3;

    /**
     * Indexed by the FORMAT_ constants, so the order must match their values.
     */
    private static final String[] FORMAT_NAMES = {"jpeg", "gif", "png", "bmp"};

    private InputStream _in;
    /**
     * Stays -1 until check succeeds, and afterwards for a format not in FORMAT_NAMES.
     */
    private int _format = -1;
    private String _formatName;
    private int _width;
    private int _height;

    public void setInput(InputStream in) {
        _in = in;
    }

    /**
     * Reads the image's header from the input.
     * @return true if the data is an image in a format that can be read.
     */
    public boolean check() {
        try (ImageInputStream iis = ImageIO.createImageInputStream(_in)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                // A false result leaves every field as an earlier call set it.
                return false;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis);
                _formatName = reader.getFormatName();
                // Only the first image in the data is measured, using the first reader that claims
                // the format.
                _width = reader.getWidth(0);
                _height = reader.getHeight(0);
            } finally {
                reader.dispose();
            }
            _format = -1;
            for (int i = 0; i < FORMAT_NAMES.length; i++) {
                if (FORMAT_NAMES[i].equalsIgnoreCase(_formatName)) {
                    _format = i;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Returns one of the FORMAT_ constants, or -1 for another format. */
    public int getFormat() {
        return _format;
    }

    public String getFormatName() {
        return _formatName;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
