/*
 * Renders list cells for NbEnclosure values with a small icon and with the display label as both
 * text and tooltip, while any other value shows its toString with no icon.
 */
package com.calvator.gui.av;

import com.calvator.parser.variable.NbEnclosure;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBListCellRenderer;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JList;

public class EnclosureListRenderer extends NBListCellRenderer {

	@Override
    public Component getListCellRendererComponent( JList list, Object value, int index, 
    	boolean sel, boolean hasFocus ){

		super.getListCellRendererComponent( list, value, index, sel, hasFocus );
		
		NbEnclosure enc = null;

		if( value instanceof NbEnclosure) {
			enc = (NbEnclosure)value;
		}
		
		if( enc != null ) {
	        String icon = enc.getIconName();
	        if( ImageMgr.contains(icon)) {
	        	ImageIcon orig_icon = ImageMgr.getImage(icon);
	        	// Shrunk icons are cached in ImageMgr under the icon name with a "_small_" prefix,
	        	// so each icon name is shrunk once and later cells reuse the stored copy.
	        	ImageIcon small_icon = ImageMgr.getImage("_small_"+icon);
        		if(small_icon == null && orig_icon != null ) {
	        		small_icon = GuiUtils.shrinkIcon(orig_icon);
	        		ImageMgr.put("_small_"+icon, small_icon);
        		}
	        	this.setIcon(small_icon);
	        }
			String text = enc.getDisplayLabel();
			this.setText(text);
			this.setToolTipText( text );
		} else {
			// The renderer is reused for every cell, so an icon set for an earlier enclosure row
			// has to be cleared here.
			this.setIcon(null);
			this.setText(value==null?null:value.toString());
		}

		return this;
	}
}
