package com.calvator.movie;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
* This is the time slider for MoviePlayerPanels.
* It replaces a standard JSlider UI with a ClipSliderUI.
*/
public class ClipSlider extends JSlider {

	private MovieData[] _videoData;


        /**
	* Simple constructor
	*/
	public ClipSlider() {

		// The range stays empty until setVideoData sets the maximum from the current width.
		super(0, 0);

		setUI(new ClipSliderUI());

		//tick marks
		setPaintLabels(true);
		setMajorTickSpacing(1);
		setPaintTicks(true);
		setSnapToTicks(false);
		setValue(1);

		//fill the track on the left side of the thumb
		putClientProperty("JSlider.isFilled",Boolean.TRUE);
	}

	/**
	* This function handles the internals of setting new MovieData objects for the slider.
	@param movieData An array of movie timings that go with this clip.
	*/
	public void setVideoData(MovieData[] movieData) {

		_videoData = movieData;
		// Throws on a null or empty array; the first and last entries are taken as the start and
		// end of the clip.
		long minTime = movieData[0].getTime();
		long maxTime = movieData[movieData.length-1].getTime();

		// The slider range is in pixels, not in time, so this must be called after layout has
		// given the slider a width.
		setMaximum(getSize().width);
		int labelCount = 2;
		long duration = maxTime-minTime;
		// Over a minute gets 4 labels, over 10 seconds gets 3, otherwise 2.
		if (duration > 60000) {
			labelCount += 2;
		} else if (duration > 10000) {
			labelCount++;
		}

		setLabels(minTime, maxTime, labelCount);
	}

	//TODO:  These labels are placed by themselves rather than next to the tick marks.
	/**
	* This function is used to set the slider time labels for videos.
	@param minTime The min time value for the movie.
	@param maxTime The max time value for the movie.
	@param count The number of labels that we should place.
	*/
	private void setLabels(long minTime, long maxTime, int count) {

		Hashtable labels;
		DateFormat df;
		Date date = null;
		JLabel label = null;
		int max;
		long duration;
		long time;

		// At least 2 labels are needed, otherwise the count-1 divisions below would divide by
		// zero.
		if (count > 1) {

			labels = new Hashtable();
			df = new java.text.SimpleDateFormat("HH:mm:ss");
			max = getMaximum();
			duration = maxTime - minTime;
			setMajorTickSpacing((int)(max*1.0/(count-1)));

			for(int i=1;i<=count;i++) {

				double perc = (double)(i-1)/(count-1);
				// For example, with max 300 and 3 labels, the labels sit at 0, 150 and 300, and
				// the times at start, middle and end.
				int loc = (int)(perc * max);
				time = minTime + (long)(perc * duration);
				date = new Date(time);

				label = new JLabel(df.format(date));

				labels.put(new Integer(loc), label);
			}

			setLabelTable(labels);
		}
	}


	/**
	* Get the MovieData that represents this video.
	@return The array of MovieData states for the clip.
	*/
	public MovieData[] getVideoData() {
		return _videoData;
	}

}
