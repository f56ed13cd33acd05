package com.calvator.util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Reads Windows bitmap (BMP) images, which the Swing image loader cannot read.
 */
public class BitMapFile {
    private BitMapFile() {
    }

    /**
     * @return the image read from the BMP data, or null if it is not an image.
     */
    public static Image getBMPImage(InputStream in) throws IOException {
        // ImageIO.read leaves the stream open, so the caller must close it.
        return ImageIO.read(in);
    }
}
