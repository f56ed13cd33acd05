/*
 * Describes a licensable function using two storage places. Slots on the variable itself hold the
 * licensed flag, the product data struct and the linked license key id, and are read with get/put.
 * Fields inside the struct value hold the function code and reboot flag, and are read through
 * getStruct(). isLicenseKey links this function to a key by comparing the key slot string with the
 * key's id. NbLicenseKey.isKey compares its parsed code against getFunctionality.
 */
package com.calvator.parser.variable;

import com.calvator.parser.datatype.BoolType;
import com.calvator.parser.datatype.StructType;

/**
 * Bean for managing license functionality.
 *
 */
public class NbLicensableFunc extends Variable {

    private static final String SLOT_IS_LICENSED = "nbIsLicensed";
    private static final String SLOT_PRODUCT_DATA = "nbProductData";
    private static final String SLOT_LICENSE_KEY = "nbLicenseKeyID";

    private static final String FIELD_NEED_REBOOT = "needreboot";
    private static final String FIELD_FUNC_CODE = "funccode";
    public static final String FIELD_PRODUCT_NAME = "fullmodel";

    public boolean isLicenseKeySlot() {
        return get(SLOT_LICENSE_KEY) != null;
    }

    public boolean isLicenseKey(NbLicenseKey key) {
        boolean result = false;
        // A missing key slot yields false without touching key; otherwise key must be non-null.
        String varid = this.getStringValue(SLOT_LICENSE_KEY);
        if (varid != null) {
            result = varid.equals(key.getId());
        }

        return result;
    }

    public int getFunctionality() {
        int result = 0;
        // A null struct gives 0 rather than an exception; isNeedReboot likewise gives false.
        StructType val = getStruct();

        if (val != null) {
            result = val.getInt32(FIELD_FUNC_CODE);
        }
        return result;
    }

    public void setFunctionality(int function) {
        getStruct().setInt32(FIELD_FUNC_CODE, function);
    }

    public boolean isNeedReboot() {
        boolean result = false;
        StructType val = getStruct();
        if (val != null) {
            result = val.getBoolean(FIELD_NEED_REBOOT);
        }
        return result;
    }

    public void setNeedReboot(boolean value) {
        this.getStruct().putBool(FIELD_NEED_REBOOT, value);
    }

    public boolean isLicensed() {
        boolean result = false;
        // An absent slot reads as unlicensed.
        BoolType val = (BoolType) get(SLOT_IS_LICENSED);
        if (val != null) {
            result = val.getValue();
        }
        return result;
    }

    public void setIsLicensed(boolean isLicensed) {
        put(SLOT_IS_LICENSED, BoolType.valueOf(isLicensed));
    }

    public StructType getProductData() {
        return (StructType) get(SLOT_PRODUCT_DATA);

    }

    public void setProductData(StructType struct) {
        this.remove(SLOT_PRODUCT_DATA);
        this.put(SLOT_PRODUCT_DATA, struct);
    }
}
