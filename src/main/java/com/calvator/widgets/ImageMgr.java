/*
 * Loads images as ImageIcons and caches them in one static table keyed by the name the caller
 * passed. getImage tries the cache first; ".bmp" names are decoded through loadbitmap and
 * BitMapFile, and other names are looked up on the class path of a chosen loader before falling
 * back to a file path. loadIcon adds a third source, fetching a named icon from a Host through
 * ImageRequester and storing it in the same table. Failures are logged and return null, and only
 * successful loads are cached.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.request.ImageRequester;
import com.calvator.util.BitMapFile;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public final class ImageMgr
{
    private static final Logger LOG = Logger.getLogger(ImageMgr.class);

    // cache of loaded icons, keyed by file name
    private static Hashtable table = new Hashtable(50);

    //-----------------------------------------------------------------------------------------
    /**
     * Clears the image cache.
     */
    public static void resetImageTable()
    {
        // Forces later getImage calls to load again from disk, class path or host.
        table.clear();
    }
    
    //-----------------------------------------------------------------------------------------
    public static boolean contains( String key )
    {
        // Hashtable rejects a null key, so contains(null) throws NullPointerException.
        return table.containsKey( key );
    }

    //-----------------------------------------------------------------------------------------
    public static void put( String key, ImageIcon value )
    {
        // Hashtable throws NullPointerException for a null key or value; an existing key has its
        // icon replaced.
        table.put( key, value );
    }
    
    //-----------------------------------------------------------------------------------------
    public static void removeImage( String file )
    {
        table.remove( file );
    }
    //-----------------------------------------------------------------------------------------
    public static ImageIcon getImage( String file )
    {
        // Resolves through ImageMgr's own class loader; the overload below uses the caller's
        // loader instead, for images packaged beside the caller.
        return getImage( file, ImageMgr.class.getClassLoader() );
    }

    //-----------------------------------------------------------------------------------------
    public static ImageIcon getImage( String file, Object caller )
    {
        return getImage( file, caller.getClass().getClassLoader() );
    }

    //-----------------------------------------------------------------------------------------
    public static ImageIcon getImage( final String file, ClassLoader loader )
    {
        // The cache key is file exactly as given, so "/img/a.png" and "img/a.png" are loaded and
        // cached separately.
        if( file == null || file.length() == 0 )
        {
            throw new IllegalArgumentException( "File cannot be null or zero length" );
        }
        ImageIcon icon = ( ImageIcon )table.get( file );
        if( icon != null ) return icon;
        else
        {
            // Bitmaps ignore the class loader given here and go through loadbitmap, which resolves
            // relative to ImageMgr; a failed load returns null and caches nothing, so the next
            // call tries again.
            if ( file.endsWith( ".bmp" ) )
            {
                Image image;
                image = loadbitmap( file );
                if ( image != null )
                {
                    icon = new ImageIcon( image );
                    table.put( file, icon );
                }
                return icon;
            }

            // ClassLoader.getResource takes names without a leading slash, so one is stripped for
            // the lookup while the original string stays the cache key and the file-path fallback.
            String name = ( file.charAt( 0 ) == '/' ) ? file.substring( 1 ) : file;

            URL url = loader.getResource (name);
            
            //If the image could not be loaded from the class path get it by file path
            if (url == null)
            {
                File f = new File(file);
                // A missing or zero-length file is logged and returns null without caching.
                if (f.exists() && f.length() > 0) 
                {
                    icon = new ImageIcon(file);
                }
                else
                {
                    LOG.warn( NLS.getString( "imageMgr.error.locate", file ));
                    return null;
                }
            }
            else
            {
                icon = new ImageIcon(url);
            }

            if( icon != null )
            {
                table.put( file, icon );
            }
            return icon;
        }
    }

    //---------------------------------------------------------------------------------------
    public static Image loadbitmap( String sfile )
    {
        try
        {
            // Class.getResource reads a name without a leading '/' relative to this class's
            // package and one with it from the class-path root; when nothing is found, sfile is
            // used as a plain file path.
            URL url = ImageMgr.class.getResource( sfile );
            if (url == null)
            {
                File f = new File(sfile);
                if (!f.exists()) 
                {
                    LOG.warn( NLS.getString( "imageMgr.error.locate", sfile ), new IOException() );
                    return null;
                }
            }
            else
            {
                // The URL's path part is opened as a file, which suits file: URLs; when that path
                // cannot be opened, such as one inside a jar, the exception is printed and null is
                // returned.
                sfile = url.getFile();
            }
            java.io.FileInputStream is = new java.io.FileInputStream( sfile );
            return BitMapFile.getBMPImage( is );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return (Image)null;
    }

    //---------------------------------------------------------------------------------------
    /**
     * Returns the named icon from the cache, or requests it from the host
     * and caches it.
     */
    public static ImageIcon loadIcon( Host host, String iconName ) {
        ImageIcon icon = null;
        ImageRequester requester = null;

        // A null name returns null without asking the host.
        if( iconName != null ) {
            if( contains( iconName ) ) {
                icon = ImageMgr.getImage( iconName );
            } else {
                requester = new ImageRequester( host, iconName );
                // run() is called directly, so the request completes on the calling thread before
                // getImageIcon is read.
                requester.run();
                icon = requester.getImageIcon();

                // The icon is cached under its description, not iconName, so later calls with this
                // iconName hit the cache only when the two match.
                if( icon != null ) {
                    // Store in cache
                    ImageMgr.put( icon.getDescription(), icon );
                }
            }
        }
        return icon;
    }
}
