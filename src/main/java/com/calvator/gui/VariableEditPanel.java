package com.calvator.gui;

import com.jgoodies.forms.factories.Borders;
import com.calvator.request.Requester;
import com.calvator.request.VariableSetRequester;
import com.calvator.request.VariableWriteRequester;
import com.calvator.util.Disposable;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBEditable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Modal or panel portion of nearly any panel in the system.
 *
 *
 * @see VariableTablePanel
 */
public abstract class VariableEditPanel extends JPanel
                                        implements Disposable, NBEditable {
	private static final long serialVersionUID = 1;
    private com.apc.isxc.util.Host _host;
	private String _title;
    private String _text;
    private ImageIcon _icon;
    private boolean _hasBotChanged;
    private boolean _isCancelButton = true;
    private boolean _isResetButton = false;
    private boolean _isRevertButton = false;
    private boolean _isApplyButton = false;
    private boolean _isOkPressed = false;

    /**
     * Interface for receiving messages from the variable edit panel.
     */
    public interface Listener extends EventListener {
        public void variableEditPanelEvent(Event ev);
    }

    /**
     * Event fired in conjunction with the variable edit panel.
     */
    public static class Event extends EventObject {
	    private static final long serialVersionUID = 1;
		private boolean _load;
        private boolean _success;

        /**
         * Private, so events are only created by fireLoadEvent and fireCloseEvent; load is true
         * for a load event and false for a close event.
         */
        private Event(Object src, boolean load, boolean success)
		{
			super(src);
            _load = load;
            _success = success;
        }

        /**
         * Returns true if the event fired as a result of the panel having
         * loaded its data.  Otherwise, returns false if the panel is being
         * closed.
         */
        public boolean isLoad()
		{
            return _load;
        }

        /**
         * Returns true if the event was a successful one.
         */
        public boolean isSuccess()
		{
            return _success;
        }
    }


    /**
     * Constructor.
     *
     * @param host		Host system to edit.
     * @param title		Title of the panel.
     * @param text		Header text of the panel.
     * @param icon		Name of the header icon, or null for none.
     */
    protected VariableEditPanel(com.apc.isxc.util.Host host, String title,
                                String text, String icon) {
      this(new BorderLayout(), host, title, text, icon);
    }

    protected VariableEditPanel(LayoutManager layout, com.apc.isxc.util.Host host,
                                String title, String text, String icon) {
      super(layout);
      _host = host;
      _title = title;
      _text = text;
      if (icon != null) {
        _icon = ImageMgr.getImage(icon, getClass().getClassLoader());
      }
      setBorder(Borders.DIALOG_BORDER);
    }

    /**
     * Shows this panel in a VariableEditDialog.
     *
     * @param parent	Parent component to anchor dialog to.
     * @param okRunnner the runnable to execute when ok is hit
     */
    public void showDialog(Component parent, final Runnable okRunnner) {
      // The OK runnable is registered before the dialog is shown, so it is in place before the
      // first OK event can fire.
      VariableEditDialog dialog;

      dialog = new VariableEditDialog(GuiUtils.findParentDialog(parent), this);
      if (okRunnner != null) {
        NBDialog.Listener l = new NBDialog.Listener() {
          public void nbDialogEvent(NBDialog.Event ev) {
            // event type 3 is the OK event
            if (ev.getType() == NBDialog.Event.OK) okRunnner.run();
          }
        };
        dialog.addNBDialogListener(l);
      }
      if (_isRevertButton) {
        dialog.setRevertButtonText(true);
      }
      dialog.setVisible(true);
    }

    public String getTitle() {
      return _title;
    }

    public Icon getHeaderIcon() {
        return _icon;
    }

    public String getHeaderText() {
        return _text;
    }

    /**
     * Returns the host on which this panel is editing variables.
     */
    public com.apc.isxc.util.Host getHost() {
        return _host;
    }

    /**
     * Sets the host system to use for this dialog, to allow for panel sharing.
     *
     * @param host		Host system to edit.
     */
    public void setHost(com.apc.isxc.util.Host host) {
        _host = host;
    }

    /**
     * Returns true if the bot has changed during the time this panel was open.
     */
    public boolean hasBotChanged() {
        return _hasBotChanged;
    }

	/**
	 * This method should return the variable set request to load data for this
	 * dialog.  If null is returned, no data is loaded for this panel.
	 * The default implementation returns null.
	 */
	public VariableSetRequester getLoadRequester() {
        return null;
	}

	/**
	 * This method should return the variable write request to write data for this
	 * dialog.  If null is returned, no data is written out.
	 * The default implementation returns null.
	 */
	public VariableWriteRequester getWriteRequester() {
		return null;
	}

    /**
     * Starts the loading process for this panel.  Subclasses should not
     * override this method.  Implement getLoadRequester instead so they can
     * be worked on asynchronously.
     */
    public void load() {
      // With no load requester, listeners get a successful load event at once, so callers see the
      // same event sequence whether or not data is loaded.
      VariableSetRequester req = getLoadRequester();
      if (req != null) {
        runRequest(req);
      }
      else fireLoadEvent(true);
    }

    /**
     * Starts the writing process for this panel.  Subclasses should not 
     * override this method.  Implement getWriteRequester instead so they can
     * be worked on asynchronously. (Executes write(true))
     */
    public void write() {
        write(true);
    }
    
    /**
     * Starts the writing (no close) process for this panel.  Subclasses should not 
     * override this method.  Implement getWriteRequester instead so they can
     * be worked on asynchronously.
     */
    public void write(boolean close) {
        // With no write requester and close false, nothing is fired and the panel stays as it is.
        VariableWriteRequester req = getWriteRequester();
        if (req != null) {
          runRequest(req);
        }
        else if (close) {
          fireCloseEvent(true);
        }
    }

    /**
     * Override this method if you want to perform pre-save verification on
     * edit panel data.  If this method returns false, the edit panel should
     * stay open after the write.  If this method returns true, the edit panel
     * will close.  The default implementation simply returns true.
     */
    public boolean verify() {
        return true;
    }

    /**
     * Returns true if this panel should close because the OK button was
     * pressed.  Returns false if it needs to stay open.
     */
    public boolean isOk() {
      return _isOkPressed;
    }

    /**
     * Disposes of the resources allocated by this panel.
     */
    public void dispose() {
        // Clears references so a disposed panel holds no host or icon; calling getHost afterward
        // returns null until setHost is called again.
        _host = null;
        _title = null;
        _text = null;
        _icon = null;
        removeAll();
        super.removeAll();
    }

    /**
     * Should return true if this panel can be closed safely.  The
     * default implementation returns true.
     */
    public boolean willBecomeInvisible() {
        return true;
    }

    // Methods used by VariableEditDialog

    /**
     * Sets whether this panel should have an Apply button.  The
     * default value is false.
     * @param v if true will show apply.
     */
    public void setShowApplyButton(boolean v) {
        _isApplyButton = v;
    }
    
    /**
     * Sets whether this panel should have a Cancel button.  The
     * default value is true.  
     */
    public void setShowCancelButton(boolean v) {
        _isCancelButton = v;
    }

    /**
     * Sets whether this panel should have a Reset button.  The
     * default value is false.
     */
    public void setShowResetButton(boolean v) {
        _isResetButton = v;
    }
    
    /**
     * Sets whether this panel should have a Revert button.  It is disabled
     * unless it is specifically set.
     */
    public void setShowRevertButtonText(boolean v) {
        _isRevertButton = v;
    }
    
    /**
     * Returns whether or not we are limited to RevertButton text.
     */
    public boolean isRevertButton() {
        return _isRevertButton;
    }
    
    /**
     * Sets whether the OK button was pressed.
     */
    public void setOk(boolean v) {
        _isOkPressed = v;
    }

    // Listener Handling

    public void addVariableEditPanelListener(Listener l)
	{
		listenerList.add(Listener.class, l);
	}

	public void removeVariableEditPanelListener(Listener l)
	{
		listenerList.remove(Listener.class, l);
	}

    public void help() {
        HelpLauncher.showHelp(this);
    }

    // protected methods

	protected void runRequest(Requester req) {
        // The request runs on a RequesterWorker; the Handler passes the result back into
        // runRequestHandler.
        new RequesterWorker(this, req, new Handler(this)).start();
	}

	protected void handleSetRequest(VariableSetRequester req) {
        fireLoadEvent(true);
	}

	/**
	 * A successful Apply-style write leaves the panel open because _isOkPressed is still false.
	 */
	protected void handleWriteRequest(VariableWriteRequester req) {
        // called after a successful write; close only if OK was pressed
		if (_isOkPressed) fireCloseEvent(true);
	}

    /**
     * Only a failed load fires an event; a failed write reports the error but fires no close
     * event, so the panel stays open.
     */
    protected void handleError(Requester req, Throwable exception) {
        RequesterErrorHandler.error(req, exception);
		if (req instanceof VariableSetRequester) fireLoadEvent(false);
    }

    protected void fireLoadEvent(boolean success) {
		notifyListeners(new Event(this, true, success));
    }

    protected void fireCloseEvent(boolean ok) {
		notifyListeners(new Event(this, false, ok));
    }

    protected void showErrorDialog(String msg, String info) {
      AlertDialog.error(this, msg, info);
    }

    // private stuff

	private static class Handler implements RequesterWorker.Listener {
        private VariableEditPanel _panel;

        public Handler(VariableEditPanel panel) {
            _panel = panel;
        }

		public void requestFinished(Requester req, Throwable exception) {
            _panel.runRequestHandler(req, exception);
        }
    }

    /**
     * Success needs both no exception and req.isSuccess(). A successful write marks the bot as
     * changed before handleWriteRequest runs, so listeners reacting to the close event already see
     * hasBotChanged() as true.
     */
    protected void runRequestHandler(Requester req, Throwable exception) {
        boolean success = (exception == null) && req.isSuccess();

        if (success) {
            if (req instanceof VariableSetRequester) {
                handleSetRequest((VariableSetRequester) req);
            }
            else if (req instanceof VariableWriteRequester) {
                _hasBotChanged = true;
                handleWriteRequest((VariableWriteRequester) req);
            }
            else {
                // Only set and write requesters are expected here; any other successful type is a
                // programming error.
                throw new IllegalArgumentException(
                    "Do not know how to handle request type: " + req.getClass()
                );
            }
        }
        else handleError(req, exception);
    }

    boolean isCancelButton() {
        return _isCancelButton;
    }

    boolean isResetButton() {
        return _isResetButton;
    }
    
    boolean isApplyButton() {
        return _isApplyButton;
    }

    public boolean isLicensed() {
        return true;
    }

    /**
     * listenerList stores pairs of class and listener, so the step is 2, and the walk runs from
     * the end so the most recently added listener is notified first.
     */
    private void notifyListeners(Event ev)
	{
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == Listener.class)
				((Listener) listeners[i + 1]).variableEditPanelEvent(ev);
		}
    }
}
