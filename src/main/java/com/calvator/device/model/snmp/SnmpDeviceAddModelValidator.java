/*
 * Spring validator for SnmpDeviceAddModel. It repeats the host, port and SNMP v3 checks of the
 * power-control validator, applied to the host property, and then checks that no enabled user
 * option depends on a disabled prerequisite. All failures build up in Errors: field errors use the
 * codes empty, invalid and badLength, and prerequisite failures become global errors.
 */
package com.calvator.device.model.snmp;

import com.calvator.util.NBValidate;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class SnmpDeviceAddModelValidator implements Validator {
    
    public boolean supports(Class clazz) {
        return SnmpDeviceAddModel.class.equals(clazz);
    }

    public void validate(Object obj, Errors errors) {
        SnmpDeviceAddModel model = (SnmpDeviceAddModel)obj;
        ValidationUtils.rejectIfEmpty(errors, "host", "empty");
        ValidationUtils.rejectIfEmpty(errors, "port", "empty");

        if (!isValidHostAddress(model.getHost()))
            errors.rejectValue("host", "invalid");

        if (!NBValidate.isValidPort(model.getPort()))
            errors.rejectValue("port", "invalid");

        if (SnmpVersion.V3.equals(model.getVersion())) {
            ValidationUtils.rejectIfEmpty(errors, "user", "empty");
            checkPasswordLength(errors, "password", model.getPassword(), 8);
            
            if (!SnmpEncryptionProtocol.NONE.equals(model.getEncryptionProtocol()))
                checkPasswordLength(errors, "encryptionPassword", model.getEncryptionPassword(), 8);
        }
        
        // An option whose prerequisite id resolves through getUserOption must not be on while that
        // prerequisite is off; an option with no resolved prerequisite is skipped.
        for (SnmpUserOption opt : model.getUserOptions()) {
            SnmpUserOption prereq = model.getUserOption(opt.getPrerequisiteId());
             
            if (prereq != null && opt.getValue() && !prereq.getValue()) {
                // Global error, not tied to a field, with the option label then the prerequisite
                // label as arguments and no default message. For example, option A on with
                // prerequisite B off yields invalid.snmp.prereq with {A, B}.
                errors.reject("invalid.snmp.prereq", new Object[] { opt.getLabel(), prereq.getLabel()}, null);
            }
        }
    }
    
   public boolean isValidHostAddress(String input) {
       
       String curField = input;
       
       if (curField == null || curField.trim().length() == 0)
       {
           return false;
       }
       
       // once we've determined there is text, check whether it is a valid
       // IP or hostname; only a result of 0 means valid
       int results = NBValidate.checkHostname(input);
       
       switch (results)
       {
           case NBValidate.HOSTNAME_OK:
           {
               return true;
           }
           default:
           {
               return false;
           }
       }
   }
    /**
     * Same rule as in the power-control validator: null and empty pass, and lengths from 1 to
     * min-1 fail.
     */
    private void checkPasswordLength(Errors errors, String field, String password, int min) {
        if (password != null) {
            int length = password.length();
            if (length > 0 && length < min)
                errors.rejectValue(field, "badLength");
        }
    }
}
