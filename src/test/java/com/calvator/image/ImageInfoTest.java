/*
 * Checks that ImageInfo finds an image's format and size in a byte stream. Each case encodes a new
 * 30 by 20 picture with ImageIO and gives the bytes to ImageInfo, and check() must succeed before
 * the format code or the size is read. A stream of plain text must make check() return false.
 */
package com.calvator.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The format and size read from uploaded map and device images. */
class ImageInfoTest {

    /**
     * Returns the ImageInfo only after check() has passed, so callers can read getFormat, getWidth
     * and getHeight at once. If ImageIO has no writer for the format, write returns false and
     * leaves the stream empty, so the assertion here fails.
     */
    private static ImageInfo check(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), format, out);
        ImageInfo info = new ImageInfo();
        info.setInput(new ByteArrayInputStream(out.toByteArray()));
        assertTrue(info.check());
        return info;
    }

    @Test
    void formatCodesAndSizeOfTheSupportedFormats() throws Exception {
        assertEquals(ImageInfo.FORMAT_JPEG, check("jpg").getFormat());
        assertEquals(ImageInfo.FORMAT_GIF, check("gif").getFormat());
        assertEquals(ImageInfo.FORMAT_BMP, check("bmp").getFormat());
        ImageInfo png = check("png");
        assertEquals(ImageInfo.FORMAT_PNG, png.getFormat());
        assertEquals(30, png.getWidth());
        assertEquals(20, png.getHeight());

        ImageInfo text = new ImageInfo();
        // Plain text has no image header, so check() is expected to return false rather than
        // throw.
        text.setInput(new ByteArrayInputStream("not an image".getBytes()));
        assertFalse(text.check());
    }
}
