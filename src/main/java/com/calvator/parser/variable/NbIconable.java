package com.calvator.parser.variable;

/**
 * Base Interface for Variables that will have an Icon field in the menu.
 *
 */
public interface NbIconable {
    
    /** 
     * Menu Icon slot.
     *
     */
    public static final String SLOT_ENC_MENU_ICONS =  "nbEncMenuIcons";
    /**
     * Slot name for the icon, separate from the enclosure menu icon slot above.
     */
    public static final String SLOT_ICON =  "nbIcon";    
    /**
     * Two image roots: one for menu and config UIs, one for web clients, matching the two getters
     * below.
     */
    public static final String IMAGE_DIRECTORY = "/menu-images/";
    public static final String WEBCLIENT_IMAGE_DIRECTORY = "/imgs/";
    
    /**
     *  Return the Icon name for menu and config UIs
     *
     */ 
    public String getIconName();
    
    /**
     *  Return the Icon name for web clients
     *
     */ 
    public String getWebClientIconName();
    
}
