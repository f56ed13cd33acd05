package com.calvator.widgets;

/**
 * Windows which close when the escape key is pressed.
 * 
 */
public interface Cancellable extends NBWindow {

    /**
     * Invoked by EscapeAction when the window is not busy.
     */
    void cancel();
}
