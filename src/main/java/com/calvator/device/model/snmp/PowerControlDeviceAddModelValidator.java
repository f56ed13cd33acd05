/*
 * Spring validator for PowerControlDeviceAddModel alone. It checks the target address and port for
 * every SNMP version and adds user and password-length checks only for v3. Every failure is
 * recorded in Errors rather than stopping at the first.
 */
package com.calvator.device.model.snmp;

import com.calvator.util.NBValidate;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class PowerControlDeviceAddModelValidator implements Validator {
    
    public boolean supports(Class clazz) {
        return PowerControlDeviceAddModel.class.equals(clazz);
    }

   public void validate(Object obj, Errors errors) {
       PowerControlDeviceAddModel model = (PowerControlDeviceAddModel)obj;
        ValidationUtils.rejectIfEmpty(errors, "targetIP", "empty");
        ValidationUtils.rejectIfEmpty(errors, "port", "empty");
        
        // isValidHostAddress also returns false for null or empty input, so an empty targetIP gets
        // both the empty and invalid codes, while a whitespace-only one gets only invalid.
        if (!isValidHostAddress(model.getTargetIP()))
            errors.rejectValue("targetIP", "invalid");

        if (!NBValidate.isValidPort(model.getPort()))
            errors.rejectValue("port", "invalid");

        if (SnmpVersion.V3.equals(model.getVersion())) {
            ValidationUtils.rejectIfEmpty(errors, "user", "empty");
            checkPasswordLength(errors, "password", model.getPassword(), 8);
            
            if (!SnmpEncryptionProtocol.NONE.equals(model.getEncryptionProtocol()))
                checkPasswordLength(errors, "encryptionPassword", model.getEncryptionPassword(), 8);
        }
    }
   
   /**
    * Blank input returns false before NBValidate runs; any checkHostname result other than
    * HOSTNAME_OK counts as invalid.
    */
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
    * Only a non-empty password shorter than min fails: with min 8, null and empty pass, a
    * 7-character password fails and an 8-character one passes.
    */
   private void checkPasswordLength(Errors errors, String field, String password, int min) {
       if (password != null) {
           int length = password.length();
           if (length > 0 && length < min) {
               errors.rejectValue(field, "badLength");
           }
       }
   }
}
