/*
 * Helpers that call a ProgressMonitor on the Swing event dispatch thread. They run the call at
 * once when already on that thread, and otherwise queue it with invokeLater.
 */
package com.calvator.widgets;

import javax.swing.SwingUtilities;

public abstract class ProgressUtils {
	public static void setIndeterminate(
		final ProgressMonitor monitor,
		final boolean indeterminate)
	{
		// Progress is reset to 0 before the mode switch, so leaving indeterminate mode starts the
		// bar from zero.
		if (SwingUtilities.isEventDispatchThread()) {
			monitor.setProgress(0);
			monitor.setProgressIndeterminate(indeterminate);
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					monitor.setProgress(0);
					monitor.setProgressIndeterminate(indeterminate);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	public static void setProgress(final ProgressMonitor monitor, final int progress) {
		if (SwingUtilities.isEventDispatchThread()) {
			monitor.setProgress(progress);
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
					monitor.setProgress(progress);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}
}
