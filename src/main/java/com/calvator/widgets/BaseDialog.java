package com.calvator.widgets;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * <code>JDialog</code> extension implementing Cancellable and NBWindow
 * interfaces.
 * 
 */
public class BaseDialog extends JDialog implements Cancellable, NBWindow {

    private int _busyCount;

    private int _defaultCloseOperation;

    private boolean _isCancelled;

    private NBWindow.GlassPane _glassPane;

    private WindowAdapter _windowAdapter;

    /**
     * Create a BaseDialog without an owner.
     */
    public BaseDialog() {
        this((Frame)null, (String)null, false);
    }

    /**
     * @param owner may be null.
     * @param modal true makes the dialog modal.
     */
    public BaseDialog(final Frame owner, boolean modal) {
        this(owner, null, modal);
    }

    /**
     * @param owner may be null.
     * @param title The title of the dialog's border. May be null.
     * @param modal true makes the dialog modal.
     */
    public BaseDialog(final Frame owner, final String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    /**
     * @param owner may be null.
     * @param modal true makes the dialog modal.
     */
    public BaseDialog(final Dialog owner, boolean modal) {
        this(owner, null, modal);
    }

    /**
     * @param owner may be null.
     * @param title The title of the dialog's border. May be null.
     * @param modal true makes the dialog modal.
     */
    public BaseDialog(final Dialog owner, final String title, boolean modal) {
        super(owner, title, modal);
        init();
    }

    /**
     * Small extension of <code>Window.pack</code>. After this method calls
     * <code>super.pack()</code> the size is fitted to the screen.
     */
    public void pack() {
        super.pack();
        GuiUtils.setSizeToFitScreen(this);
    }

    /**
     * A modal dialog marks its NBWindow parent busy while shown and clears it when hidden; the
     * visibility check keeps repeated calls from unbalancing the parent's busy count.
     */
    public void setVisible(final boolean visible) {
        if (isModal() && visible != isVisible() &&
                getParent() instanceof NBWindow) {
            ((NBWindow)getParent()).setBusy(visible);
        }
        // Each showing starts uncancelled, so isCancelled reports only on the latest display.
        if (visible) {
            _isCancelled = false;
        }
        super.setVisible(visible);
    }

    public int getDefaultCloseOperation() {
        return _defaultCloseOperation;
    }

    /**
     * Stored here rather than passed to JDialog, whose own operation stays DO_NOTHING_ON_CLOSE;
     * close() acts on this value.
     */
    public void setDefaultCloseOperation(final int op) {
        _defaultCloseOperation = op;
    }

    public void centerInFrame() {
        GuiUtils.centerInFrame(this);
    }

    public void centerInScreen() {
        GuiUtils.centerInScreen(this);
    }

    public void cancel() {
        _isCancelled = true;
        close();
    }

    public boolean isCancelled() {
        return _isCancelled;
    }

    public boolean isBusy() {
        return _busyCount > 0;
    }

    /**
     * A counter, not a flag, so nested busy periods end only when every setBusy(true) has its
     * matching false. The glass pane, cursor and focus change only on the 0 to 1 and 1 to 0
     * transitions.
     */
    public void setBusy(final boolean busy) {
        _busyCount = (busy) ? _busyCount + 1 : _busyCount - 1;
        if (_busyCount == 1) {
            getRootPane().getGlassPane().setVisible(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setFocusableWindowState(false);
        } else if (_busyCount == 0) {
            getRootPane().getGlassPane().setVisible(false);
            setCursor(Cursor.getDefaultCursor());
            setFocusableWindowState(true);
        }
    }

    protected void warn(final String msg) {
        Logger.getLogger(getClass()).warn(msg);
    }

    protected void warn(final String msg, final Throwable exception) {
        Logger.getLogger(getClass()).warn(msg, exception);
    }

    protected void error(final String msg) {
        Logger.getLogger(getClass()).error(msg);
    }

    protected void error(final String msg, final Throwable exception) {
        Logger.getLogger(getClass()).error(msg, exception);
    }

    /**
     * Performs the operation specified by <code>defaultCloseOperation</code>
     * <p>
     * For <code>HIDE_ON_CLOSE</code> it simply calls <code>setVisible(false)
     * </code>. For <code>DO_NOTHING_ON_CLOSE</code> nothing is done and for
     * <code>DISPOSE_ON_CLOSE</code> the following is done.
     * <li>The window is hidden.
     * <li>Remove the window as a listener from the escape action and remove all
     * components from the glass pane.
     * <li>The <code>windowListener</code> is removed from the
     * <code>BaseDialog</code>.
     * <li>All children of the <code>BaseDialog</code> are removed.
     * <li><code>dispose</code> is called.
     */
    protected void close() {
        // Any other value falls through and does nothing.
        switch (getDefaultCloseOperation()) {
            case HIDE_ON_CLOSE:
                setVisible(false);
                break;
            case DO_NOTHING_ON_CLOSE:
                break;
            case DISPOSE_ON_CLOSE:
                // Teardown order: hide first, then drop the escape binding, glass pane children
                // and window listener before dispose, so no late event reaches a half-removed
                // dialog.
                setVisible(false);
                EscapeAction.unattach(getRootPane());
                _glassPane.removeAll();
                removeWindowListener(_windowAdapter);
                removeAll();
                dispose();
                break;
        }
    }

    /**
     * Inititalize the default close operation, escape action.
     */
    private void init() {
        _defaultCloseOperation = DISPOSE_ON_CLOSE;
        // Requires a Cancellable ancestor of the root pane; this dialog itself is one, so attach
        // succeeds.
        EscapeAction.attach(getRootPane());
        _glassPane = new NBWindow.GlassPane();
        getRootPane().setGlassPane(_glassPane);
        // The window system's own close handling is turned off; closing goes through the adapter
        // below and close().
        super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        _windowAdapter = new WindowAdapter() {

                // The close box is ignored while busy; otherwise it counts as a cancel.
                public void windowClosing(final WindowEvent ev) {
                    if(!BaseDialog.this.isBusy())
                        BaseDialog.this.cancel();
                }
        };
        addWindowListener(_windowAdapter);
    }
}
