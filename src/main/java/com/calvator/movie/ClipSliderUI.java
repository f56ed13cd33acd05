package com.calvator.movie;

import java.awt.Graphics;

import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalSliderUI;

/**
* The look of the ClipSlider: a filled slider whose track also marks, at its time, each
* picture of the clip that is already in the cache, so the user sees how much of the clip
* has been fetched.
*/
public class ClipSliderUI extends MetalSliderUI {

	public void paintTrack(Graphics g) {

		// The standard track is painted first and the cache marks are drawn over it.
		super.paintTrack(g);

		MovieData[] data = ((ClipSlider) slider).getVideoData();
		if (data == null || data.length == 0) {
			return;
		}
		long minTime = data[0].getTime();
		long duration = data[data.length - 1].getTime() - minTime;

		g.setColor(MetalLookAndFeel.getPrimaryControlDarkShadow());
		int y = trackRect.y + (trackRect.height - getTrackWidth()) / 2;
		for (int i = 0; i < data.length; i++) {
			if (data[i].isInCache()) {
				int x = trackRect.x;
				// When there is a single picture, or all pictures share one time, every mark goes
				// at the left edge and the division by zero is avoided.
				if (duration > 0) {
					// For example, on a track 201 pixels wide, a picture halfway through the clip
					// lands 100 pixels in, and the last picture lands on the final pixel.
					x += (int) ((data[i].getTime() - minTime) * (trackRect.width - 1) / duration);
				}
				g.drawLine(x, y, x, y + getTrackWidth() - 1);
			}
		}
	}
}
