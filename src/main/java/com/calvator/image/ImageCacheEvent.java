/*
 * Carries the result of one image lookup or load for a path and name, with the ImageCache as event
 * source. Each public constructor sets either the icon or the throwable, and isSuccess tests only
 * the icon, so a failure may come with a null throwable.
 */
package com.calvator.image;

import java.util.EventObject;

import javax.swing.ImageIcon;

public class ImageCacheEvent extends EventObject {
    
    
    private ImageIcon _icon;
    private String    _path;
    private String    _name;
    private Throwable _throwable;
    
    public ImageCacheEvent(ImageCache cache, String path, String name,
        ImageIcon icon) {
        
        this(cache, path, name);
        
        _icon = icon;
    }
    
    public ImageCacheEvent(ImageCache cache, String path, String name,
        Throwable throwable) {
        
        this(cache, path, name);
        
        _throwable = throwable;
    }
    
    private ImageCacheEvent(ImageCache cache, String path, String name) {
        super(cache);
        
        _path = path;
        _name = name;
    }
    
    /**
     * Passing a null icon to the icon constructor also reads as a failure.
     */
    public boolean isSuccess() {
        return _icon != null;
    }
    
    public Throwable getThrowable() {
        return _throwable;
    }
    
    public ImageIcon getIcon() {
        return _icon;
    }
    
    public String getPath() {
        return _path;
    }
    
    public String getName() {
        return _name;
    }
}
