package com.calvator.util;

/**
 * Thrown when a license key string cannot be decoded into a valid key.
 */
public class LicenseKeyInvalidException extends Exception {
    /**
     * The message is passed unchanged to Exception.
     */
    public LicenseKeyInvalidException(String message) {
        super(message);
    }
}
