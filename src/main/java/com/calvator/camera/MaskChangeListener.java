package com.calvator.camera;

/**
 * Told when the user has changed a camera mask (motion or block-out area) in a mask panel.
 */
public interface MaskChangeListener {
    /**
     * Takes no arguments, so a listener reads the changed mask back from its own source.
     */
    void maskChanged();
}
