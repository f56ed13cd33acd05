/*
 * Four image formats whose lowercased constant name serves as both the ImageIO format name and the
 * content-type suffix.
 */
package com.calvator.image;

public enum ImageFormat {
    
    BMP("Windows BMP"),
    GIF("GIF image"),
    JPG("JPEG image"),
    PNG("PNG image");
    
    //
    // Members
    //
    
    private String _desc;
    
    //
    // Constructors
    //
    
    ImageFormat(String desc) {
        _desc = desc;
    }
    
    //
    // Operations
    //
    
    public String getImageIOName() {
        return name().toLowerCase();
    }
    
    /**
     * JPG yields "image/jpg", since the constant name is used as it stands.
     */
    public String getContentType() {
        return "image/" + name().toLowerCase();
    }
    
    public String getDescription() {
        return _desc;
    }
}
