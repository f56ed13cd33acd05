package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** LicenseKey refuses keys it cannot decode, through the TEA decipher with the key the code gives. */
class LicenseKeyTest {

    @Test
    void badKeysAreRefused() {
        // 13 valid digits, but the deciphered bits are no licence
        assertThrows(LicenseKeyInvalidException.class, () -> new LicenseKey("0000000000000"));
        // 'V' is the highest of the 32 characters 0-9 and A-V.
        assertThrows(LicenseKeyInvalidException.class, () -> new LicenseKey("VVVVVVVVVVVVV"));
        // wrong length, or a character outside 0-9 A-V
        assertThrows(LicenseKeyInvalidException.class, () -> new LicenseKey("000000000000"));
        // 'W' is one past 'V', so it is outside the alphabet.
        assertThrows(LicenseKeyInvalidException.class, () -> new LicenseKey("00000000000W0"));
    }
}
