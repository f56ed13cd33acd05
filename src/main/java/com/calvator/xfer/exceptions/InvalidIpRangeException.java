package com.calvator.xfer.exceptions;

import com.calvator.nls.NLS;

/**
 * Thrown when an IP address range, as given for an access rule, is not valid. The message
 * is looked up from an NLS key with its arguments.
 */
public class InvalidIpRangeException extends Exception {
    /**
     * @param nlsKey key of the message.
     * @param args arguments of the message, or null.
     */
    public InvalidIpRangeException(String nlsKey, String[] args) {
        // The message is translated once, here. A null args array uses the key's text with no
        // arguments.
        super((args == null) ? NLS.tr(nlsKey) : NLS.tr(nlsKey, (Object[]) args));
    }
}
