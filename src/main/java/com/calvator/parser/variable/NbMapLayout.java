/*
 * Describes a rendered map as a set of numbered elements. Each element is a nested struct stored
 * under "element_" plus its index and holds an icon box, a label box, an object id, an optional
 * enclosure id, a label, an image, a status and a config index. The per-index getters all go
 * through getElement and return null, or -1 for the config index, when that element struct is
 * missing. contains turns a point into an id by scanning the elements in index order and testing
 * each icon box and label box.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructType;
import com.calvator.parser.datatype.VaridType;

import java.awt.Rectangle;

//-----------------------------------------------------------------------------
// NbMapLayout
//-----------------------------------------------------------------------------

/**
 * A description of the map layout.
 */

public class NbMapLayout extends Variable
{
    //------------------------------------------------------------------------
    // Slot Ids
    //------------------------------------------------------------------------

	private static final String FIELD_ELEMENT_COUNT = "num_elements";
	private static final String FIELD_MAP_WIDTH = "xres";
	private static final String FIELD_MAP_HEIGHT = "yres";
	/**
	 * The index is appended directly to this prefix, so element 3 is read from the slot
	 * "element_3".
	 */
	private static final String FIELD_ELEMENT = "element_";

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

	private final static String FIELD_ICON_X0 = "xicon0";
	/**
	 * The icon box and the label box are each given by two corners, (x0, y0) and (x1, y1).
	 */
	private final static String FIELD_ICON_Y0 = "yicon0";
	private final static String FIELD_ICON_X1 = "xicon1";
	private final static String FIELD_ICON_Y1 = "yicon1";

	private final static String FIELD_LABEL_X0 = "xlbl0";
	private final static String FIELD_LABEL_Y0 = "ylbl0";
	private final static String FIELD_LABEL_X1 = "xlbl1";
	private final static String FIELD_LABEL_Y1 = "ylbl1";

	private final static String FIELD_OBJID = "objid";
	private final static String FIELD_LABEL = "label";
	private final static String FIELD_IMAGE = "image";
	private final static String FIELD_STATUS = "status";
	private final static String FIELD_ENCID = "encid";

	private final static String FIELD_CFG_INDEX = "cfg_index";

	
    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

	public String contains(
		int x, int y)
	{
		String elementId = null;

		// The scan stops at the first hit, so where boxes overlap, the lower-numbered element
		// wins; getElementCount is read again on every pass.
		for (int i = 0; i < getElementCount(); i++) {

			if (getElementRect(i).contains(x, y)) {
				// The enclosure id is preferred; the element's own object id is used only when the
				// element has no enclosure id.
				elementId = getEnclosureId(i);
				if (elementId == null) {
					elementId = getElementId(i);
				}
				break;
			}

			// A point inside the label box gives the same id as a hit on that element's icon box.
			if (getElementLabelRect(i).contains(x, y)) {
				elementId = getEnclosureId(i);
				if (elementId == null) {
					elementId = getElementId(i);
				}
				break;
			}
		}

		// Stays null when no element's boxes contain the point.
		return elementId;
	}

	public int getElementCount()
	{
		return getStruct().getInt(FIELD_ELEMENT_COUNT);
	}
	
	public int getWidth()
	{
		return getStruct().getInt(FIELD_MAP_WIDTH);
	}

	public int getHeight()
	{
		return getStruct().getInt(FIELD_MAP_HEIGHT);
	}

	private StructType getElement(int elementIndex)
	{
	    return (StructType) getStruct().get(FIELD_ELEMENT + elementIndex);
	}

	public Rectangle getElementRect(int elementIndex)
	{
		int x0;
		int x1;
		int y0;
		int y1;

		Rectangle rect = null;
	    
		StructType element = getElement(elementIndex);
		if (element != null) {
			x0 = element.getInt(FIELD_ICON_X0);
			x1 = element.getInt(FIELD_ICON_X1);
			y0 = element.getInt(FIELD_ICON_Y0);
			y1 = element.getInt(FIELD_ICON_Y1);
			// Width and height come from the corners: x0=10, y0=20, x1=42, y1=52 gives a 32 by 32
			// box at (10,20). Rectangle.contains counts the left and top edges but not the right
			// and bottom ones.
			rect = new Rectangle(x0, y0, x1 - x0, y1 - y0);
		}

		return rect;
	}

	public Rectangle getElementLabelRect(int elementIndex)
	{
		int x0;
		int x1;
		int y0;
		int y1;

		Rectangle rect = null;
	    
		StructType element = getElement(elementIndex);
		if (element != null) {
			x0 = element.getInt(FIELD_LABEL_X0);
			x1 = element.getInt(FIELD_LABEL_X1);
			y0 = element.getInt(FIELD_LABEL_Y0);
			y1 = element.getInt(FIELD_LABEL_Y1);
			rect = new Rectangle(x0, y0, x1 - x0, y1 - y0);
		}

		return rect;
	}

	public String getElementId(int elementIndex)
	{
		String id = null;
		
		StructType element = getElement(elementIndex);		
		if (element != null) {
			id = ((VaridType) element.get(FIELD_OBJID)).getStringValue();
		}

	    return id;
	}

	public String getEnclosureId(int elementIndex)
	{
		String encId = null;
		
		StructType element = getElement(elementIndex);		
		if (element != null) {
			// encid is optional; when it is absent the result is null, which makes contains fall
			// back to the object id.
			VaridType varid = (VaridType) element.get(FIELD_ENCID);
			if (varid != null) {
				encId = varid.getStringValue();
			}
		}

	    return encId;
	}

	public String getElementLabel(int elementIndex)
	{
		String label = null;
		
		StructType element = getElement(elementIndex);
		if (element != null) {
			label = element.getStringValue(FIELD_LABEL);
		}

	    return label;
	}

	public String getElementImage(int elementIndex)
	{
		String image = null;
		
		StructType element = getElement(elementIndex);
		if (element != null) {
			image = element.getStringValue(FIELD_IMAGE);
		}

	    return image;
	}

	public String getElementStatus(int elementIndex)
	{
		String status = null;
		
		StructType element = getElement(elementIndex);
		if (element != null) {
			status = element.getStringValue(FIELD_STATUS);
		}

	    return status;
	}

	public int getElementCfgIndex(int elementIndex)
	{
		// -1 is returned when no element struct exists at this index.
		int index = -1;
		
		StructType element = getElement(elementIndex);
		if (element != null) {
			// The cast narrows getUInt32's result to int, so a value above Integer.MAX_VALUE would
			// wrap to a negative number.
			index = (int) element.getUInt32(FIELD_CFG_INDEX);
		}

	    return index;
	}
}
