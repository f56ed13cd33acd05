/*
 * Base table of plain values that converts between the rows and a comma-separated string.
 * setCommaSeparatedString splits input into rows through set(Object[]), and
 * getCommaSeparatedString joins the rows' toString values. Subclasses override set, postReset and
 * getCommaSeparatedString to work with Address rows instead.
 */
package com.calvator.widgets;

import com.apc.isxc.util.Host;
import com.calvator.gui.VariableUnsortedTablePanel;
import com.calvator.nls.NLS;
import com.zookitec.event.EventInitializer;

import java.util.List;

public class EmailVariableTablePanel extends VariableUnsortedTablePanel
{
    public EmailVariableTablePanel(Host host,
                                   String title,
                                   String text,
                                   String icon)
    {
        super(host, title, text, icon);
    }

    /**
     * Only this constructor registers event listeners; the four-argument one does not.
     */
    public EmailVariableTablePanel(Host host)
    {
	    this(host,
		     NLS.getString("config.action"),
		     NLS.getString("config.action.help"),
		     "/com/calvator/plugins/config/images/action.png");
        
        EventInitializer.addEventListeners(this);
    }
       
    /**
     * Does nothing here, so the edit-enable calls from subclasses have no effect unless overridden
     * further.
     */
    protected void setEditEnabled(boolean e){}
    public void set(Object[] objs)
    {
        getModel().clear();
        for(int i=0;i<objs.length;i++)
            getModel().add(objs[i]);
    }
    
    /**
     * Empty lists just clear; otherwise set(Object[]) clears again and adds each element.
     */
    public void set(List objs)
    {
        getModel().clear();
        if(objs.size() > 0)
            set(objs.toArray());
    }
    
    public void postReset(Object object) {}
    
    /**
     * Returns the model itself, so changes through this list change the table.
     */
    public List getList()
    {
        return getModel();
    }
    
    public int getListSize()
    {
        return getModel().size();
    }
    
    public String getCommaSeparatedString()
    {
        StringBuffer buf = new StringBuffer();
        for(int i=0; i<getModel().size(); i++)
        {
            buf.append(getModel().get(i));
            if(i < getModel().size()-1)
                buf.append(',');
        }
        return buf.toString();
    }
    
    /**
     * An empty string clears the table. "a,b" gives two rows; String.split drops trailing empty
     * pieces, so "a,," gives one.
     */
    public void setCommaSeparatedString(String commaList)
    {
        if(commaList.length() > 0)
            set(commaList.split(","));
        else
            getModel().clear();
    }
    
    /**
     * Adds only when indexOf finds no equal row; selection is not changed.
     */
    public void addAndSelect(Object obj)
    {
        int index = getModel().indexOf(obj);
        if(index == -1)
            getModel().add(obj);
    }
}
