package com.calvator.ssl;

import java.util.EventObject;

/**
 * Sent to the {@link KeyStoreListener}s when the trusted certificates have changed.
 */
public class KeyStoreEvent extends EventObject {
    /**
     * SSL passes its own Class object as the source. The event carries no other data.
     */
    public KeyStoreEvent(Object source) {
        super(source);
    }
}
