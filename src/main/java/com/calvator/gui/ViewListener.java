/*
 * Callbacks that View listeners receive when a view opens and when it closes.
 */
package com.calvator.gui;

import java.util.EventListener;

public interface ViewListener extends EventListener {
    public void onOpen(ViewEvent event);
    public void onClose(ViewEvent event);
}
