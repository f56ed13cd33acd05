/*
 * Callback that takes a progress value or switches to indeterminate display.
 */
package com.calvator.widgets;

public interface ProgressMonitor {
	void setProgress(int progress);

	void setProgressIndeterminate(boolean indeterminate);
}
