package com.calvator.widgets;

import java.awt.Point;

/**
 * Must be implemented by any objects that will be added to NBCanvas.
 *
 */
public interface NBCanvasIcon extends Comparable
{
	public boolean isSelected();
	
	public void setSelected(boolean flag);
	
	/**
	 * Returns true if this icon cannot be moved around the canvas
	 */
	public boolean isLocked();
	
	/**
	 * Null means the icon has no stored position and is placed by the layout.
	 */
	public Point getMapPosition();
	
	/**
	 * Called whenever the icon is dragged.
	 */
	public void setMapPosition(Point position);
}
