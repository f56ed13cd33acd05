package com.calvator.ssl;

import java.util.EventListener;

/**
 * Told when the trusted certificates have changed, so that new socket factories can be made.
 */
public interface KeyStoreListener extends EventListener {
    /**
     * This is called after the new default socket factory is set. It runs on the thread that
     * changed the store.
     */
    void keyStoreEvent(KeyStoreEvent event);
}
