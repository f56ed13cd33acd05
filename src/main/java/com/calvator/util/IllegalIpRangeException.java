package com.calvator.util;

/**
 * Thrown when an IP address range or port range is not in a valid format.
 */
public class IllegalIpRangeException extends Exception {
    /**
     * Use the second constructor to keep the underlying cause.
     */
    public IllegalIpRangeException(String message) {
        super(message);
    }

    public IllegalIpRangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
