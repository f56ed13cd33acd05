/*
 * Gives application frames an optional status bar, a busy mode and window bounds that are
 * remembered per subclass through Preferences. When a status bar is requested, a separate inner
 * panel stands in for the content pane, so callers' components go above the bar. Showing the frame
 * runs loadPreferences once: it packs, centers, then applies the saved location, size and extended
 * state. The move, resize and state handlers keep _bounds at the last normal (unmaximized) bounds.
 * dispose writes those bounds and the state back under keys made from the subclass name.
 */
package com.calvator.widgets;

import com.calvator.gui.NBApp;
import com.calvator.util.Preferences;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class NBFrame extends JFrame implements NBWindow
    {
    /**
     * Key suffixes appended to the concrete class name, so each subclass keeps its own saved
     * location, size and state.
     */
    private static final String PREF_X = ".bounds.x";
    private static final String PREF_Y = ".bounds.y";
    private static final String PREF_WIDTH = ".bounds.width";
    private static final String PREF_HEIGHT = ".bounds.height";
    private static final String PREF_STATE = ".state";

    private NBStatusBar _statusBar;
    private Container _contentPane;
    /**
     * -1 means no pending state. Any other value is applied once when the component is shown, then
     * reset to -1.
     */
    private int _initialState = -1;
    /**
     * Last bounds seen while the frame was in the normal state. It stays null until
     * loadPreferences runs, and it is reused in place by getBounds(Rectangle).
     */
    private Rectangle _bounds;
    private boolean _saveSize = true;
    /**
     * Nesting depth of setBusy calls. The busy look is on only while this is above zero.
     */
    private int _busyCount;



    public NBFrame()
        {
        this(null, false);
        }



    public NBFrame(boolean statusBar)
        {
        this(null, statusBar);
        }



    public NBFrame(String title)
        {
        this(title, false);
        }



    public NBFrame(String title, boolean statusBar)
        {
        // The superclass constructor runs before this branch, so _contentPane is still null and
        // getContentPane returns the frame's real content pane until the inner panel is set.
        super(title);

        // Create the status bar below a separate content pane.
        if (statusBar)
            {
            // The inner panel becomes what getContentPane returns, and the status bar sits beside
            // it in the real content pane's SOUTH slot.
            _contentPane = new JPanel(new BorderLayout());
            _statusBar = new NBStatusBar();
            super.getContentPane().add(_contentPane, BorderLayout.CENTER);
            super.getContentPane().add(_statusBar, BorderLayout.SOUTH);
            }

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Register a glass pane
        getRootPane().setGlassPane(new GlassPane());

        // Paired with FrameManager.remove in dispose.
        FrameManager.add(this);

        EventInitializer.addEventListeners(this);
        }



    @Override
    public void pack()
        {
        // loadPreferences calls this pack, so the GuiUtils.setSizeToFitScreen step also runs each
        // time the frame is first shown.
        super.pack();
        GuiUtils.setSizeToFitScreen(this);
        }



    @Override
    public void dispose()
        {
        // Any exception from the superclass dispose is caught, so FrameManager.remove and the
        // preference saving below still run. It is logged at debug level only when NBApp reports
        // that the application is closing.
        try
            {
            super.dispose();
            }
        catch (Exception ex)
            {
            NBApp.getInstance();
            if (!NBApp.isClosing())
                {
                try
                    {
                    throw new Exception(ex);
                    }
                catch (Exception ignoreme)
                    {
                    }
                }
            else
                debug(ex.getMessage(), ex);
            }

        // Only subclasses save preferences, because the keys are built from the class name and
        // plain NBFrame instances would all share one set.
        FrameManager.remove(this);

        // Save our state and size as a preference.
        if (!getClass().equals(NBFrame.class))
            {
            Preferences prefs = Preferences.getInstance();
            String name = getClass().getName();

            // Clear "iconified" bit when saving.
            int state = getExtendedState() & ~JFrame.ICONIFIED;
            // The iconified bit is masked off, so a frame closed while minimized reopens restored.
            // For example, a state of 7 (ICONIFIED 1 plus MAXIMIZED_BOTH 6) is saved as 6.
            prefs.putInt(name + PREF_STATE, state);

            // Location and size are saved only after loadPreferences has recorded bounds, that is,
            // after the frame has been shown. Width and height are skipped once dontSaveSize was
            // called.
            if (_bounds != null)
                {
                prefs.putInt(name + PREF_X, _bounds.x);
                prefs.putInt(name + PREF_Y, _bounds.y);
                if (_saveSize)
                    {
                    prefs.putInt(name + PREF_WIDTH, _bounds.width);
                    prefs.putInt(name + PREF_HEIGHT, _bounds.height);
                    }
                }
            }
        }



    public void dontSaveSize()
        {
        _saveSize = false;
        }



    public NBStatusBar getStatusBar()
        {
        return _statusBar;
        }



    /**
     * With a status bar, this returns the inner CENTER panel, so components added by callers stay
     * above the bar.
     */
    public Container getContentPane()
        {
        return _contentPane == null ? super.getContentPane() : _contentPane;
        }



    public void setContentPane(Container contentPane)
        {
        // Only the previous inner panel is removed. Without a status bar, the new pane is added to
        // the CENTER of the frame's original content pane, and the frame's own content pane stays
        // as it was.
        if (_contentPane != null)
            super.getContentPane().remove(_contentPane);
        super.getContentPane().add(contentPane, BorderLayout.CENTER);
        _contentPane = contentPane;
        super.getContentPane().validate();
        }



    public void centerInFrame(Window parent)
        {
        GuiUtils.centerInFrame(parent, this);
        }



    public void centerInScreen()
        {
        GuiUtils.centerInScreen(this);
        }



    public boolean isBusy()
        {
        return _busyCount > 0;
        }



    public void setBusy(boolean busy)
        {
        // Nested calls are counted, so only the outermost pair changes the look. For example,
        // true, true, false leaves the count at 1 and the frame still busy, and a second false
        // brings it to 0. Calls are expected to be balanced.
        _busyCount = busy ? _busyCount + 1 : _busyCount - 1;
        // On entering busy mode, the glass pane is shown over the contents and the frame gets a
        // wait cursor.
        if (_busyCount == 1)
            {
            getRootPane().getGlassPane().setVisible(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Prevents even showing a focus rectangle around a focused
            // widget. This prevents this icky window from flashing every
            // time the cursor is clicked.
            setFocusableWindowState(false);
            }
        else if (_busyCount == 0)
            {
            getRootPane().getGlassPane().setVisible(false);
            setCursor(Cursor.getDefaultCursor());
            setFocusableWindowState(true);
            }
        }



    public void setInitialExtendedState(int state)
        {
        // Only the first value given while no state is pending is kept. This keeps an earlier
        // request from being replaced by the state that loadPreferences reads later.
        if (_initialState == -1)
            _initialState = state;
        }



    /*
     * Returns the non-minimized/maximized bounds. This is only accurate from
     * the time this subclass has been made visible until the frame is
     * disposed.
     */
    public Rectangle getNormalBounds()
        {
        // The same Rectangle instance is updated in place by the event handlers, so a reference
        // returned here keeps changing while the frame is moved or resized.
        return _bounds;
        }



    public boolean isPreferencesLoaded()
        {
        // This is true once any earlier dispose of this subclass has saved its x coordinate.
        return Preferences.getInstance().containsKey(getClass().getName()
         + PREF_X);
        }



    public void loadPreferences()
        {
        // Non-null bounds mean the preferences were already applied, so hiding and reshowing the
        // frame keeps its current geometry.
        if (_bounds != null)
            return;

        // The current size is read before pack so that a size set by the caller wins over the
        // packed size. A zero width or height means no size was set, and the packed size is used.
        int height = getHeight();
        int width = getWidth();
        pack();
        if ((height > 0) && (width > 0))
            setSize(width, height);

        /*
         * Size this to fit the screen so that when it is centered it doesn't
         * extend beyond the screen. This won't affect it unless the user
         * moves it off screen. If they do then we always want there to be
         * something they can resize so that it becomes visible.
         */
        centerInScreen();

        // Plain NBFrame instances skip saved preferences and keep the centered, packed geometry.
        if (!getClass().equals(NBFrame.class))
            {
            String name = getClass().getName();
            // Load the initial bounds off the prefs
            Preferences prefs = Preferences.getInstance();
            // Each saved value defaults to the current centered location or packed size, so a
            // first run keeps the centered placement.
            int x = prefs.getInt(name + PREF_X, getX());
            int y = prefs.getInt(name + PREF_Y, getY());
            int desktop_width = 0;
            int desktop_height = 0;

            GraphicsEnvironment ge = GraphicsEnvironment
             .getLocalGraphicsEnvironment();
            GraphicsDevice[] gd = ge.getScreenDevices();
            // The widths and the heights of all screens are each summed into one virtual desktop
            // size. For example, two 1920x1080 screens give 3840 by 2160, and a saved x of 5000 is
            // reset to 0.
            for (int i = 0; i < gd.length; i++)
                {
                desktop_width += gd[i].getDefaultConfiguration().getBounds().width;
                desktop_height += gd[i].getDefaultConfiguration().getBounds().height;
                }
            // Make sure the window will be visibly on screen. If not, move it on.
            if (x > desktop_width)
                x = 0;
            if (y > desktop_height)
                y = 0;
            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;

            // Negative saved coordinates have been clamped to 0, so the top-left corner is not
            // left above or left of the origin.
            setLocation(x, y);
            if (_saveSize)
                {
                // dontSaveSize must be called before the first showing for the packed size to be
                // kept here.
                setSize(
                 prefs.getInt(name + PREF_WIDTH, getWidth()),
                 prefs.getInt(name + PREF_HEIGHT, getHeight()));
                }

            // Do this last as setting the location/size clears the maximized
            // state, and doesn't restore it.
            setInitialExtendedState(prefs.getInt(name + PREF_STATE,
             JFrame.NORMAL));
            }
        // This captures the normal bounds before any saved maximized state is applied in
        // componentShown.
        _bounds = getBounds();
        }



    public void setVisible(boolean visible)
        {
        // Preferences are applied before the superclass makes the frame visible, so the saved
        // geometry is in place when it first appears.
        if (visible)
            loadPreferences();
        super.setVisible(visible);
        }



    protected void debug(String msg)
        {
        if (Logger.getLogger(getClass()).isDebugEnabled())
            Logger.getLogger(getClass()).debug(msg);
        }



    protected void debug(String msg, Throwable exception)
        {
        if (Logger.getLogger(getClass()).isDebugEnabled())
            Logger.getLogger(getClass()).debug(msg, exception);
        }



    protected void warn(String msg)
        {
        Logger.getLogger(getClass()).warn(msg);
        }



    protected void warn(String msg, Throwable exception)
        {
        Logger.getLogger(getClass()).warn(msg, exception);
        }



    protected void error(String msg)
        {
        Logger.getLogger(getClass()).error(msg);
        }



    protected void error(String msg, Throwable exception)
        {
        Logger.getLogger(getClass()).error(msg, exception);
        }



    /*
     * Event Handlers
     */

    private void this_componentMoved(ComponentEvent ev)
        {
        // Moves are recorded only in the NORMAL state, so moving a maximized frame does not
        // overwrite the bounds it restores to.
        if (getExtendedState() == JFrame.NORMAL)
            {
            // getBounds(Rectangle) reuses _bounds, so references returned by getNormalBounds see
            // the update.
            _bounds = getBounds(_bounds);
            }
        }



    private void this_componentResized(ComponentEvent ev)
        {
        if (getExtendedState() == JFrame.NORMAL)
            {
            _bounds = getBounds(_bounds);
            }
        }



    private void this_componentShown(ComponentEvent ev)
        {
        // The pending extended state is applied here, after the frame is shown, because setting
        // the location or size in loadPreferences clears a maximized state.
        if (_initialState != -1)
            {
            setExtendedState(_initialState);
            _initialState = -1;
            }
        }



    private void this_windowStateChanged(WindowEvent ev)
        {
        // A return to NORMAL records the restored bounds. Changes to other states leave the last
        // normal bounds untouched.
        if (ev.getNewState() == JFrame.NORMAL)
            {
            _bounds = getBounds(_bounds);
            }
        }



    private void this_windowClosing(WindowEvent event)
        {
        // The closing flag set here is what dispose checks before logging an exception raised
        // during disposal.
        NBApp.getInstance();
        NBApp.setIsClosing();
        }

    }
