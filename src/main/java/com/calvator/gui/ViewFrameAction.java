package com.calvator.gui;

import com.calvator.widgets.NBFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;

/**
 * ViewFrameAction is an action base class to ensure only one
 * instance of a frame gets created per key (usually frame class).
 *
 */
public abstract class ViewFrameAction extends AbstractAction {
	/**
	 * Removes a closed frame from the shared map so the next action creates a fresh one.
	 */
	private static class WindowHandler extends WindowAdapter
	{
		public void windowClosed(WindowEvent ev)
		{
			_frames.values().remove(ev.getSource());
		}
	}

    /**
     * Static, so frames are shared across all actions, keyed by getKey().
     */
    private static HashMap _frames = new HashMap();

    private NBFrame _parent;
    private Class _frameClass;

    /**
	 * Constructor.
	 *
	 * @param name			Name of the menu action.
	 * @param parent		Parent frame (to load preferences if needed).
	 */
	public ViewFrameAction(String name, NBFrame parent)
	{
		super(name);
        _parent = parent;
    }

	/**
	 * Called when the action is performed.  Creates the frame
	 * if its not already being shown.
     *
	 * @param ev	Action event.
	 */
	public void actionPerformed(ActionEvent ev)
	{
        NBFrame frame = getFrame();

		if (frame == null)
		{
			frame = createFrame();

			// The window listener is added only when the frame is created, so a frame recreated
			// through testFrame gets none.
			frame.addWindowListener(new WindowHandler());
			
			//To maintain the last set preferences
			if (!frame.isPreferencesLoaded()) {
				frame.loadPreferences();
				frame.centerInFrame(_parent);
			}

            // remember some things
            _frameClass = frame.getClass();
            _frames.put(getKey(), frame);
		}
		else
		{
			// Clears only the iconified bit, so a maximized frame stays maximized.
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		}

		frame.setVisible(true);
		frame.toFront();
	}

    /**
     * Create the frame but don't dispatch any visibility event.
     */
    protected abstract NBFrame createFrame();

    protected NBFrame getParentFrame()
    {
        return _parent;
    }

    protected Object getKey()
    {
        return _frameClass;
    }

    protected NBFrame getFrame()
    {
        // Before the first creation the key is null, so the lookup uses a null key.
        NBFrame f = (NBFrame) _frames.get(getKey());

        if (f == null) return f;

        if (!testFrame(f))
        {
            f = createFrame();
            _frames.put(getKey(), f);
        }

        return f;
    }

    /**
     * Called to test whether the frame is in a valid state to be shown
     * again. If a subclass returns false here, the frame will be recreated.
     */
    protected boolean testFrame(NBFrame frame)
    {
        return true;
    }
}
