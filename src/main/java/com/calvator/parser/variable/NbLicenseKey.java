/*
 * Wraps a license key string as the variable's value, together with a status slot. isKey parses
 * the string on first use and caches the result in _key. If parsing fails it returns false and
 * leaves _key null, so a later call parses again. The status predicates compare the slot with
 * fixed words, so an absent status makes all of them false.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringType;
import com.calvator.util.LicenseKey;
import com.calvator.util.LicenseKeyInvalidException;

/**
 * Bean for License Key.
 */
public class NbLicenseKey extends Variable {

    private static final String SLOT_LICENSE_STATUS = "nbLicenseStatus";
    private LicenseKey _key;

    public NbLicenseKey() {
    }

    public NbLicenseKey(String key) {
        super("nbLicenseKey_*", "/nbLicenseKey", new StringType(key));
    }

    public boolean isKey(NbLicensableFunc func) {

        if (_key == null) {
            try {
                _key = new LicenseKey(this.getStringValue());
            } catch (LicenseKeyInvalidException e) {
                return false;
            }
        }
        // below 20 any key that parses matches; otherwise the
        // functionality codes must agree.
        if (_key.getFunctionality() < 20) {
            return true;
        } else {
            // Example: a key with code 25 matches only a function whose getFunctionality() is 25,
            // while a key with code 5 matched above for any function.
            return func.getFunctionality() == _key.getFunctionality();
        }
    }

    public boolean equals(NbLicenseKey key) {
        // Takes NbLicenseKey, so it overloads rather than overrides equals(Object) and is not used
        // by collections.
        return this.getStringValue().equals(key.getStringValue());
    }

    public boolean isOk() {
        return "ok".equals(this.getStringValue(SLOT_LICENSE_STATUS));
    }

    public boolean isUnused() {
        return "unused".equals(this.getStringValue(SLOT_LICENSE_STATUS));
    }

    public boolean isExpired() {
        return "expired".equals(this.getStringValue(SLOT_LICENSE_STATUS));
    }

    public boolean isBadMac() {
        return "badmac".equals(this.getStringValue(SLOT_LICENSE_STATUS));
    }

    public boolean isBadKey() {
        return "badkey".equals(this.getStringValue(SLOT_LICENSE_STATUS));
    }
}
