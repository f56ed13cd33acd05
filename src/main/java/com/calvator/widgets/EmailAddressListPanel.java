/*
 * Asks the user for one email address, trims it and adds it to the inherited list, selecting it.
 * An address that fails validation is added only if the user answers yes to the warning, and then
 * with commas turned into spaces.
 */
package com.calvator.widgets;

import com.calvator.nls.NLS;
import com.calvator.util.NBValidate;
import com.zookitec.event.EventInitializer;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Control for managing a list of email addresses
 */
public class EmailAddressListPanel extends AddRemoveListPanel
{
    private static final char COMMA = ',';
    private static final char SPACE = ' ';
    
    public EmailAddressListPanel()
    {
        EventInitializer.addEventListeners(this);
    }


    // Callback for the add button
    private void this_actionPerformed(ActionEvent ev)
    {
        String value = null;
        try
        {
            // A cancelled dialog returns null, so trim() throws; the empty catch leaves value null
            // and nothing is added.
            value = JOptionPane.showInputDialog(this, NLS.getString("emailAddressList.add.msg"), NLS.getString("emailAddressList.add.title"), JOptionPane.QUESTION_MESSAGE).trim();
        } 
        catch(NullPointerException e)
        {
        }
        if( value != null && 
             value.length() > 0) 
        {
            if( ! NBValidate.isValidEmail(value) )
            {
                int rc = AlertDialog.ask(this, NLS.getString("emailAddressList.badEmail.msg"), NLS.getString("emailAddressList.badEmail.info", value));
                if(rc != AlertDialog.YES_OPTION)
                {
                    return;
                }
                value = value.replace(COMMA, SPACE);
            }
                                
            addAndSelect(value);
        }
    }
}
