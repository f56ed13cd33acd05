/*
 * Checks that calling cancel on a language update wizard built with null and zero arguments leaves
 * isCancelled returning true.
 */
package com.calvator.plugins.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Closing the language pack wizard. */
class LanguageUpdateWizardTest {

    @Test
    void aCancelledWizardReportsItWasCancelled() {
        LanguageUpdateWizard wizard = new LanguageUpdateWizard(null, null, null, 0, true, null);

        wizard.cancel();

        assertTrue(wizard.isCancelled());
    }
}
