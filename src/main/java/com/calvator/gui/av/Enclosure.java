/*
 * Wraps an NbEnclosure together with a replaceable image icon and passes id, label and
 * base-enclosure checks through to the wrapped variable. Equality and ordering both go to the
 * NbEnclosure, so two wrappers with different icons still match and sort by their variables alone.
 */
package com.calvator.gui.av;

import com.calvator.parser.variable.NbEnclosure;

import javax.swing.ImageIcon;

public class Enclosure implements Comparable {
	
	private NbEnclosure _nbEnclosure;
	private ImageIcon _icon;

	public Enclosure( NbEnclosure enc, ImageIcon icon ) {
		_nbEnclosure = enc;
		_icon = icon;
	}

	public String getId() {
		return _nbEnclosure.getId();
	}

	public String getLabel() {
		return _nbEnclosure.getDisplayLabel();
	}

	public boolean isBaseEnclosure() {
		return _nbEnclosure.isBaseEnclosure();
	}

	public ImageIcon getImageIcon() {
		return _icon;
	}
	
	public void setImageIcon( ImageIcon icon ) {
		_icon = icon;
	}

	public NbEnclosure getNbEnclosure() {
		return _nbEnclosure;
	}

	public void setNbEnclosure(NbEnclosure enc) {
		_nbEnclosure = enc;
	}

	public String toString() {
		return _nbEnclosure.getDisplayLabel();
	}

    public boolean equals(Object obj) {

        if(obj != null) {
        	// Requires exactly the same class, so a subclass instance never equals a plain
        	// Enclosure.
        	if( obj.getClass().equals( this.getClass() )) {
        		Enclosure other = (Enclosure)obj;
                return _nbEnclosure.equals( other._nbEnclosure );
        	}
        }
        return false;
    }

	public int compareTo(Object obj) {
		Enclosure enc = (Enclosure)obj;
		
		return (_nbEnclosure.compareTo( enc._nbEnclosure ));
	}
}
