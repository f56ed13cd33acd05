package com.calvator.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Useful image utilities.
 */
public abstract class ImageUtils {
    
    /**
     * Create an appropriate image that is exactly the 
     * specified size.
     */
    public static BufferedImage createCompatibleImage(int width, int height) {
        // Try to use a hardware optimized bitmap...
        BufferedImage image = null;
        
        /*
         * If we're in headless mode then we should not try to
         * acquire a graphics config because the graphics environment
         * will return a headless device and throw an exception.
         */
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // A headless environment has no screen configuration, so a plain RGB buffer is used in its
        // place; that type has no alpha channel.
        if (ge.isHeadlessInstance()) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        else {
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            image = gc.createCompatibleImage(width, height);
        }
        return image;
    }
    
    /**
     * Take a snapshot of the specified component.
     */
    public static BufferedImage screenshot(Component component) {
        // The component needs a non-zero width and height, since a BufferedImage cannot be created
        // with zero size.
        BufferedImage image = createCompatibleImage(component.getWidth(), component.getHeight());
        Graphics g = image.createGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }
    
    /**
     * Return the w,h of the image denoted by the specified byte[].
     */
    public static Dimension getSize(byte[] image) {
        ImageInfo info = new ImageInfo();
        Dimension size = new Dimension();
        
        info.setInput(new ByteArrayInputStream(image));
        // Unrecognised data leaves the dimension at 0 by 0 rather than throwing.
        if (info.check()) {
            size.width  = info.getWidth();
            size.height = info.getHeight();
        }
        
        return size;
    }
    
    /**
     * Load an image resource.
     */
    public static Image read(Class clazz, String resource) throws IOException {
        // A missing resource yields a null stream, which ImageIO.read rejects.
        return ImageIO.read(clazz.getResourceAsStream(resource));
    }
    
    /**
     * Load an image.
     */
    public static Image read(File file) throws IOException {
        FileInputStream fis  = null;
        FileChannel     channel = null;
        FileLock lock = null;
        Image image = null;
        
        try {
            fis = new FileInputStream(file);
            channel = fis.getChannel();

            // Block here while waiting on acquiring the lock. It will be 
            // released when either one of these methods are invoked:
            //
            // 1. lock.release()
            // 2. channel.close()
            // 3. channel is closed via Thread.interrupt()
            // 4. channel is closed asynchronously via another thread
            // 5. or when the JVM is terminated.
            //
            // Note that the shared locks should only be mutually exclusive 
            // with write locks. If the platform or file system does not 
            // support shared locks then it may use an exclusive lock.
            lock = channel.lock(0, Long.MAX_VALUE, true);
            
            // The shared lock spans the whole file, so a writer holding the exclusive lock in
            // write(Image, ImageFormat, File) cannot change it while it is being decoded.
            image = ImageIO.read(new BufferedInputStream(fis));
        }
        catch (IllegalArgumentException e) {}
        finally {
            try {
                if (lock != null) {
                    lock.release();
                }
            }
            catch (IOException e) {}
            
            try {
                if (fis != null) {
                    // The lock is released before the stream is closed, because closing the stream
                    // also closes the channel the lock belongs to.
                    fis.close();
                }
            }
            catch (IOException e) {}
        }
        
        return image;
    }
    
    /**
     * Turn a byte[] into an image.
     */
    public static Image read(byte[] image) throws IOException {
        // ImageIO.read returns null when no reader recognises the bytes; ImageCache's job then
        // builds an icon from null.
        BufferedImage buffer = ImageIO.read(new ByteArrayInputStream(image));
        if (buffer != null) {
            return buffer;
        }
        else {
            return null;
        }
    }
    
    /**
     * Save a icon to a file.
     */
    public static boolean write(Icon icon, ImageFormat format, File file) throws IOException {
        Image image = null;
        
        if (icon instanceof ImageIcon) {
            image = ((ImageIcon)icon).getImage();
        }
        else {
            image = ImageUtils.createCompatibleImage(
                icon.getIconWidth(), icon.getIconHeight());
            Graphics g = image.getGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
        }
        
        return write(image, format, file);
    }
    
    /**
     * Save an image to a file.
     */
    public static boolean write(Image image, ImageFormat format, File file) throws IOException {
        FileOutputStream fos  = null;
        FileChannel      channel = null;
        FileLock lock = null;
        
        try {
            // Opening the stream truncates the file before the lock is taken, so a reader that
            // already holds a shared lock can see a shortened file.
            fos = new FileOutputStream(file);
            channel = fos.getChannel();
            
            // Block here while waiting on acquiring the lock. It will be 
            // released when either one of these methods are invoked:
            //
            // 1. lock.release()
            // 2. channel.close()
            // 3. channel is closed via Thread.interrupt()
            // 4. channel is closed asynchronously via another thread
            // 5. or when the JVM is terminated.
            //
            // This is an exclusive lock, so it is mutually exclusive 
            // with both shared and exclusive locks on the file.
            lock = channel.lock(0, Long.MAX_VALUE, false);
            
            // The returned flag is false when ImageIO has no writer for the format.
            return ImageUtils.write(image, format, new BufferedOutputStream(fos));
        }
        finally {
            if (lock != null) {
                lock.release();
            }
            
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Save an image to an output stream.
     */
    public static boolean write(Image image, ImageFormat format, OutputStream os)
        throws IOException {

        RenderedImage buffer = null;

        if (image instanceof RenderedImage) {
            buffer = (RenderedImage)image;
        }
        else {
            // Non-rendered images need a known size; a width or height of -1 means the image has
            // not finished loading, and the buffer cannot be created.
            BufferedImage temp = createCompatibleImage(image.getWidth(null), image.getHeight(null));
            Graphics g = temp.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            
            buffer = temp;
        }
        
        // The stream is not flushed here. When it is the buffered stream built in write(Image,
        // ImageFormat, File), the bytes reach the file only when that method closes it.
        return ImageIO.write(buffer, format.getImageIOName(), os);
    }
    
    /**
     * Return the content type of a generic byte[].
     */
    public static String getContentType(byte[] image) {
        ImageInfo info = new ImageInfo();
        ImageFormat format = null;
        
        info.setInput(new ByteArrayInputStream(image));
        if (info.check()) {
            switch(info.getFormat()) {
                case ImageInfo.FORMAT_BMP: {
                    format = ImageFormat.BMP;
                    break;
                }
                case ImageInfo.FORMAT_GIF: {
                    format = ImageFormat.GIF;
                    break;
                }
                case ImageInfo.FORMAT_PNG: {
                    format = ImageFormat.PNG;
                    break;
                }
                case ImageInfo.FORMAT_JPEG: {
                    format = ImageFormat.JPG;
                    break;
                }
            }
            
            // Formats that ImageInfo recognises but ImageFormat does not list, such as ones
            // reported by name only, end up here.
            if (format == null) {
                throw new IllegalArgumentException("Unsupported image format: " + info.getFormatName());
            }
            return format.getContentType();
        }
        
        // Data that ImageInfo cannot identify at all also throws, so callers never get a null
        // content type.
        throw new IllegalArgumentException("Unknown image format");
    }
}
