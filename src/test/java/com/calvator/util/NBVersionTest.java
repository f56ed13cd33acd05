package com.calvator.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Version strings as appliances and release files give them. */
class NBVersionTest {

    @Test
    void prefixedStringOfNeitherPatternIsRejected() {
        assertThrows(IllegalArgumentException.class, () -> new NBVersion("V4.3.0"));
        assertThrows(IllegalArgumentException.class, () -> new NBVersion("A4_2_0"));
    }
}
