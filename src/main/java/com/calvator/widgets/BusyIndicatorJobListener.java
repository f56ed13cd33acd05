package com.calvator.widgets;

import com.calvator.gui.nbc.BCAppFrame;
import com.calvator.job.JobEvent;
import com.calvator.job.JobListener;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A <code>JobListener</code> which locates the first <code>BusyIndicator</code>
 * parent of a <code>JComponent</code> and calls <code>setBusy</code>.
 */
public class BusyIndicatorJobListener implements JobListener {

    private BusyIndicator _indicator;

    /**
     * @param indicator A non-null BusyIndicator to be acted on by this
     *        listener.
     */
    public BusyIndicatorJobListener(final BusyIndicator indicator) {
        // Taken as given; the component constructor does the ancestor search.
        _indicator = indicator;
    }

    /**
     * Looks for the first <code>BusyIndicator</code> ancestor of the component.
     * If none can be found an <code>IllegalArgumentException</code> is thrown.
     * 
     * @throws IllegalArgumentException If no <code>BusyIndicator</code> ancestor
     *         of the component can be found an exception is thrown.
     */
    public BusyIndicatorJobListener(Component component) {
        Component indicator = component;
        // Outside a BCAppFrame, a focused frame that is a BusyIndicator takes priority over the
        // component's own ancestors.
        if(indicator instanceof JComponent &&
        		!(((JComponent)indicator).getTopLevelAncestor() instanceof BCAppFrame)&&
                FrameManager.getFocusedFrame() instanceof BusyIndicator) {
            indicator = FrameManager.getFocusedFrame();
        }

        if(!(indicator instanceof BusyIndicator)) {
            // Starts the search from the popup invoker, so components inside popups still reach
            // their owning window.
            indicator = SwingUtilities.getAncestorOfClass(
                BusyIndicator.class, GuiUtils.getPopupInvoker(indicator));
        }

        // Climbs past hidden containers to the first visible one, which then has to be the
        // indicator.
        while(indicator != null && !indicator.isVisible()) {
            indicator = indicator.getParent();
        }

        if(indicator instanceof BusyIndicator) {
            _indicator = (BusyIndicator)indicator;
        } else {
            final String msg = "Component [" + component + "] does not have a parent which implements " +
                "BusyIndicator. Make sure component has been added to a dialog or frame.";
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Events that are neither waiting nor done leave the busy state unchanged.
     */
    public void jobEvent(final JobEvent ev) {
        if(ev.isWaiting()) {
            setBusy(true);
        } else if(ev.isDone()) {
            setBusy(false);
        }
    }

    private void setBusy(final boolean busy) {
        // setBusy changes Swing state, so it runs on the event dispatch thread.
        if(SwingUtilities.isEventDispatchThread()) {
            _indicator.setBusy(busy);
        } else {
            final Runnable r = new Runnable() {
                public void run() {
                	_indicator.setBusy(busy);
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }
}
