/*
 * Spring validator for DcalDeviceAddModel alone; its one check adds code "empty" when the host
 * property is null or an empty string.
 */
package com.calvator.device.model.dcal;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class DcalDeviceAddModelValidator implements Validator {
    
    public boolean supports(Class clazz) {
        return DcalDeviceAddModel.class.equals(clazz);
    }

    public void validate(Object obj, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "host", "empty");
    }
}
