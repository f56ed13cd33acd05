/*
 * Spring validator that accepts only BotDeviceAddModel. It rejects an empty host or port with code
 * "empty", and a port that NBValidate.isValidPort refuses with code "invalid".
 */
package com.calvator.device.model.bot;

import com.calvator.util.NBValidate;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class BotDeviceAddModelValidator implements Validator {
    
    public boolean supports(Class clazz) {
        return BotDeviceAddModel.class.equals(clazz);
    }

    public void validate(Object obj, Errors errors) {
        BotDeviceAddModel model = (BotDeviceAddModel)obj;
        ValidationUtils.rejectIfEmpty(errors, "host", "empty");
        ValidationUtils.rejectIfEmpty(errors, "port", "empty");
        
        // Runs whatever the empty checks found, so the port field may end up holding two errors.
        if (!NBValidate.isValidPort(model.getPort()))
           errors.rejectValue("port", "invalid");
    }
}
