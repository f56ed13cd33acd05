/*
 * Callback for anything that can be handed an Image to show.
 */
package com.calvator.widgets;

import java.awt.Image;

public interface ImageDisplayer
{
	public void setImage(Image image);
}
