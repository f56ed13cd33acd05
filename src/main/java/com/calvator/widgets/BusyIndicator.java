package com.calvator.widgets;

/**
 * Implemented by windows which can be flagged busy. Other parts of the
 * application can call the <code>isBusy</code> method which returns the
 * most recent busy state of the window.
 * 
 */
public interface BusyIndicator {

    /**
     * Callers see only the latest state, not how the flag was set.
     */
    boolean isBusy();

    void setBusy(final boolean busy);
}
