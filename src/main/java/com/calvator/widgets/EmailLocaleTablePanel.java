/*
 * Reuses the address table to hold only locales. Each row is an Address with a fixed placeholder
 * address, and only its locale id is read back. Loading and adding are inherited from
 * EmailAddressTablePanel.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.plugins.config.alert.AlertAction;

public class EmailLocaleTablePanel extends EmailAddressTablePanel
{
    public EmailLocaleTablePanel(Host host)
    {
        super(host);
    }
    
    /**
     * This overload takes AlertAction, so it runs only when the argument's static type is
     * AlertAction. A call typed as Object reaches the inherited postReset(Object).
     */
    public void postReset(AlertAction action)
    {
    }
    
    
    /**
     * Each entry's toString becomes the locale id; the address part is the same placeholder for
     * every row.
     */
    public void set(Object[] objs)
    {
        getModel().clear();
        for(int i=0;i<objs.length;i++)
        {
            Address address = new Address("placeholder@mail.example", objs[i].toString());
            getModel().add(address);
        }
    }
    
    /**
     * Joins locale ids, for example rows en-US and fr-FR give "en-US,fr-FR".
     */
    public String getCommaSeparatedString()
    {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<getModel().size(); i++)
        {
            Object o = getModel().get(i);
            if(o instanceof Address)
                buf.append(((Address)o).getLocaleId());
            else
                buf.append(o);
                
            if(i < getModel().size()-1)
                buf.append(',');
        }
        return buf.toString();
    }
    
    protected void doSelection(int row, Object selected)
    {
        int selectCount = getTable().getSelectedRowCount();
        setEditEnabled(selectCount == 1 && isEditable(selected));
    }
}
