package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ProgressDialog
	extends NBDialog
	implements ProgressMonitor
{
	// The number of milliseconds to wait before deciding whether or not we
	// should pop up this dialog.  This number must be lower than
	// _millisToPopup, or the popup will neever be shown.
	private int _millisToDecideToPopup = 500;

	// The maximum number of milliseconds we will allow between the time the
	// thread starts and when this dialog should pop up.
	private int _millisToPopup = 2000;

	// All the displays
	private JLabel _msgLabel;
	private JLabel _noteLabel;
	private JProgressBar _progressBar;

	// Used to detect whether this dialog should pop up or not
	private long _start;
	private Timer _timer;

	/**
	 * The owner's window must be a Dialog or a Frame; any other result fails the cast.
	 */
	public static ProgressDialog create(Component owner, String title) {
		Window parent = GuiUtils.getWindow(owner);
		ProgressDialog dialog = null;
		if (parent instanceof Dialog) {
			dialog = new ProgressDialog((Dialog) parent, title);
		}
		else {
			dialog = new ProgressDialog((Frame) parent, title);
		}
		return dialog;
	}

	/**
	 * Creates a modal progress dialog.
	 */
	public ProgressDialog(Frame owner) {
		this(owner, NLS.getString("progressDialog.title"));
	}

	/**
	 * Creates a modal progress dialog.
	 */
	public ProgressDialog(Frame owner, String title) {
		super(owner, title, true, 2);
		init();
	}

	/**
	 * Creates a modal progress dialog.
	 */
	public ProgressDialog(Dialog owner) {
		this(owner, NLS.getString("progressDialog.title"));
	}

	/**
	 * Creates a modal progress dialog.
	 */
	public ProgressDialog(Dialog owner, String title) {
		super(owner, title, true, 2);
		init();
	}

	public void cancel() {
		// A hidden dialog is cancelled without asking, since the user cannot have seen it; 1 is
		// the answer that confirms cancelling.
		int result = 1;
		if (isVisible()) {
			result = AlertDialog.ask(getOwner(), NLS.getString("progressDialog.confirm"));
		}

		if (result == AlertDialog.YES_OPTION) {
			forceCancel();
		}
	}
	
	public void forceCancel() {
		// Cancel the dialog
		super.cancel();

		// Stop the timer, we are done
		if (_timer != null) {
			_timer.stop();
		}
	}
	
	/**
	 * Re-enables cancel first so forceCancel can close the dialog even when external cancelling
	 * was disabled.
	 */
	public void stopMe() {
		_progressBar.setIndeterminate(false);
		// allow by externals
		super.setCancelEnabled(true);
		// force the cancel
		forceCancel();
	}
	
	/**
	 * Starts this dialog, which starts a timer that pops this dialog up
	 * after a short delay.
	 */
	public void start() {
		_start = System.currentTimeMillis();
		// Each call replaces the timer, so the elapsed time is measured from the latest start.
		if (_timer != null) {
			_timer.stop();
		}
		_timer = new Timer(_millisToDecideToPopup, new TimerHandler());
		_timer.start();
	}

	/**
	 * Pauses this dialog by stopping the timer that would pop it up.
	 */
	public void pause() {
		if (_timer != null) {
			_timer.stop();
		}
	}

	public void setMessage(String msg) {
		_msgLabel.setText(msg);
	}

	public void setNote(String note) {
		_noteLabel.setText(note);
	}

	/**
	 * Sets the progress value.
	 */
	public void setProgress(final int progress) {
		if (SwingUtilities.isEventDispatchThread()) {
    		// Reaching or passing the maximum closes the dialog through ok() instead of setting
    		// the value, so the bar never displays the final value.
    		if (progress >= _progressBar.getMaximum()) {
    			if (_timer != null) {
    				_timer.stop();
    			}
    			ok();
    		}
    		else {
    			_progressBar.setValue(progress);
    		}
		}
		else {
    		// Calls from other threads are replayed on the event dispatch thread, where Swing
    		// components must be touched.
    		Runnable runnable = new Runnable() {
				public void run() {
    				setProgress(progress);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * ProgressMonitor interface method.
	 */
	public void setProgressIndeterminate(boolean value) {
		setIndeterminate(value);
	}

	public void setIndeterminate(final boolean newValue) {
		if (SwingUtilities.isEventDispatchThread()) {
			_progressBar.setIndeterminate(newValue);
			_progressBar.setStringPainted(!newValue);
		}
		else {
			Runnable runnable = new Runnable() {
				public void run() {
					setIndeterminate(newValue);
					_progressBar.setStringPainted(!newValue);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
	}

	public void setMaximum(final int max) {
		if (SwingUtilities.isEventDispatchThread()) {
			_progressBar.setMaximum(max);
		}
		else {
			Runnable runnable = new Runnable() {
				public void run() {
					setMaximum(max);
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
	}

	public void setMillisToDecideToPopup(int millisToDecideToPopup) {
		_millisToDecideToPopup = millisToDecideToPopup;
	}

	public void setMillisToPopup(int millisToPopup) {
		_millisToPopup = millisToPopup;
	}

	private void init() {
		// Messages
		_msgLabel = new JLabel();
		_noteLabel = new JLabel();

		// Progress bar
		_progressBar = new JProgressBar(0, 100);
		_progressBar.setStringPainted(true);

		JLabel iconLabel = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/logo.png"));

		JPanel pane = (JPanel) getContentPane();
		pane.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
		pane.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridheight = 3;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 0, 3, 10);
		pane.add(iconLabel, gbc);

		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		pane.add(_msgLabel, gbc);
		pane.add(_noteLabel, gbc);
		pane.add(_progressBar, gbc);

		// Register event handlers such as this_windowClosing
		EventInitializer.addEventListeners(this);
	}

	// Attach to our windowClosing event
	private void this_windowClosing(WindowEvent ev) {
		// If cancelling is disabled, closing the window puts the dialog back on screen instead.
		if (super.isCancelEnabled()) {
			cancel();
        }
        else {
            setVisible(true);
        }
	}

	/**
	 * Makes the progress dialog popup after the thread has tried to run
	 * longer than a certain threshold.
	 */
	private class TimerHandler implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			long elapsedMillis = System.currentTimeMillis() - _start;
			int progress = _progressBar.getValue();
			int min = _progressBar.getMinimum();
			int max = _progressBar.getMaximum();

			// The timer may still fire once after it has been stopped, so bail out if it was never
			// created.
			if (_timer == null) {
				return;
			}

			// Determine if it would surpass the _millisToPopup threshold,
			// and if it would pop it up. Otherwise, just return so we can
			// check again later.
			if (elapsedMillis >= _millisToDecideToPopup) {
				int predict;
				if (progress > min) {
					// Linear estimate of total run time from the rate so far. Example: 600 ms
					// elapsed at 30 of 0..100 gives 600*100/30 = 2000 ms, which meets the default
					// 2000 ms threshold and shows the dialog.
					predict = (int) (elapsedMillis * (max - min) / (progress - min));
				}
				else {
					// With no progress yet there is nothing to extrapolate from, so assume the
					// worst case and pop up.
					predict = _millisToPopup;
				}

				if (predict >= _millisToPopup) {
					_timer.stop();
					pack();
					centerInFrame();

					setVisible(true);
				}
			}
		}
	}

	/**
	 * We don't actually want to dispose of this dialog.
	 */

        public synchronized void dispose()
        {
        }
}
