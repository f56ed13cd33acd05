package com.calvator.image;

import java.util.EventListener;

/**
 * Told when an image asked of the {@link ImageCache} has been loaded, or has failed to load.
 */
public interface ImageCacheListener extends EventListener {
    /**
     * Called on the thread that fired the event, either the caller's or a pool thread.
     */
    void imageCacheEvent(ImageCacheEvent event);
}
