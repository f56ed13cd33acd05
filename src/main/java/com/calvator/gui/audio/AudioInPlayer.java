/*
 * Callback that AudioInStreamer calls with false after a stream error.
 */
package com.calvator.gui.audio;

public interface AudioInPlayer {

	public abstract void enableAudioIn(boolean enable);

}
